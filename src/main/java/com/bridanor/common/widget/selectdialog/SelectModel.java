package com.bridanor.common.widget.selectdialog;

/**
 * 单选对话框的选项
 */
public class SelectModel {

	private String value;
	// 1: 热门，显示icon_hot
	private Integer isHot;

	public SelectModel(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public Integer getIsHot() {
		return isHot;
	}
}
