// Stand-in for the speech cloud servlet /speechtrans/servlet (recognition t=sr/s2t, translation t=t2t,
// synthesis t=t2s). Audio is Opus (sc=opu, each frame after one length byte, coded with ZtCodec2) or
// 16 bit 16 kHz PCM; recognition sessions run over several posts, tied by a JSESSIONID cookie, and end
// with z=1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.ztspeech.ztcodec.ZtCodec2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SpeechHandler {

	private static final int FRAME = 320;
	// a 20 ms frame with a lower RMS counts as silence
	private static final double VOICE_RMS = 300;

	private final ZtCodec2 codec = new ZtCodec2();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final AtomicLong lastSession = new AtomicLong();

	private static class Session {
		long decoder;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.form(String.valueOf(ex.getRequestURI().getRawQuery()));
		byte[] body = StubServer.body(ex);
		String t = String.valueOf(q.get("t"));
		if (t.equals("t2t")) {
			// Translation only prefixes the body with a mark ("[zh] " when io is ench, "[en] "
			// otherwise) and returns the text untranslated, whereas a translation service returns
			// translated text.
			String mark = "ench".equals(q.get("io")) ? "[zh] " : "[en] ";
			StubServer.reply(ex, 200, "text/plain; charset=utf-8", (mark + new String(body, "UTF-8")).getBytes("UTF-8"));
		} else if (t.equals("t2s")) {
			StubServer.reply(ex, 200, "application/octet-stream", synthesize(new String(body, "UTF-8"),
					"m".equals(q.get("g")), q.containsKey("spd") ? Float.parseFloat(q.get("spd")) : 1f,
					"en".equals(q.get("i"))));
		} else {
			recognize(ex, q, body);
		}
	}

	private void recognize(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String id = cookie != null && cookie.startsWith("JSESSIONID=") ? cookie.substring(11) : null;
		Session s = id == null ? null : sessions.get(id);
		if (s == null) {
			long n = lastSession.incrementAndGet();
			id = String.format("%08X-%08X", n >>> 32, n & 0xFFFFFFFFL);
			s = new Session();
			s.decoder = codec.createDecoder();
			sessions.put(id, s);
		}
		if ("opu".equals(q.get("sc"))) {
			byte[] frame = new byte[256];
			short[] samples = new short[FRAME];
			for (int pos = 0; pos < body.length && body[pos] > 0 && pos + 1 + body[pos] <= body.length; pos += 1 + body[pos]) {
				System.arraycopy(body, pos + 1, frame, 0, body[pos]);
				int n = codec.decode(s.decoder, frame, body[pos], samples);
				for (int i = 0; i < n; i++) {
					s.pcm.write(samples[i]);
					s.pcm.write(samples[i] >> 8);
				}
			}
		} else {
			s.pcm.write(body);
		}
		ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + id + "; Path=/speechtrans");
		String result = "";
		if ("1".equals(q.get("z"))) {
			sessions.remove(id);
			codec.destroyDecoder(s.decoder);
			// Instead of recognised words, the reply is a line of measurements of all the audio
			// gathered in the session, or empty when no frame was voiced.
			result = describe(s.pcm.toByteArray(), String.valueOf(q.get("i")).startsWith("en"));
		}
		StubServer.reply(ex, 200, "text/plain; charset=utf-8", result.getBytes("UTF-8"));
	}

	/** A line measured from the voiced 20 ms frames: length, parts, pitch, level; "" for silence. */
	private static String describe(byte[] pcm, boolean english) {
		int voiced = 0, parts = 0, crossings = 0, prev = 0;
		double energy = 0;
		boolean inPart = false;
		for (int f = 0; (f + 1) * FRAME * 2 <= pcm.length; f++) {
			double sum = 0;
			int c = 0;
			for (int i = 0; i < FRAME; i++) {
				int p = f * FRAME * 2 + i * 2;
				int v = (short) ((pcm[p] & 0xFF) | (pcm[p + 1] << 8));
				sum += (double) v * v;
				if ((v >= 0) != (prev >= 0)) {
					c++;
				}
				prev = v;
			}
			boolean voice = Math.sqrt(sum / FRAME) >= VOICE_RMS;
			if (voice) {
				voiced++;
				energy += sum;
				crossings += c;
				if (!inPart) {
					parts++;
				}
			}
			inPart = voice;
		}
		if (voiced == 0) {
			return "";
		}
		double seconds = voiced * 0.02;
		long hz = Math.round(crossings / 2.0 / seconds);
		long db = Math.round(20 * Math.log10(Math.sqrt(energy / (voiced * FRAME)) / 32768));
		return english ? String.format(Locale.US, "voice %.2f s in %d parts, %d Hz, %d dB", seconds, parts, hz, db)
				: String.format(Locale.US, "语音%.2f秒，%d段，%d赫兹，%d分贝", seconds, parts, hz, db);
	}

	/**
	 * Length-prefixed Opus frames: a tone for each character (240 ms Chinese, 80 ms English, divided by the
	 * speed), pitch from the character, lower for a male voice; silence for white space.
	 */
	private byte[] synthesize(String text, boolean male, float speed, boolean english) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long enc = codec.createEncoder();
		short[] samples = new short[FRAME];
		byte[] frame = new byte[256];
		double phase = 0;
		int frames = Math.max(1, Math.round((english ? 4 : 12) / speed));
		for (int k = 0; k < text.length(); k++) {
			char ch = text.charAt(k);
			// In place of speech, each character becomes a sine tone with a pitch set by its code
			// modulo 12, rising from 120 Hz (male) or 220 Hz by up to eleven semitones; white
			// space becomes silence.
			double hz = (male ? 120 : 220) * Math.pow(2, (ch % 12) / 12.0);
			for (int f = 0; f < frames; f++) {
				for (int i = 0; i < FRAME; i++) {
					samples[i] = Character.isWhitespace(ch) ? 0 : (short) (8000 * Math.sin(phase));
					phase += 2 * Math.PI * hz / 16000;
				}
				int n = codec.encode(enc, samples, 0, frame);
				out.write(n);
				out.write(frame, 0, n);
			}
		}
		codec.destroyEncoder(enc);
		return out.toByteArray();
	}
}
