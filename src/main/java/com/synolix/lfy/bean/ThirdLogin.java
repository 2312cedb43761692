/*
 * Write-only request body for third-party registration. Gson emits each field name as a JSON key,
 * so type and sex travel as strings.
 */
package com.synolix.lfy.bean;

/**
 * 第三方注册（RegisterOtherUser）的请求体，由 Gson 转成 JSON。type：1 微信，3 QQ。
 */
public class ThirdLogin {
	private String id;
	private String imagepath;
	private String nickname;
	private String type;
	private String sex;

	public void setId(String id) {
		this.id = id;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
