/*
 * One entry of a friend-list response, filled by Gson from matching JSON keys.
 */
package com.synolix.lfy.bean;

/**
 * 好友列表中的一项：好友用户名（聊天账号）、昵称和头像文件名。
 */
public class Friends {
	private String fusername;
	private String fname;
	private String fimage;

	public String getFusername() {
		return fusername;
	}

	public String getFname() {
		return fname;
	}

	public String getFimage() {
		return fimage;
	}
}
