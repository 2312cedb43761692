// Stand-in for the Easemob chat SDK (com.easemob): the logged-in user's conversation with one account,
// read from the chat server stand-in (messages oldest first).
package com.easemob.chat;

import java.util.List;

public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages;
	private final int unreadMsgCount;

	EMConversation(String userName, List<EMMessage> messages, int unreadMsgCount) {
		this.userName = userName;
		this.messages = messages;
		this.unreadMsgCount = unreadMsgCount;
	}

	/** 对方的用户名 */
	public String getUserName() {
		return userName;
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}

	/** 最后一条消息，没有消息时为 null */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
}
