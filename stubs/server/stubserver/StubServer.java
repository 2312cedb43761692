// Stand-in for the app's servers (the lfy-api hosts, their images, the speech servlet and the chat server).
// One loopback HTTP server; the JVM proxy setting sends every fixed address of the code here, and the
// handlers route by path.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StubServer {

	private static StubServer instance;
	static final Gson GSON = new Gson();

	public final ApiHandler api = new ApiHandler();
	private final SpeechHandler speech = new SpeechHandler();
	private final ChatHandler chat = new ChatHandler(api);
	private HttpServer server;

	/**
	 * Starts the server once on 127.0.0.1 and points the JVM's proxy setting at it. Each Robolectric sandbox
	 * (e.g. another graphics mode) loads this class anew and starts its own server, so a later call points the
	 * proxy back here, unless a test has set it elsewhere (to a port other than stubserver.port, the last set here).
	 */
	public static synchronized StubServer start() throws IOException {
		if (instance == null) {
			StubServer s = new StubServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.server.createContext("/", s::route);
			s.server.start();
			instance = s;
		} else if (!String.valueOf(System.getProperty("http.proxyPort")).equals(System.getProperty("stubserver.port"))) {
			return instance;
		}
		String port = String.valueOf(instance.port());
		System.setProperty("stubserver.port", port);
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		return instance;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void route(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.contains("/speechtrans/servlet")) {
				speech.handle(ex);
			} else if (path.contains("/chat/")) {
				chat.handle(ex);
			} else {
				api.handle(ex);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	/** The lfy-api and chat reply {"code":..,"message":..,"data":..}; null data is left out. */
	static void send(HttpExchange ex, int code, String message, Object data) throws IOException {
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("code", code);
		r.put("message", message);
		r.put("data", data);
		reply(ex, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes("UTF-8"));
	}

	/** A form post or query string as name/value pairs. */
	static Map<String, String> form(String text) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** Starts the stand-in, then the console tool named by the first argument with the rest. */
	public static void main(String[] args) throws Exception {
		start();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Method main = Class.forName(args[0]).getMethod("main", String[].class);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		// waits for the threads the tool started (the synthesizer works on its own threads)
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.isDaemon() && !before.contains(t)) {
				t.join();
			}
		}
		System.exit(0);
	}
}
