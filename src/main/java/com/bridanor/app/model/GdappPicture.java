package com.bridanor.app.model;

/**
 * 启动图片
 */
public class GdappPicture {
}
