/*
 * Compresses 16-bit little-endian PCM audio into a stream of length-prefixed frames with ZtCodec2,
 * decodes such streams back to PCM, and posts audio bytes to a speech recognition HTTP server.
 * Each compressed frame is written as one length byte followed by that many codec bytes, and
 * decodeSynBytes walks the same layout. The encoder handle is shared: encodeAlreadyEncoded creates
 * it lazily and keeps it, encode always recreates it, and releaseEncoder or finalize frees it.
 * Across postVoiceData calls, the session cookie from one response is sent with the next, and
 * recoResult keeps growing.
 */
package org.dralero.asrcloud;

import com.ztspeech.ztcodec.ZtCodec2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ZTSpeechEncode {
	
	public static final String LANGUAGE_ENGLISH = "en";
	public static final String LANGUAGE_MANDARIN = "ch";
	public final String LANGUAGE_CH_EN = "chen";
	public final String LANGUAGE_EN_CH = "ench";
	
	/**
	 * One frame is 640 bytes, which is 320 samples of 16 bits, matching the 320-sample pcm buffer
	 * in decodeSynBytes.
	 */
	private final int FRAME_LENGTH = 640;
	long decoder;
	/**
	 * Every postVoiceData call appends to this, and the shown code never clears it, so getResult
	 * returns all responses joined.
	 */
	private String recoResult = "";
	private String serverAddr = "asr.example";
	private String serverPath = "/speechtrans/servlet?";
	private String asrParams = "cs=APP_ID&un=demo-user&csr=0";
	// 编解码器
	private ZtCodec2 ztCodec = new ZtCodec2();
	// 编码器
	private long encoder = 0;
	// 识别会话的cookie，随后续请求发回
	private String sessionCookie = "";
	
	/**
	 * Frees the native encoder when the object is collected, if one is still held.
	 */
	@Override
	protected void finalize() throws Throwable {
		releaseEncoder();
		super.finalize();
	}

	public String getResult() {
		return recoResult;
	}

	// 将字节数组从offset开始的count个字节按小端序转换为short数组
	protected short[] byteArray2ShortArray(byte[] byteData, int offset, int count) {
        short[] shortData = new short[count / 2];

        // Stops when fewer than two bytes remain in count or in the array, so a short array leaves
        // trailing zeros.
        for (int shortPos = 0; offset + 1 < byteData.length && count > 1; count -= 2) {
            shortData[shortPos] = (short) ((byteData[offset] & 0xff) + (short) byteData[offset + 1] * 256);
            offset += 2;
            ++shortPos;
        }

        return shortData;
    }
	
	/**
	 * Zero means no encoder, and resetting it keeps a second call or finalize from destroying the
	 * handle twice.
	 */
	protected void releaseEncoder() {
		if (encoder != 0) {
			ztCodec.destroyEncoder(encoder);
			encoder = 0;
		}
	}

	// 给已经编好的ATT码流解码后重新编码，并返回编码后的字节流
	public byte[] encodeAlreadyEncoded(byte[] readBuf) {
		//初始化解码器，然后传入byte数组和要解码的数目，返回解码之后的byte数组
		byte[] decodeBytes = this.decodeSynBytes(readBuf);		
		System.out.println(readBuf.length);
		// No complete frame: nothing to encode
		if (decodeBytes == null)
			return new byte[0];
		// The encoder is kept between calls, so codec state carries over from one call to the
		// next.
		if (encoder == 0)
			encoder = ztCodec.createEncoder();
		// Output past this capacity throws BufferOverflowException.
		ByteBuffer compressedBuffer = ByteBuffer.allocate(10000256);
		short[] pcmShorts = this.byteArray2ShortArray(decodeBytes, 0, decodeBytes.length);
		byte[] attBuf = new byte[256];
		// One frame of FRAME_LENGTH / 2 samples at a time
		for (int offset = 0; offset < pcmShorts.length; offset += FRAME_LENGTH / 2) {
			int attLen = ztCodec.encode(encoder, pcmShorts, offset, attBuf); 
			
			// This length byte is the frame header that decodeSynBytes parses.
			compressedBuffer.put((byte)attLen);			
			compressedBuffer.put(attBuf, 0, attLen);		
		}
		// Only the bytes written so far are returned.
		return Arrays.copyOf(compressedBuffer.array(), compressedBuffer.position());
		
	}

	// 同步编码
	public void encode(String sourceFile, String attDestFile) throws IOException {
		// wav带有44个字节的头以及pcm编码方式的原文件，需要做处理
		int headerLength = 0; 
		// A .wav file is treated as a fixed 44-byte header followed by raw PCM.
		if (sourceFile.endsWith(".wav")) { 
			headerLength = 44; 
		} else if (sourceFile.endsWith(".pcm")) {
			headerLength = 0; 
		} else if (sourceFile.endsWith(".amr")) {
			// AMR is compressed audio, not PCM, so it cannot be framed here.
			throw new IOException("Not supported file type: " + sourceFile);
		} else {
			throw new IOException("Not supported file type: " + sourceFile);
		}

		FileInputStream fis = new FileInputStream(sourceFile);

		byte[] readBuf = new byte[FRAME_LENGTH]; // 一帧媒体数据

		// 跳过原文件的文件头
		if (headerLength > 0)
			fis.read(readBuf, 0, headerLength);

		// 创建ATT编码器
		releaseEncoder();
		// A fresh encoder is created for each file, so no state carries over from earlier calls.
		encoder = ztCodec.createEncoder();

		FileOutputStream fos = new FileOutputStream(attDestFile);
		ByteBuffer compressedBuffer = ByteBuffer.allocate(1000256);
		while (true) {
			// The last read may return fewer than 640 bytes, and only readCount bytes are
			// converted; -1 at end of stream ends the loop.
			int readCount = fis.read(readBuf);
			if (readCount <= 0)
				break;
			// 字节转短整型数组
			short[] pcmShorts = this.byteArray2ShortArray(readBuf, 0, readCount);

			byte[] attBuf = new byte[256];
			int attLen = ztCodec.encode(encoder, pcmShorts, 0, attBuf);
			// 在压缩buffer中记录本帧长度及编码数据
			
			compressedBuffer.put((byte)attLen);			
			compressedBuffer.put(attBuf, 0, attLen);
		}
		// The whole compressed stream is written in one go after all frames are encoded.
		fos.write(compressedBuffer.array(), 0, compressedBuffer.position());
		System.out.println("压缩后大小：" + compressedBuffer.position());
		compressedBuffer.rewind();
		fis.close();
		System.out.println(getResult() + "~~~~~~");	
		fos.close();	
	}

	// 同步解码
	public byte[] decodeSynBytes(byte[] bytes) {
		// A new decoder is created on every call and destroyed before it returns.
		long decoder = ztCodec.createDecoder();
		// Holds one frame's codec bytes; a signed length prefix can be at most 127.
		byte[] tmpBuff = new byte[256];
		short[] pcm = new short[320];
		
		//判断字节数组中有几个帧
		int synBytePos = 0;
		int byteNum=0;
		int frameCount=0;
		while(synBytePos < bytes.length){
			byteNum=bytes[synBytePos++];
			System.out.println("synBytePos===" + synBytePos);
			System.out.println("byteNum===" + byteNum);
			System.out.println("synBytes.length===" + bytes.length);
			if(byteNum <= 0 || (synBytePos+byteNum) > bytes.length)
				break;	
			synBytePos+=byteNum;
			frameCount++;
		}
		if(frameCount>0){
			// 逐帧解码，每帧输出FRAME_LENGTH个字节的pcm数据
			byte[] pcmBytes=new byte[frameCount*FRAME_LENGTH];
			synBytePos=0;
			int frameIndex = 0;
			while(synBytePos < bytes.length){
				int byteNum2=bytes[synBytePos++];
				// This uses the same stop rule as the counting pass, so frameIndex never goes past
				// frameCount.
				if(byteNum2 <= 0 || (synBytePos+byteNum2) > bytes.length)
					break;
				System.arraycopy(bytes, synBytePos, tmpBuff, 0,byteNum2);
				// Decoding always fills all 320 samples, which become 640 bytes below.
				ztCodec.decode(decoder, tmpBuff, byteNum2, pcm);
				synBytePos+=byteNum2;			
				byte[] ba = this.shortArray2ByteArray(pcm, 0, pcm.length);
				System.arraycopy(ba, 0, pcmBytes, frameIndex*FRAME_LENGTH, FRAME_LENGTH);
				frameIndex++;
			}
			ztCodec.destroyDecoder(decoder);
			return pcmBytes;
		}
		ztCodec.destroyDecoder(decoder);
		// Returns null when no complete frame is found, and encodeAlreadyEncoded checks for that.
		return null;
	}

	// 将short数组从offset开始的count个元素按小端序转换为字节数组
	protected byte[] shortArray2ByteArray(short[] shortData, int offset, int count) {
        byte[] byteData = new byte[count * 2];
        int bytePos = 0;

        while (offset < shortData.length && count > 0) {
            byteData[bytePos] = (byte) (shortData[offset] & 255);
            byteData[bytePos + 1] = (byte) (shortData[offset] >>> 8);
            ++offset;
            --count;
            bytePos += 2;
        }

        return byteData;
    }
	
	
	/**
	 * 向server的链接发送语音字节流
	 * @param bytes 字节流
	 * @param offset 字节流开始标志位
	 * @param length 字节流的长度
	 * @param isFinishPost 是否结束传送并将识别结果回传
	 * @param url 完整的识别服务器链接，包括参数
	 */
	public void postVoiceData(byte[] bytes, int offset, int length, boolean isFinishPost, String url) throws IOException {

		// The cookie saved from an earlier response identifies the recognition session.
		String cookie = sessionCookie;
		String httpurl = url;
		System.out.println(httpurl);
		// The z=1 flag marks the final post of a session.
		if (isFinishPost)
			httpurl += "&z=1";

		URL serverUrl = new URL(httpurl);
		HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();

		try {
			// Send request with the appropriate content type
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			// In fixed-length mode the body must be exactly length bytes; when bytes is null or
			// length is 0, nothing is written.
			conn.setFixedLengthStreamingMode(length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-Length", String.valueOf(length));
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setUseCaches(false);
						
			if (cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}

			conn.connect();
			
			if (bytes != null && length > 0) {			
				conn.getOutputStream().write(bytes, offset, length);
				conn.getOutputStream().flush();
			}
			
			int nResponse = conn.getResponseCode();
			
			// On a non-200 reply nothing is read, the cookie and result stay unchanged, and the
			// finally block still disconnects.
			if (nResponse != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP error: " + nResponse);
			}

			cookie = "";
			String cookieHeader = "";
			// Starts at 1 because index 0 of HttpURLConnection headers is the status line.
			int i = 1;
	        while (true) {
	            String headerFieldKey = conn.getHeaderFieldKey(i);
	            if(headerFieldKey == null) {
	                break;
	            }else {
	                if(headerFieldKey.equalsIgnoreCase("set-cookie")) {
	                    cookieHeader = conn.getHeaderField(headerFieldKey);
	                    int semicolon = cookieHeader.indexOf(";");
	                    // Keeps only the name=value before the first semicolon, for example
	                    // sid=abc123; Path=/ becomes sid=abc123.
	                    cookie = semicolon >= 0 ? cookieHeader.substring(0, semicolon) : cookieHeader;
	                }else if(headerFieldKey.equalsIgnoreCase("s2s_service_version")) {
	                	
	                }
	            }
	          i++;
	        }
	        
	         // Only a cookie longer than 10 characters replaces the stored one; otherwise the
	         // earlier cookie stays.
	         if(cookie.length() > 10) {
	        	 sessionCookie = cookie;
	         }

			InputStream in = conn.getInputStream();
			try {
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(in, "utf-8"));
				try {
					boolean firstLine = true;
					// Response lines are joined with newlines and added directly after any earlier
					// result, with no separator.
					while (true) {
						String line = bufferedreader.readLine();
						if (line == null)
							break;
						if (firstLine) {
							firstLine = false;
						} else {
							recoResult += "\n";
						}
						recoResult += line;
					}
				} finally {
					bufferedreader.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads hi.pcm in chunks of half the file size and passes each chunk through decodeSynBytes.
	 * It collects the output and posts it as a single final request, then prints the accumulated
	 * result.
	 */
	public static void main(String[] args) throws IOException {
		ZTSpeechEncode zt = new ZTSpeechEncode();
		FileInputStream fis = new FileInputStream("hi.pcm");
		File f = new File("hi.pcm");
		ByteBuffer encodeBuffer = ByteBuffer.allocate(1000256);
		byte[] bytes = new byte[(int) f.length() / 2];
		while (fis.read(bytes) > 0) {
			encodeBuffer.put(zt.decodeSynBytes(bytes));
			// This decodes the same chunk a second time, only to print its length.
			System.out.println(zt.decodeSynBytes(bytes).length);
		}
		String url = "http://asr.example/speechtrans/servlet?cs=APP_ID&un=demo-user&csr=0&t=sr&sc=pc8&i=ch";
		System.out.println(encodeBuffer.position());
		zt.postVoiceData(encodeBuffer.array(), 0, encodeBuffer.position(), true, url);
		System.out.println(zt.getResult());
		fis.close();
	}

}
