// Stand-in for the Easemob chat SDK (com.easemob): contacts of the logged-in user. Invitations go to the
// chat server stand-in (http://203.0.113.10/chat/...), which queues contact events per user; while
// logged in, a background thread fetches them and hands them to the listener on that thread.
package com.easemob.chat;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();
	private static final long POLL_MS = 500;

	private volatile EMContactListener listener;
	private volatile Thread poller;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** 向 toUser 发出好友邀请；对方不存在等被服务器拒绝时抛出异常 */
	public void addContact(String toUser, String reason) throws IOException {
		EMChatManager.callOk("invite", "from", EMChatManager.getInstance().getCurrentUser(), "to", toUser, "reason", reason);
	}

	/** 本端没有拉黑的接口，黑名单始终是空表 */
	public List<String> getBlackListUsernames() {
		return Collections.emptyList();
	}

	synchronized void startPolling() {
		if (poller != null) {
			return;
		}
		poller = new Thread("EMContactManager") {
			@Override
			public void run() {
				while (poller == this) {
					try {
						if (listener != null && EMChat.getInstance().appInited) {
							deliver(EMChatManager.call("events", "user", EMChatManager.getInstance().getCurrentUser())
									.optJSONArray("data"));
						}
					} catch (Exception e) {
						Log.e("EMContactManager", "contact events", e);
					}
					try {
						Thread.sleep(POLL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	synchronized void stopPolling() {
		if (poller != null) {
			poller.interrupt();
			poller = null;
		}
	}

	private void deliver(JSONArray events) {
		EMContactListener l = listener;
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject e = events.optJSONObject(i);
			String type = e.optString("type");
			String user = e.optString("user");
			// This stub never calls onContactRefused, which the Easemob SDK calls when an
			// invitation is refused; events of any other type are skipped.
			if ("invited".equals(type)) {
				l.onContactInvited(user, e.optString("reason"));
			} else if ("agreed".equals(type)) {
				l.onContactAgreed(user);
			} else if ("added".equals(type)) {
				l.onContactAdded(Collections.singletonList(user));
			} else if ("deleted".equals(type)) {
				l.onContactDeleted(Collections.singletonList(user));
			}
		}
	}
}
