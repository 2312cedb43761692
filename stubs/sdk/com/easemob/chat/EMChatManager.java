// Stand-in for the Easemob chat SDK (com.easemob): login, nick, options, file download, accepting an
// invitation, sending text messages and reading text and file messages (kept by the server, read from
// it when a screen asks; a file is downloaded into the app's external files folder "chat"). Accounts are
// the users of the server stand-in; the SDK talks HTTP (form posts answered by
// {"code":0,"message":..,"data":..}) to http://203.0.113.10/chat/..., and keeps the logged-in user on
// the device until logout, as the real SDK logs in again by itself.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	static final String SERVER = "http://203.0.113.10/chat/";
	private static final EMChatManager instance = new EMChatManager();

	private SharedPreferences prefs;
	private File downloads;
	private volatile String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	void restoreLogin(Context context) {
		prefs = context.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
		downloads = context.getExternalFilesDir("chat");
		currentUser = prefs.getString("user", null);
		if (currentUser != null) {
			EMContactManager.getInstance().startPolling();
		}
	}

	/** 登录聊天服务器，password 是应用传来的 MD5 密码；在后台线程回调 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread("EMChatManager.login") {
			@Override
			public void run() {
				if (callOrReport(callback, "login", "username", username, "password", password) == null) {
					return;
				}
				currentUser = username;
				prefs.edit().putString("user", username).commit();
				EMContactManager.getInstance().startPolling();
				callback.onSuccess();
			}
		}.start();
	}

	public void logout() {
		EMContactManager.getInstance().stopPolling();
		EMChat.getInstance().appInited = false;
		currentUser = null;
		prefs.edit().remove("user").commit();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** 聊天服务器上的会话在需要时从服务器读取，本地没有要载入的会话 */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		try {
			return call("nick", "user", currentUser, "nick", nick).optInt("code") == 0;
		} catch (IOException e) {
			return false;
		}
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	/** 在后台线程下载 remoteUrl 到 localFilePath，headers 随请求发送 */
	public void downloadFile(final String remoteUrl, final String localFilePath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread("EMChatManager.download") {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> h : headers.entrySet()) {
						c.setRequestProperty(h.getKey(), h.getValue());
					}
					if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onError(c.getResponseCode(), c.getResponseMessage());
						return;
					}
					int total = c.getContentLength();
					File file = new File(localFilePath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								callback.onProgress((int) (done * 100 / total), null);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					callback.onSuccess();
				} catch (IOException e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	/** 同意 username 的好友邀请，双方成为好友；被服务器拒绝时抛出异常 */
	public void acceptInvitation(String username) throws IOException {
		callOk("accept", "user", currentUser, "from", username);
	}

	/** 在后台线程把文字消息发给服务器，并在该线程回调 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		new Thread("EMChatManager.send") {
			@Override
			public void run() {
				JSONObject r = callOrReport(callback, "send", "from", message.getFrom(), "to", message.to, "text",
						((TextMessageBody) message.getBody()).getMessage());
				if (r == null) {
					return;
				}
				message.msgTime = r.optLong("data");
				callback.onSuccess();
			}
		}.start();
	}

	/** 当前用户的全部会话（以对方用户名为键），从服务器读取 */
	public Hashtable<String, EMConversation> getAllConversations() throws IOException {
		return conversations("");
	}

	/** 与 username 的会话，从服务器读取；此后其中发给我的消息不再算未读 */
	public EMConversation getConversation(String username) throws IOException {
		// The SDK's getConversation answers from the conversations it keeps locally. Here each
		// call is a server request, and an account with no messages gets a new empty conversation.
		EMConversation conversation = conversations(username).get(username);
		return conversation != null ? conversation : new EMConversation(username, new ArrayList<EMMessage>(), 0);
	}

	private Hashtable<String, EMConversation> conversations(String with) throws IOException {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		JSONArray data = callOk("conversations", "user", currentUser, "with", with).optJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject c = data.optJSONObject(i);
			JSONArray m = c.optJSONArray("messages");
			List<EMMessage> messages = new ArrayList<EMMessage>();
			for (int j = 0; j < m.length(); j++) {
				JSONObject e = m.optJSONObject(j);
				String file = e.optString("file", null);
				MessageBody body = file == null ? new TextMessageBody(e.optString("text"))
						: new FileMessageBody(file, new File(downloads, file).getPath(), e.optString("url"), e.optString("secret", null));
				messages.add(new EMMessage(e.optString("from"), e.optString("to"), body, e.optLong("time")));
			}
			all.put(c.optString("user"), new EMConversation(c.optString("user"), messages, c.optInt("unread")));
		}
		return all;
	}

	/** call 的回答；被服务器拒绝时抛出带其消息的异常 */
	static JSONObject callOk(String action, String... params) throws IOException {
		JSONObject r = call(action, params);
		if (r.optInt("code") != 0) {
			throw new IOException(r.optString("message"));
		}
		return r;
	}

	/** callOk 的回答；失败或被服务器拒绝时回调 onError 并返回 null */
	private static JSONObject callOrReport(EMCallBack callback, String action, String... params) {
		try {
			return callOk(action, params);
		} catch (IOException e) {
			callback.onError(-1, String.valueOf(e.getMessage()));
			return null;
		}
	}

	/** 以表单 POST 调用聊天服务器的 action，返回其 JSON 回答 */
	static JSONObject call(String action, String... params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + action).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			text.write(buf, 0, n);
		}
		in.close();
		try {
			return new JSONObject(text.toString("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
