/*
 * Streams 16-bit PCM audio to an HTTP recognition service and collects the text it sends back.
 * Callers run start() to launch a worker thread, push audio with inputVoice() into a concurrent
 * queue, and end the input with isEnd or stop(). The worker drains the queue every 20 ms, cuts the
 * audio into 640-byte frames, and either encodes each frame or copies it into encodeBuffer. It
 * POSTs the buffer each time it reaches postPackageLength, and sends a final POST carrying z=1.
 * Reply lines are appended to recoResult, and a session cookie from each reply goes out with later
 * requests; recoFile runs the whole cycle from a file and blocks until it ends.
 */
package org.dralero.asrcloud;

import com.ztspeech.ztcodec.ZtCodec2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZTSpeechRecognizer {

	/**
	 * Filled by inputVoice on the caller's thread and polled by the worker; each entry is a
	 * private copy of the caller's bytes.
	 */
	private ConcurrentLinkedQueue<byte[]> waveQueue = new ConcurrentLinkedQueue<byte[]>(); 
	
	/**
	 * Volatile so that getResult on another thread sees the text the worker appends; start()
	 * resets it.
	 */
	private volatile String recoResult = "";
	public static final int	RECO_RESULT	= 100;
	public static final int	RECO_STOP = 101;
	public static final int	RECO_ERROR = 102;
	public static final int	VAD_START = 103;
	public static final int	VAD_STOP = 104;
	public static final int	VAD_NOVOICE = 105;
	
	/**
	 * Field initialisers, including FRAME_LENGTH and postPackageLength declared below, run before
	 * this body, so the sizes used here are already set.
	 */
	public ZTSpeechRecognizer() {
		
		waveFrameBuffer = new byte[FRAME_LENGTH];
		encodeFrameBuffer = new byte[256];

		setServiceType(SERVICETYPE_SPEECHRECO);
		setSpeechCodec(SPEECHCODEC_OPUS);
		setLanguage(LANGUAGE_MANDARIN);
	
	}
	
	
	protected void finalize( ) throws Throwable {
		releaseEncoder();
		super.finalize();
	}	
	
	private ZtCodec2 ztCodec = new ZtCodec2();
	/**
	 * A value of 0 means no encoder is held, which releaseEncoder relies on.
	 */
	private long encoder = 0;
	
	/**
	 * 640 bytes is 320 16-bit samples, and 320 / 16000 Hz = 0.02 s.
	 */
	private final int FRAME_LENGTH = 640; // 20ms, 16k
	private int postPackageLength = 10000;
	
	private byte[] waveFrameBuffer;
	/**
	 * Bytes already in waveFrameBuffer; a partial frame carries over to the next queue chunk, and
	 * one left at the end is never encoded.
	 */
	private int waveBufPos;
	private byte[] encodeFrameBuffer;
	
	private ByteBuffer encodeBuffer;
	
	private String serverAddr = "asr-server.example";
	private String serverPath = "/speechtrans/servlet?";
	private String asrParams = "cs=YOUR_CS_ID&un=demo_user&csr=0";
	private String serviceType;
	private String speechCodec;
	private String asrModel = "";
	public static final String SERVICETYPE_SPEECHRECO = "sr";
	public static final String SERVICETYPE_SPEECHTRANS = "s2t";
	public static final String SERVICETYPE_SPEECHNLP = "s2n";
	
	public static final String SPEECHCODEC_PCM8 = "pc8";
	public static final String SPEECHCODEC_OPUS = "opu";
	
	public static final String LANGUAGE_MANDARIN = "ch";
	public static final String LANGUAGE_ENGLISH = "en";
	
	public final String LANGUAGE_CH_EN = "chen";
	public final String LANGUAGE_EN_CH = "ench";
	private String language;
	
	/**
	 * When vadStopDetected is true, the worker stops draining the queue and exits without a final
	 * post.
	 */
	private boolean vadEnabled = false;
	private int vadVoiceFrameNum = 0;
	private boolean vadStopDetected = false;

	public void setServerAddr(String serverAddr) {
		if (!isWorking) {
			this.serverAddr = serverAddr;
		}
	}
	public void setServerPath(String serverPath) {
		if (!isWorking) {
			this.serverPath = serverPath;
		}
	}
	public void setModel(String model) {
		if (!isWorking) {
			this.asrModel = model;
		}
	}
	
	public void setServiceType(String svcType) {
		this.serviceType = svcType;
	}
	
	/**
	 * Calls setSpeechCodec again so that encodeBuffer is reallocated for the new threshold; for
	 * example, 4000 with OPUS gives a 4256-byte buffer.
	 */
	public void setPostPackageSize(int packageSize) {
		if (!isWorking) {
			postPackageLength = packageSize;
		}
		
		setSpeechCodec(speechCodec);
	}
	
	/**
	 * Any other codec string is ignored, so the previous codec and buffer stay. For OPUS, the 256
	 * bytes of headroom hold the one length byte plus an encoded frame that pushes the position
	 * past the threshold before it is posted.
	 */
	public void setSpeechCodec(String codec) {
		if (!isWorking) {
			if (codec.equals(SPEECHCODEC_OPUS)) {
				speechCodec = codec;
				encodeBuffer = ByteBuffer.allocate(postPackageLength + 256);
			} else if (codec.equals(SPEECHCODEC_PCM8)) {
				speechCodec = codec;
				// The same headroom for one more raw frame.
				encodeBuffer = ByteBuffer.allocate(postPackageLength + FRAME_LENGTH);
			}	
		}
	}
	
	public void setLanguage(String lang) {
		if (!isWorking) {
			this.language = lang;
		}
	}
	
	public boolean isVadEnabled() {
		return vadEnabled;
	}
	public void setVadEnabled(boolean vadEnabled) {
		if (!isWorking) {
			this.vadEnabled = vadEnabled;
		}
	}
	
	/**
	 * isWorking stays true from start() until the worker finishes, and endQueue means no more
	 * input will come.
	 */
	private volatile boolean isWorking;
	private volatile boolean endQueue;
	Runnable runnable = new Runnable() {
	 	public void run() {
			// Each session creates its own encoder and resets the frame and package state left by
			// an earlier session.
			encoder = ztCodec.createEncoder();
	        waveBufPos = 0;
	        encodeBuffer.rewind();
	        vadVoiceFrameNum = 0;
	        vadStopDetected = false;

			try {
		        while (true) {
		        	boolean isLastData = false;
		        	while (!waveQueue.isEmpty() && !vadStopDetected) {
		        		byte[] queueData = waveQueue.poll();
		        		// The chunk is flagged as last only when the end was already signalled and
		        		// this poll emptied the queue, so procVoice sends the closing post
		        		// together with it.
		        		if (endQueue && waveQueue.isEmpty()) {
		        			isLastData = true;
		        		}
		        		procVoice(queueData, 0, queueData.length, isLastData);
		        	}
		        	if ((waveQueue.isEmpty() && endQueue) || vadStopDetected) {
		        		// If the end was signalled after the queue had already been drained, no
		        		// closing post has gone out yet, so a null call sends the buffered data
		        		// with z=1.
		        		if (!isLastData && !vadStopDetected) {
		        			procVoice(null, 0, 0, true);
		        		}
		        		break;
		        	}
		        	try {
		        		Thread.sleep(20);
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			releaseEncoder();
	        
			isWorking = false;
	    }
	};
	public boolean isWorking() {
		return isWorking;
	}
	/**
	 * Returns false without doing anything while a session runs. sessionCookie is not reset here,
	 * so it carries over into the next session.
	 */
	public boolean start() {
		boolean work = false;
		if (!isWorking) {
			waveQueue.clear();
			endQueue = false;
			recoResult = "";
			isWorking = true;
			work = true;
			workerThread = new Thread(runnable);
			workerThread.start();
		}
		return work;
	}
	/**
	 * Copies the slice so the caller can reuse its buffer, and ignores the call when no session is
	 * running. Negative offset and length are clamped to 0, and System.arraycopy throws if the
	 * slice runs past the array.
	 */
	public void inputVoice(byte[] voiceData, int offset, int length, boolean isEnd) {
		if (isWorking) {
			if (offset < 0 ) {
				offset = 0;
			}
			if (length < 0) {
				length = 0;
			}
			byte[] queueData = new byte[length];
			System.arraycopy(voiceData, offset, queueData, 0, length);
			waveQueue.add(queueData);
			
			if (isEnd) {
				endQueue = true;
			}
		}
	}
	
	/**
	 * Does not interrupt the worker; it finishes the queued data and then sends the final post.
	 */
	public void stop() {
		if (isWorking) {
			endQueue = true;
		}		
	}
	
	public String getResult() {
		return recoResult;
	}
	
	private String sessionCookie = "";
	private void procVoice(byte[] data, int offset, int count, boolean isLast) throws IOException {
		
		if (isWorking) {
			if (offset < 0) {
				offset = 0;
			}
			if (count < 0) {
				count = 0;
			}

			if (data != null) {
				int dataLen = 0;			
		        // Clips the count to what remains after offset; for example, a length of 1000,
		        // offset 200 and count 1000 gives dataLen 800.
		        if (offset + count > data.length) {
		            dataLen = data.length - offset;                	
		        } else {
		        	dataLen = count;
		        }
		        
	            while (offset < data.length && dataLen > 0) {
                	waveFrameBuffer[waveBufPos] = data[offset];
                	++offset;--dataLen;
	            	
                	++waveBufPos;		
                	if (waveBufPos >= waveFrameBuffer.length) {
                		// a full frame is ready: encode it into the outgoing package
                		if (speechCodec.equals(SPEECHCODEC_OPUS)) {
        					short[] shortBuf = byteArray2ShortArray(waveFrameBuffer, 0, waveFrameBuffer.length);
        					// The frame becomes 320 samples, and each encoded frame is written
        					// after a single byte that holds its length.
        					int encodeLen = ztCodec.encode(encoder, shortBuf, 0, encodeFrameBuffer);
                			encodeBuffer.put((byte)encodeLen);
                			encodeBuffer.put(encodeFrameBuffer, 0, encodeLen);
                		} else if (speechCodec.equals(SPEECHCODEC_PCM8)) {
                			encodeBuffer.put(waveFrameBuffer);
                		}
                		
                		waveBufPos = 0;
                		
                		// With PCM8 and a threshold of 10000, 15 frames fill 9600 bytes, and the
                		// 16th takes the buffer to 10240, so 10240 bytes are posted; the
                		// 10640-byte buffer holds them.
                		if (encodeBuffer.position() >= postPackageLength) {
                			postVoiceData(encodeBuffer.array(), 0, encodeBuffer.position(), false);
                			encodeBuffer.rewind();
                		}
                	}
                }
	            if (isLast) {
        			// Posts even when the buffer is empty, which sends a z=1 request with no body.
        			postVoiceData(encodeBuffer.array(), 0, encodeBuffer.position(), true);
	            }
			} else {
				if (isLast) {
					postVoiceData(encodeBuffer.array(), 0, encodeBuffer.position(), true);
            	}
			}
		} 
	}
	
	protected void postVoiceData(byte[] data, int offset, int count, boolean isEnd) 
			throws IOException { 
		Date beginTime = new Date();
		
		// Each call makes one blocking POST on the worker thread. The URL carries the settings
		// fixed at start.
		String asrAddr = "http://" + serverAddr + serverPath + asrParams + "&t=" + serviceType + "&sc=" + speechCodec + "&i=" + language;
		System.out.println(asrAddr);
		if (asrModel != null && asrModel.length() > 0) {
			asrAddr += "&m=" + asrModel;
		}

		if (isEnd) {
			asrAddr += "&z=1";
		}
		URL url = new URL(asrAddr);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = null;
        	
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // The body length is fixed at count, and the body is written only when data is
            // non-null and count is positive.
            conn.setFixedLengthStreamingMode(count);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Length", String.valueOf(count));
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setUseCaches(false);
            
            if (sessionCookie.length() > 0) {
            	conn.setRequestProperty("Cookie", sessionCookie);
            }
            conn.connect();
                 
            if (data != null && count > 0) {
	            conn.getOutputStream().write(data, offset, count);
	            conn.getOutputStream().flush();
            }
	         
            
            int nResponse = conn.getResponseCode();
            if (nResponse == HttpURLConnection.HTTP_OK) {
            	String cookie = "";
            	// Walks the header fields from index 1 until a key is null, keeping the part of
            	// the Set-Cookie value before the first semicolon.
            	for(int i=1 ;; i++){
    				String key = conn.getHeaderFieldKey(i);
    				if(key == null)
    					break;
    				else{
    					if(key.equalsIgnoreCase("set-cookie")){
    						cookie = conn.getHeaderField(key);
    						int cookieEnd = cookie.indexOf(";");
    						if (cookieEnd >= 0) {
    							cookie = cookie.substring(0, cookieEnd);
    						}
    					} else if (key.equalsIgnoreCase("s2s_service_version")) {
    					}
    				}
    			}
            	// keep the session cookie only if it looks valid
            	if (cookie.length() > 10) {
            		sessionCookie = cookie;
            	}
            	            	
                is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                    is, "utf-8"));
                String line;
                // The first line of each reply is appended with no separator, and later lines
                // follow a newline; for example, replies "ab" and then "c\nd" give "abc\nd".
                boolean isFirst = true;
                try {
	                while ((line = br.readLine()) != null) {
	                	if (isFirst) {
	                		isFirst = false;
	                	} else {
	                		recoResult += "\n";
	                	}
	                	recoResult += line;
	                }
                } finally {
                	br.close();                		
                }
            } else {
            	// Clears the cookie and throws, which ends the worker loop.
            	sessionCookie = "";
                throw new IOException("HTTP error: " + nResponse);

            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } finally {                       
                }
                is = null;
            }
            
        	conn.disconnect();
        }
        Date endTime = new Date();
        // Time in milliseconds for the last successful request, covering both connect and read; it
        // is not updated when an exception is thrown.
        lastReqTime = endTime.getTime() - beginTime.getTime();
	}
	
	public long lastReqTime;
	private Thread workerThread;
	
	// converts little-endian 16-bit PCM bytes to samples
	protected short[] byteArray2ShortArray(byte[] byteData, int offset, int count)
	{
	    // Bytes 0x34, 0x12 give 52 + 18 * 256 = 4660 (0x1234). The high byte keeps its sign, so
	    // 0x00, 0xFF gives -256, and an odd final byte is ignored.
	    short[] shortData = new short[count / 2];
	
	    int shortIdx = 0;
	            
	    while (offset + 1 < byteData.length && count > 1)
	    {
	        shortData[shortIdx] = (short)((byteData[offset] & 0xFF) + (short)byteData[offset + 1] * 256);
	        offset += 2;
	        count -= 2;
	        ++shortIdx;
	    }
	
	    return shortData;
	}
	protected void releaseEncoder() {	
		// Zeroing the handle means a second call, from the worker or finalize, does nothing.
		if (encoder != 0) {
			ztCodec.destroyEncoder(encoder);
			encoder = 0;
		}
	}

	public void recoFile(String fileName) throws IOException {
		// Does nothing while a session runs. A 16000-byte chunk is 8000 samples, which is 0.5 s at
		// the 16 kHz rate noted for FRAME_LENGTH.
		if (!isWorking) {
			int hdrLen = 0;
			if (fileName.endsWith(".wav")) {
				// skip the WAV header
				hdrLen = 44;
			} else if (fileName.endsWith(".pcm")) {
				hdrLen = 0;
			} else {
				throw new IOException("Not supported file type: " + fileName);
			}
			
			FileInputStream fis = new FileInputStream(fileName);
			if (fis != null) {
				start();
				
				byte[] buffer = new byte[16000];
				int len = 0;
				if (hdrLen > 0) {
					// The 44-byte header is skipped with a single read.
					fis.read(buffer, 0, hdrLen);
				}							
				// Loops only while each read fills the buffer. A 40000-byte file sends 16000 twice
				// and then 8000 with isEnd; for an exact multiple, the final read returns -1 and
				// stop() marks the end.
				while ((len = fis.read(buffer)) >= buffer.length) {
					inputVoice(buffer, 0, buffer.length, false);
				}              
			    if (len > 0) {
					inputVoice(buffer, 0, len, true);
			    } else {
			    	stop();
			    }
			    
			    // Polls every 100 ms so that the method returns only after the worker has handled
			    // the final reply.
			    while (workerThread.isAlive()) {
					try {
						Thread.sleep(100);
			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
				}
				
				stop();
				fis.close();
			}
		}
	}
	
	
	public static void main(String[] args) throws IOException {
		// Recognises decode.pcm from the working directory as Mandarin and prints the result.
		ZTSpeechRecognizer zt = new ZTSpeechRecognizer();
		zt.setLanguage(ZTSpeechRecognizer.LANGUAGE_MANDARIN);
		String filename = "decode.pcm";
		
		zt.recoFile(filename);
		
		System.out.println(zt.getResult() + "sssssss");
	}
}
