/*
 * Request body for a profile-picture upload; Gson serialises the fields under their own names, so
 * the field names are the JSON keys.
 */
package com.synolix.lfy.bean;

/**
 * 上传头像（UploadImage）的请求体，由 Gson 转成 JSON；src_content 为 Base64 编码的图片。
 */
public class Avatar {
	private String src_content;
	private String token;
	private String username;

	public void setSrc_content(String src_content) {
		this.src_content = src_content;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
