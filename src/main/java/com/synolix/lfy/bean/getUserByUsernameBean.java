/*
 * User profile filled by Gson from the response fields with the same names. It has only getters,
 * so it is read as received and never edited or sent back.
 */
package com.synolix.lfy.bean;

/**
 * getUserByUsername 返回的用户信息；imagepath 与 backphoto 为服务器图片文件名。
 */
public class getUserByUsernameBean {
	private String username;
	private String nickname;
	private String sex;
	private String signature;
	private String imagepath;
	private String backphoto;
	private String telphone;

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getImagepath() {
		return imagepath;
	}

	public String getBackphoto() {
		return backphoto;
	}

	public String getTelphone() {
		return telphone;
	}
}
