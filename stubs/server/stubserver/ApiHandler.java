// Stand-in for the app's account server "lfy-api" (hosts 203.0.113.10 and 203.0.113.1): users,
// tokens, friends, collections, SMS codes, uploaded images, feedback, the latest app version and
// the product presentation, all kept in memory. Replies {"code":0,"message":..,"data":..}; a
// non-zero code carries the message the screens show.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.StubServer.send;

public class ApiHandler {

	/** Field names as the app's getUserByUsernameBean reads them. */
	static class User {
		transient int id;
		transient String password;
		String username;
		String nickname;
		String sex;
		String signature;
		String imagepath;
		String backphoto;
		String telphone;
	}

	/** Field names as the app's CollectList reads them. */
	static class Collect {
		int id;
		int user_id;
		String src_content;
		String des_content;
		String create_time;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final Map<Integer, Collect> collects = new LinkedHashMap<Integer, Collect>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	/** The app's versionName (AndroidManifest.xml) as AboutActivity sends it. */
	private String latestVersion = "v1.0";
	private String presentation;

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int at = path.indexOf("/lfy-api/");
		String call = at < 0 ? "" : path.substring(at + "/lfy-api/".length());
		if (call.startsWith("images/")) {
			byte[] image = images.get(call.substring("images/".length()));
			StubServer.reply(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
			return;
		}
		if (call.startsWith("apk/")) {
			// The download is only the text "LFY " followed by the version, not a package an
			// Android installer could open, even though the content type names an Android package.
			StubServer.reply(ex, 200, "application/vnd.android.package-archive",
					("LFY " + latestVersion).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (call.endsWith("/")) {
			call = call.substring(0, call.length() - 1);
		}
		String text = new String(StubServer.body(ex), StandardCharsets.UTF_8);
		JsonObject in = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject()
				: StubServer.GSON.toJsonTree(StubServer.form(text)).getAsJsonObject();
		switch (call) {
		case "AppGetToken": {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			send(ex, 0, "获取成功", token);
			break;
		}
		case "RegisterUser":
			registerUser(ex, in);
			break;
		case "RegisterOtherUser":
			registerOtherUser(ex, in);
			break;
		case "SmsSend":
			smsSend(ex, str(in, "telphone"));
			break;
		case "ForgetPassword":
			forgetPassword(ex, in);
			break;
		case "UserFeedback":
			feedback.add(in);
			send(ex, 0, "提交成功，感谢您的反馈！", null);
			break;
		case "updateApk":
			if (compareVersions(latestVersion, str(in, "version")) > 0) {
				send(ex, 0, "发现新版本", "http://203.0.113.1/lfy-api/apk/Longfanyi.apk");
			} else {
				send(ex, 1, "当前为最新版本", null);
			}
			break;
		case "guidePhoto":
			if (presentation == null) {
				send(ex, 1, "暂无产品介绍", null);
			} else {
				JsonObject data = new JsonObject();
				data.addProperty("name", presentation);
				data.addProperty("photopath", presentation);
				send(ex, 0, "获取成功", data);
			}
			break;
		case "getUserByUsername":
			if (authorized(ex, in)) {
				User u = users.get(str(in, "username"));
				send(ex, u == null ? 1 : 0, u == null ? "用户不存在" : "获取成功", u);
			}
			break;
		case "FriendsListByname":
			if (authorized(ex, in)) {
				friendsList(ex, str(in, "username"));
			}
			break;
		case "SearchFriends":
			if (authorized(ex, in)) {
				String keywords = str(in, "keywords");
				List<User> found = new ArrayList<User>();
				for (User u : users.values()) {
					if (u.username.contains(keywords) || (u.nickname != null && u.nickname.contains(keywords))) {
						found.add(u);
					}
				}
				send(ex, 0, "查询成功", found);
			}
			break;
		case "DeleteCollect":
			if (authorized(ex, in)) {
				Collect c = collects.remove(Integer.valueOf(str(in, "collectid")));
				send(ex, c == null ? 1 : 0, c == null ? "收藏不存在" : "删除成功", null);
			}
			break;
		case "Collect":
		case "CollectList":
		case "DeleteAllCollect":
		case "UpdateUserNickname":
		case "UpdateUserSex":
		case "UpdateUserSignature":
		case "UpdateUserPassword":
		case "UpdateUserPhone":
		case "UploadImage":
		case "doPostImage":
			if (authorized(ex, in)) {
				User u = users.get(str(in, "username"));
				if (u == null) {
					send(ex, 1, "用户不存在", null);
				} else {
					userCall(ex, call, u, in);
				}
			}
			break;
		default:
			StubServer.reply(ex, 404, "text/plain", ("no such call: " + call).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The calls made for one user, named by username, after the token check. */
	private void userCall(HttpExchange ex, String call, User u, JsonObject in) throws IOException {
		switch (call) {
		case "Collect": {
			Collect c = new Collect();
			c.id = nextId++;
			c.user_id = u.id;
			c.src_content = str(in, "src_content");
			c.des_content = str(in, "des_content");
			c.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			collects.put(c.id, c);
			send(ex, 0, "收藏成功", String.valueOf(c.id));
			break;
		}
		case "CollectList": {
			// 最新的在前，从 start 起取 pagesize 条
			List<Collect> mine = new ArrayList<Collect>();
			for (Collect c : collects.values()) {
				if (c.user_id == u.id) {
					mine.add(0, c);
				}
			}
			int start = Math.min(in.get("start").getAsInt(), mine.size());
			int end = Math.min(start + in.get("pagesize").getAsInt(), mine.size());
			send(ex, 0, "获取成功", mine.subList(start, end));
			break;
		}
		case "DeleteAllCollect":
			for (Iterator<Collect> it = collects.values().iterator(); it.hasNext();) {
				if (it.next().user_id == u.id) {
					it.remove();
				}
			}
			send(ex, 0, "清空成功", null);
			break;
		case "UpdateUserNickname":
			u.nickname = str(in, "nickname");
			send(ex, 0, "昵称修改成功", null);
			break;
		case "UpdateUserSex":
			u.sex = str(in, "sex");
			send(ex, 0, "性别修改成功", null);
			break;
		case "UpdateUserSignature":
			u.signature = str(in, "signature");
			send(ex, 0, "个性签名修改成功", null);
			break;
		case "UpdateUserPassword":
			if (!checkPassword(u.username, str(in, "password"))) {
				send(ex, 1, "原密码错误", null);
			} else {
				u.password = str(in, "newpassword");
				send(ex, 0, "密码修改成功", null);
			}
			break;
		case "UpdateUserPhone": {
			String phone = str(in, "telphone");
			User owner = phone == null ? null : userByPhone(phone);
			if (owner != null && owner != u) {
				send(ex, 1, "该手机号已被绑定", null);
			} else {
				u.telphone = phone;
				send(ex, 0, phone == null ? "手机号已解除绑定" : "手机号绑定成功", null);
			}
			break;
		}
		case "UploadImage":
			u.imagepath = storeImage(str(in, "src_content"));
			send(ex, 0, "头像上传成功", u.imagepath);
			break;
		default: // doPostImage
			u.backphoto = storeImage(str(in, "picStr"));
			send(ex, 0, "上传成功", u.backphoto);
		}
	}

	/** Tokens come in the body, as every request of the app sends them; replies code 2 when unknown. */
	private boolean authorized(HttpExchange ex, JsonObject in) throws IOException {
		if (tokens.contains(str(in, "token"))) {
			return true;
		}
		send(ex, 2, "登录已失效，请重新登录", null);
		return false;
	}

	private void registerUser(HttpExchange ex, JsonObject in) throws IOException {
		String name = str(in, "username");
		if (users.containsKey(name)) {
			send(ex, 1, "用户名已存在", null);
			return;
		}
		User u = newUser(name, str(in, "password"));
		u.telphone = str(in, "telphone");
		send(ex, 0, "注册成功", null);
	}

	/** Registers (or finds again) the account of a QQ / WeChat user; data is its user name. */
	private void registerOtherUser(HttpExchange ex, JsonObject in) throws IOException {
		String name = "third" + str(in, "type") + "_" + str(in, "id");
		if (!users.containsKey(name)) {
			// the password LfyLoginActivity logs such accounts in with
			User u = newUser(name, md5("THIRD_PARTY_DEFAULT_PASSWORD"));
			u.nickname = str(in, "nickname");
			u.sex = str(in, "sex");
			// imagepath is the platform's own picture address, which this server does not copy.
		}
		send(ex, 0, "登录成功", name);
	}

	private void smsSend(HttpExchange ex, String phone) throws IOException {
		if (phone == null || userByPhone(phone) == null) {
			send(ex, 1, "该手机号未绑定账号", null);
			return;
		}
		// No text message is sent. The code is only kept in smsCodes, where forgetPassword checks
		// it and tests read it through lastSmsCode.
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		send(ex, 0, "验证码已发送", null);
	}

	private void forgetPassword(HttpExchange ex, JsonObject in) throws IOException {
		String phone = str(in, "telphone");
		String code = smsCodes.get(phone);
		User u = phone == null ? null : userByPhone(phone);
		if (code == null || !code.equals(str(in, "code"))) {
			send(ex, 1, "验证码错误", null);
		} else if (u == null) {
			send(ex, 1, "该手机号未绑定账号", null);
		} else {
			smsCodes.remove(phone);
			u.password = str(in, "password");
			send(ex, 0, "密码修改成功，请重新登录", null);
		}
	}

	private void friendsList(HttpExchange ex, String name) throws IOException {
		if (!users.containsKey(name)) {
			send(ex, 1, "用户不存在", null);
			return;
		}
		JsonArray list = new JsonArray();
		for (String f : friendsOf(name)) {
			User u = users.get(f);
			JsonObject o = new JsonObject();
			o.addProperty("fusername", u.username);
			o.addProperty("fname", u.nickname != null ? u.nickname : u.username);
			o.addProperty("fimage", u.imagepath);
			list.add(o);
		}
		send(ex, 0, "获取成功", list);
	}

	private User newUser(String name, String password) {
		User u = new User();
		u.id = nextId++;
		u.username = name;
		u.password = password;
		users.put(name, u);
		return u;
	}

	private User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.telphone)) {
				return u;
			}
		}
		return null;
	}

	/** Stores a Base64 picture for /lfy-api/images/ and returns its file name (null for none). */
	private String storeImage(String base64) {
		if (base64 == null) {
			return null;
		}
		String name = "img" + (nextId++) + ".jpg";
		images.put(name, Base64.getMimeDecoder().decode(base64));
		return name;
	}

	private static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Compares "v1.2"-style versions part by part as numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.replaceFirst("^[vV]", "").split("\\.");
		String[] y = b == null ? new String[0] : b.replaceFirst("^[vV]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- calls for the chat stand-in and for tests ----

	public synchronized boolean userExists(String user) {
		return users.containsKey(user);
	}

	/** True when the password matches as sent (the app's MD5) or when it is the plain password. */
	public synchronized boolean checkPassword(String user, String md5OrPlain) {
		User u = users.get(user);
		return u != null && md5OrPlain != null && u.password != null
				&& (u.password.equalsIgnoreCase(md5OrPlain) || u.password.equalsIgnoreCase(md5(md5OrPlain)));
	}

	public synchronized List<String> friendsOf(String user) {
		Set<String> f = friends.get(user);
		return f == null ? new ArrayList<String>() : new ArrayList<String>(f);
	}

	public synchronized void addFriend(String a, String b) {
		friendSet(a).add(b);
		friendSet(b).add(a);
	}

	public synchronized void removeFriend(String a, String b) {
		friendSet(a).remove(b);
		friendSet(b).remove(a);
	}

	private Set<String> friendSet(String user) {
		Set<String> f = friends.get(user);
		if (f == null) {
			f = new LinkedHashSet<String>();
			friends.put(user, f);
		}
		return f;
	}

	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The version updateApk offers, e.g. "v1.1"; the default is the app's own version. */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** Makes guidePhoto name this picture (served under /lfy-api/images/); null shows nothing. */
	public synchronized void setPresentation(String name, byte[] image) {
		presentation = name;
		if (name != null) {
			images.put(name, image);
		}
	}
}
