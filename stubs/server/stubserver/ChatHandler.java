// Stand-in for the Easemob chat server, reached by the chat SDK stand-in (com.easemob.*) at
// http://203.0.113.10/chat/<action> with form posts; replies {"code":0,"message":..,"data":..}.
// Accounts, passwords and friendships are the lfy-api stand-in's (ApiHandler), so a friendship made
// here shows in FriendsListByname. Kept here: pending invitations, each user's queue of contact
// events (fetched and emptied by the SDK while logged in), the nicks the SDK reports and the messages
// (send: a text, or a file's name, the address where it is served and its secret if any; conversations
// of a user, all or the one "with" a peer, which marks it read).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.send;

public class ChatHandler {

	private final ApiHandler api;
	/** invitee -> (inviter -> reason) */
	private final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> events = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<Message> messages = new ArrayList<Message>();

	static class Message {
		String from;
		String to;
		String text;
		String file;
		String url;
		String secret;
		long time;
		transient boolean read;
	}

	static class Conversation {
		String user;
		int unread;
		List<Message> messages = new ArrayList<Message>();
	}

	ChatHandler(ApiHandler api) {
		this.api = api;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String action = path.substring(path.indexOf("/chat/") + "/chat/".length());
		Map<String, String> in = StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8));
		String user = in.get("user");
		switch (action) {
		case "login":
			boolean ok = api.checkPassword(in.get("username"), in.get("password"));
			send(ex, ok ? 0 : 1, ok ? "登录成功" : "用户名或密码错误", null);
			break;
		case "invite": {
			String from = in.get("from");
			String to = in.get("to");
			if (!api.userExists(from) || !api.userExists(to)) {
				send(ex, 1, "用户不存在", null);
			} else if (from.equals(to) || api.friendsOf(from).contains(to)) {
				send(ex, 1, "已经是好友", null);
			} else {
				pending(to).put(from, in.get("reason"));
				event(to, "invited", from).put("reason", in.get("reason"));
				send(ex, 0, "邀请已发送", null);
			}
			break;
		}
		case "accept": {
			String inviter = in.get("from");
			if (user == null || pending(user).remove(inviter) == null) {
				send(ex, 1, "没有该好友邀请", null);
			} else {
				api.addFriend(user, inviter);
				event(inviter, "agreed", user);
				event(inviter, "added", user);
				event(user, "added", inviter);
				send(ex, 0, "已添加好友", null);
			}
			break;
		}
		case "delete":
			api.removeFriend(user, in.get("who"));
			event(in.get("who"), "deleted", user);
			send(ex, 0, "已删除好友", null);
			break;
		case "events": {
			List<Map<String, String>> queue = events.remove(user);
			send(ex, 0, "", queue == null ? new ArrayList<Map<String, String>>() : queue);
			break;
		}
		case "nick":
			nicks.put(user, in.get("nick"));
			send(ex, 0, "", null);
			break;
		case "send": {
			Message m = new Message();
			m.from = in.get("from");
			m.to = in.get("to");
			m.text = in.get("text");
			m.file = in.get("file");
			m.url = in.get("url");
			m.secret = in.get("secret");
			m.time = System.currentTimeMillis();
			if (!api.userExists(m.from) || !api.userExists(m.to)) {
				send(ex, 1, "用户不存在", null);
			} else {
				messages.add(m);
				send(ex, 0, "发送成功", m.time);
			}
			break;
		}
		case "conversations": {
			if (!api.userExists(user)) {
				send(ex, 1, "用户不存在", null);
				break;
			}
			String with = in.get("with");
			Map<String, Conversation> byPeer = new LinkedHashMap<String, Conversation>();
			for (Message m : messages) {
				String peer = user.equals(m.from) ? m.to : user.equals(m.to) ? m.from : null;
				if (peer == null || !with.isEmpty() && !with.equals(peer)) {
					continue;
				}
				Conversation c = byPeer.get(peer);
				if (c == null) {
					c = new Conversation();
					c.user = peer;
					byPeer.put(peer, c);
				}
				c.messages.add(m);
				if (user.equals(m.to) && !m.read) {
					if (with.isEmpty()) {
						c.unread++;
					} else {
						m.read = true;
					}
				}
			}
			send(ex, 0, "", new ArrayList<Conversation>(byPeer.values()));
			break;
		}
		default:
			StubServer.reply(ex, 404, "text/plain", new byte[0]);
		}
	}

	private Map<String, String> pending(String invitee) {
		Map<String, String> p = invitations.get(invitee);
		if (p == null) {
			p = new LinkedHashMap<String, String>();
			invitations.put(invitee, p);
		}
		return p;
	}

	/** Queues a contact event for user about other; returns it for extra fields. */
	private Map<String, String> event(String user, String type, String other) {
		List<Map<String, String>> queue = events.get(user);
		if (queue == null) {
			queue = new ArrayList<Map<String, String>>();
			events.put(user, queue);
		}
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("type", type);
		e.put("user", other);
		queue.add(e);
		return e;
	}
}
