/*
 * Plain holder for one friend notification. InviteMessgeDao sets the id on save and writes the
 * status back on change, and NewFriendsMsgAdapter picks a row layout by status.
 */
package com.synolix.lfy.domain;

/**
 * 好友邀请、同意等联系人通知，存于 InviteMessgeDao
 */
public class InviteMessage {

	/**
	 * Database row id assigned by InviteMessgeDao.saveMessage; updateMessage uses it as the key.
	 */
	private int id;
	private String from;
	/**
	 * Sort key for the notification list, newest first.
	 */
	private long time;
	private String reason;
	/**
	 * Stored by enum name.
	 */
	private InviteMesageStatus status;

	public enum InviteMesageStatus {
		/** 对方请求加我为好友 */
		BEINVITEED,
		/** 对方同意了我的好友请求 */
		BEAGREED,
		/** 我同意了对方的好友请求 */
		AGREED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/** 群组邀请的群 id；本应用只有好友邀请，始终为 null */
	public String getGroupId() {
		return null;
	}
}
