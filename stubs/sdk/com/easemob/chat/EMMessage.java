// Stand-in for the Easemob chat SDK (com.easemob): a text or file message between two accounts, as kept
// by the chat server stand-in.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	final String to;
	private final MessageBody body;
	long msgTime;

	EMMessage(String from, String to, MessageBody body, long msgTime) {
		this.from = from;
		this.to = to;
		this.body = body;
		this.msgTime = msgTime;
	}

	/** 由当前登录用户发给 username 的文字消息，用 EMChatManager.sendMessage 发出 */
	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), username, new TextMessageBody(content),
				System.currentTimeMillis());
	}

	public String getFrom() {
		return from;
	}

	public MessageBody getBody() {
		return body;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
