// Stand-in for the ztspeech speech codec (native ZtCodec2): hands on to Concentus, a pure Java Opus.
// 16 kHz mono, one frame = 20 ms = 320 samples; handles are longs mapped to Concentus objects.
package com.ztspeech.ztcodec;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ZtCodec2 {

	private static final int SAMPLE_RATE = 16000;
	private static final int FRAME_SAMPLES = 320;
	// 16 kbit/s constant rate: 40 bytes a frame, below the 127 that the one signed length byte allows
	private static final int BITRATE = 16000;
	private static final int MAX_FRAME_BYTES = 127;

	private static final AtomicLong lastHandle = new AtomicLong();
	private static final Map<Long, OpusEncoder> encoders = new ConcurrentHashMap<Long, OpusEncoder>();
	private static final Map<Long, OpusDecoder> decoders = new ConcurrentHashMap<Long, OpusDecoder>();

	/** @return encoder handle, 0 on failure */
	public long createEncoder() {
		try {
			OpusEncoder enc = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
			enc.setBitrate(BITRATE);
			enc.setUseVBR(false);
			// the cheapest coding: at its default complexity Concentus codes slower than real time on a busy machine
			enc.setComplexity(0);
			long handle = lastHandle.incrementAndGet();
			encoders.put(handle, enc);
			return handle;
		} catch (OpusException e) {
			return 0;
		}
	}

	/**
	 * Encodes one frame (320 samples from offset; a shorter rest is padded with silence).
	 * @return encoded byte count, or -1 on error
	 */
	public int encode(long encoder, short[] pcm, int offset, byte[] out) {
		OpusEncoder enc = encoders.get(encoder);
		if (enc == null) {
			return -1;
		}
		short[] frame = new short[FRAME_SAMPLES];
		System.arraycopy(pcm, offset, frame, 0, Math.max(0, Math.min(FRAME_SAMPLES, pcm.length - offset)));
		try {
			return enc.encode(frame, 0, FRAME_SAMPLES, out, 0, Math.min(out.length, MAX_FRAME_BYTES));
		} catch (OpusException e) {
			return -1;
		}
	}

	public void destroyEncoder(long encoder) {
		encoders.remove(encoder);
	}

	/** @return decoder handle, 0 on failure */
	public long createDecoder() {
		try {
			OpusDecoder dec = new OpusDecoder(SAMPLE_RATE, 1);
			long handle = lastHandle.incrementAndGet();
			decoders.put(handle, dec);
			return handle;
		} catch (OpusException e) {
			return 0;
		}
	}

	/**
	 * Decodes one frame of len bytes into out.
	 * @return decoded sample count (320), or -1 on error
	 */
	public int decode(long decoder, byte[] in, int len, short[] out) {
		OpusDecoder dec = decoders.get(decoder);
		if (dec == null) {
			return -1;
		}
		try {
			return dec.decode(in, 0, len, out, 0, Math.min(out.length, FRAME_SAMPLES), false);
		} catch (OpusException e) {
			return -1;
		}
	}

	public void destroyDecoder(long decoder) {
		decoders.remove(decoder);
	}
}
