/*
 * Sends text to a speech synthesis HTTP service on a background thread, decodes the framed codec
 * reply into 16-bit PCM, and can write that PCM to a file. start stores the text, clears the
 * previous result and sets isWorking, then a new thread runs the runnable: create a decoder,
 * postTextData, decodeSynBytes, optional file write, releaseDecoder, clear isWorking. Callers poll
 * isWorking and then read getSynResultWave. Server address, path and language setters do nothing
 * while a run is active, but gender, speed and file path setters are not guarded.
 */
package org.dralero.asrcloud;

import com.ztspeech.ztcodec.ZtCodec2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZTSpeechSynthesizer {
	
	public final static String LANGUAGE_MANDARIN = "ch";
	public final static String LANGUAGE_ENGLISH = "en";
	   
    public final static String GENDER_MALE = "m";
    public final static String GENDER_FEMALE = "f";
	
	public final static int SYN_RESULT = 200;
	                      
	public final static int SYN_ERROR = 202;
	
	/**
	 * Set true by start before the worker thread launches and false as the worker's last step;
	 * volatile so a polling thread sees the change.
	 */
	private volatile boolean isWorking;
	
	/**
	 * Stays null until a run decodes at least one complete frame; start resets it to null.
	 */
	private volatile byte[] synResultWave;
	
	private String synText = "";
	
	private ZtCodec2 ztCodec = new ZtCodec2();
	/**
	 * Native decoder handle from createDecoder; 0 means no decoder is held.
	 */
	private long decoder = 0;
	/**
	 * Bytes per decoded frame: 320 samples of two bytes each.
	 */
	private final int FRAME_LENGTH = 640;
	
	private String filePath;
	private String ttsParams = "t=t2s&cs=41029040&un=exampleuser&sc=opu";
	private String serverAddr = "s2s.example";
	private String serverPath = "/speechtrans/servlet?";
	private String language; //语言 i=en ：英文、i=ch ：中文
	private String gender; // g：m：男生音，f：女生音
	private float speed = 1.0f; //0.5~2.0，1.0为默认
	private final int MAX_SYN_TIME = 600;
	
	/**
	 * Returns the raw response body, or null when the body is empty; any status other than 200
	 * throws IOException.
	 */
	protected byte[] postTextData(String text)
			throws IOException {
		byte[] textBytes = text.getBytes("utf-8");
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        
        String ttsServerAddr = "http://" + serverAddr + serverPath + ttsParams + "&i=" + language; 
        System.out.println(ttsServerAddr);
        if (gender != null) {
        	ttsServerAddr += "&g=" + gender;
        }
        // Only a non-default speed is sent, e.g. 1.5 adds "&spd=1.5".
        if (speed != 1.0) {
        	ttsServerAddr += "&spd=" + speed;
        }
        
        URL ztCloudServer = new URL(ttsServerAddr);
        HttpURLConnection ztCloudServerConnection = (HttpURLConnection)ztCloudServer.openConnection();
        try {
	        ztCloudServerConnection.setConnectTimeout(5000);
	        ztCloudServerConnection.setReadTimeout(5000);
	        ztCloudServerConnection.setDoOutput(true);
	        ztCloudServerConnection.setDoInput(true);
	        ztCloudServerConnection.setRequestMethod("POST");
	        // Fixed-length mode needs the UTF-8 byte count, not the character count; "你好吗" is 3
	        // characters but 9 bytes.
	        ztCloudServerConnection.setFixedLengthStreamingMode(textBytes.length);
	        ztCloudServerConnection.setRequestProperty("Content-Type","application/octet-stream");
	        ztCloudServerConnection.setRequestProperty("Content-Length", String.valueOf(textBytes.length));
	        ztCloudServerConnection.setRequestProperty("Connection", "Keep-Alive");
	        ztCloudServerConnection.setRequestProperty("Charset","UTF-8");
	        ztCloudServerConnection.setUseCaches(false);      
	        ztCloudServerConnection.connect();
	        
	        if (textBytes != null && textBytes.length > 0) {
		        out = ztCloudServerConnection.getOutputStream();
				out.write(textBytes, 0, textBytes.length);
				
				try {
					ztCloudServerConnection.getOutputStream().flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        
	        int nResponse = ztCloudServerConnection.getResponseCode();
	        int nLen = 0;
	        if (nResponse == HttpURLConnection.HTTP_OK) {
	        	// Index 0 is the status line, so header scanning starts at 1 and stops at the
	        	// first null key.
	        	int nIndex = 1;
	        	while (true) {
	        		String key = ztCloudServerConnection.getHeaderFieldKey(nIndex);
	        		if (key == null) {
	        			break;
	        		} else {
	        			if (key.equalsIgnoreCase("Content-Length")) {
	        				// The declared length is clamped into 0..2100000 and sizes the read
	        				// buffer below.
	        				nLen = Integer.valueOf(ztCloudServerConnection.getHeaderField(key));
	        				if (nLen < 0) {
	        					nLen = 0;
	        				} else if (nLen > 2100000) {
	        					nLen = 2100000;
	        				} 
	        			} else if (key.equalsIgnoreCase("set-cookie")) {
	        				String cookie = ztCloudServerConnection.getHeaderField(key);
	        				int cookieEnd = cookie.indexOf(";");
	        				cookie = cookieEnd >= 0 ? cookie.substring(0, cookieEnd) : cookie;
	        			} else if (key.equalsIgnoreCase("s2s_service_version")) {
	        			}
	        			
	        			nIndex++;
	        		}
	        	}
	        	// no usable Content-Length: read up to the maximum size
	        	if (nLen == 0) {
	        		nLen = 2100000;
	        	}
	        } else {
	        	throw new IOException("HTTP error: " + nResponse);
	        }
	        
	        byte[] recvBytes = null;
	        in = ztCloudServerConnection.getInputStream();
	        try{
		        recvBytes = new byte[nLen];
		        int r = 0;
		        int nReadSize = 0;
		        
		        // Reads single bytes until nLen or end of stream; with nLen 2100000 and a
		        // 5000-byte body, the loop stops at 5000 and the array is trimmed below.
		        for (int i = 0; i < nLen; ++i) {
		        	r = in.read();
		        	if (r == -1) {
		        		break;
		        	}
		        	
		        	recvBytes[i] = (byte)r;
		        	++nReadSize;
		        }
		        if (nReadSize != recvBytes.length) {
		        	if (nReadSize == 0) {
		        		recvBytes = null;
		        	} else {
		        		byte[] bytesTMP = new byte[nReadSize];
			        	System.arraycopy(recvBytes, 0, bytesTMP, 0, nReadSize);
			        	recvBytes = bytesTMP;
		        	}
		        }
		        
		        return recvBytes;
	        } finally {
	 			in.close();
	        }
        } finally {
        	// Runs after the HTTP-error throw as well as after a normal read.
        	ztCloudServerConnection.disconnect();
        }
	}
	
	public ZTSpeechSynthesizer() {
		setLanguage(LANGUAGE_MANDARIN);
	}
	
	/**
	 * Releases the decoder if an instance is collected while it still holds one.
	 */
	@Override
	protected void finalize() throws Throwable {
		releaseDecoder();
		
		super.finalize();
	}

	public void setServerAddr(String serverAddr) {
		if (!isWorking) this.serverAddr = serverAddr;
	}
	
	public void setServerPath(String serverPath) {
		if (!isWorking) this.serverPath = serverPath;
	}
	
	public void setLanguage(String lang) {
		if (!isWorking) language = lang;
	}
	
	public String getGender() {
		return gender;
	}

	/**
	 * A null gender leaves the g parameter out of the URL.
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	public float getSpeed() {
		return speed;
	}

	/**
	 * Out-of-range values are clamped: 3.0 becomes 2.0 and 0.2 becomes 0.5.
	 */
	public void setSpeed(float speed) {
		if (speed < 0.5) {
			speed = 0.5f;
		} else if (speed > 2.0) {
			speed = 2.0f;
		}
		
		this.speed = speed;
	}

	public boolean isWorking() {
		return isWorking;
	}

	/**
	 * Returns false when a run is active or the text is null or empty; otherwise returns true at
	 * once and the result arrives later on the worker thread.
	 */
	public boolean start(String synText) {
		if (isWorking || synText == null || synText.length() == 0) {
			return false;
		}
		this.synText = synText;
		
		synResultWave = null;
		isWorking = true;
		
		Thread t = new Thread(runnable);
		t.start();
		
		return true;
	}
	
	public byte[] getSynResultWave() {
		return synResultWave;
	}
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// A fresh decoder is made for every run; an IOException is only logged, so the decoder
			// is still released and isWorking still cleared afterwards.
			decoder = ztCodec.createDecoder();
			
			try {
				byte[] synBytes = postTextData(synText);
				
				System.out.println(synBytes == null ? 0 : synBytes.length);
				
	            if (synBytes != null && synBytes.length > 0) {
		            synResultWave = decodeSynBytes(decoder, synBytes);
		            // null when the reply holds no complete frame: no file then
		            if (synResultWave != null && getFilePath() != null && !getFilePath().equals("")) {
		            	java.io.FileOutputStream fo = new java.io.FileOutputStream(getFilePath());
		            	try {
		            		fo.write(synResultWave);
		            	} finally {
		            		fo.close();
		            	}
		            }
	            }
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            releaseDecoder();
            
            isWorking = false;
		}
	};
	
	// each frame is one length byte followed by that many encoded bytes
	protected byte[] decodeSynBytes(long decoder, byte[] synBytes) {
		// Two passes over the same bytes: the first counts complete frames to size the output, the
		// second decodes them. The length byte is signed, so values above 127 read as negative and
		// end parsing; a 256-byte buffer therefore always fits a frame. Example: [3,a,b,c,2,d,e]
		// gives 2 frames and 1280 output bytes.
		byte[] frameBytes = new byte[256];
		// Each decode call fills 320 samples.
		short[] frameSamples = new short[320];
    	int nFrame = 0;
    	
    	for (int nPos = 0; nPos < synBytes.length; ) {
    		int nLen = synBytes[nPos++];
    		if (nLen > 0 && nPos + nLen <= synBytes.length) {
    			++nFrame;
    			nPos += nLen;
    		} else {
    			break;
    		}
    	}
    	if (nFrame <= 0) {
    		return null;
    	} else {
    		byte[] wavePcm = new byte[nFrame * FRAME_LENGTH];
    		
    		nFrame = 0;
	    	for (int nPos = 0; nPos < synBytes.length; ) {
	    		int nLen = synBytes[nPos++];
	    		if (nLen > 0 && nPos + nLen <= synBytes.length) {
	    			System.arraycopy(synBytes, nPos, frameBytes, 0, nLen);
	    			ztCodec.decode(decoder, frameBytes, nLen, frameSamples);
	    			
	    			byte[] pcm = shortArray2ByteArray(frameSamples, 0, 320);
	    			System.arraycopy(pcm, 0, wavePcm, nFrame * FRAME_LENGTH, FRAME_LENGTH);
	    			
	    			++nFrame;
	    			nPos += nLen;
	    		} else {
	    			// Stops at the same point as the counting pass, so every slot of wavePcm has
	    			// been filled.
	    			return 	wavePcm;
	    		}
	    	}
	    	
	    	return wavePcm;
    	}
	}
	
	// little-endian 16-bit samples to bytes
	protected byte[] shortArray2ByteArray(short[] sData, int nOff, int nLen) {
    	// Example: sample 0x1234 becomes bytes 0x34 then 0x12; if nOff runs past the array, the
    	// remaining bytes stay zero.
    	byte[] bytes = new byte[nLen * 2];
    	int j = 0;
    	while (nOff < sData.length && (nLen--) > 0) {
    		bytes[j] = (byte) (sData[nOff] & 0xff);
    		bytes[j+1] = (byte) (sData[nOff] >>> 8);
    		
    		++nOff;
    		j += 2;
    	}
    	
    	return bytes;
    }
	
	protected void releaseDecoder() {
		// Resetting to 0 makes a second call, from finalize after a run, do nothing.
		if (decoder != 0) {
			ztCodec.destroyDecoder(decoder);
			decoder = 0;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * Each start launches its own worker thread and main returns without waiting; the non-daemon
	 * threads keep the JVM alive until both runs end.
	 */
	public static void main(String[] args) {
		ZTSpeechSynthesizer zt = new ZTSpeechSynthesizer();
		
		
		try {
			zt.setFilePath("./1.wav");
			zt.start("你好吗");
			
			zt = new ZTSpeechSynthesizer();
			zt.setFilePath("./2.wav");
			zt.start("今天怎么样");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
