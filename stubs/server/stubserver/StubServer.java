package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Set;

/**
 * Stand-in for the app's servers (the lfy-api hosts, their images, the speech servlet and the chat
 * server). One loopback HTTP server; the JVM proxy setting sends every fixed address of the code
 * here, and the handlers route by path.
 */
public class StubServer {

	private static StubServer instance;

	public final ApiHandler api = new ApiHandler();
	public final SpeechHandler speech = new SpeechHandler();
	public final ChatHandler chat = new ChatHandler();
	private HttpServer server;

	/**
	 * Starts the server once on 127.0.0.1 and points the JVM's proxy setting at it. Each Robolectric sandbox
	 * (e.g. another graphics mode) loads this class anew and starts its own server, so a later call points the
	 * proxy back here when it points at another sandbox's server (one listed in stubserver.ports).
	 */
	public static synchronized StubServer start() throws IOException {
		String ports = "," + System.getProperty("stubserver.ports", "") + ",";
		if (instance == null) {
			StubServer s = new StubServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.server.createContext("/", s::route);
			s.server.start();
			instance = s;
			System.setProperty("stubserver.ports", ports + s.port());
		} else if (!ports.contains("," + System.getProperty("http.proxyPort") + ",")) {
			return instance;
		}
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(instance.port()));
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
