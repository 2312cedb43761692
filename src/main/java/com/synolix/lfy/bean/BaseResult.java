/*
 * Generic response envelope that Gson fills by field name; callers check getCode() before using
 * getData().
 */
package com.synolix.lfy.bean;

/**
 * 服务器返回的外层数据：code 为 0 表示成功，message 为提示信息，data 为返回内容。
 */
public class BaseResult<T> {
	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
