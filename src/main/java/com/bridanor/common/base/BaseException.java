/*
 * Checked exception carrying an error code and message. The message is also passed to super, so
 * getMessage and getErrmsg return the same text.
 */
package com.bridanor.common.base;

/**
 * 带错误代码的异常
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;
	private String errcode;
	private String errmsg;

	public BaseException(String errcode, String errmsg) {
		super(errmsg);
		this.errcode = errcode;
		this.errmsg = errmsg;
	}

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
