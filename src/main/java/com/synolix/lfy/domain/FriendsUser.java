/*
 * Plain holder for one contact row. UserDao stores every field but the unread count, and
 * ContactAdapter sorts and draws these objects by their header.
 */
package com.synolix.lfy.domain;

/**
 * 通讯录中的一项：好友，或"申请与通知"、"群聊"两个固定项
 */
public class FriendsUser {

	private String username;
	private String nick;
	private String avatar;
	/** 按首字母分组的字母，数字开头为 "#" */
	private String header;
	/**
	 * Not written by UserDao, so it is 0 for contacts read from the database.
	 */
	private int unreadMsgCount;

	public FriendsUser() {
	}

	public FriendsUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
