package com.elritra.asrcloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.synolix.lfy.LfyApplication;
import com.ztspeech.ztcodec.ZtCodec2;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZTSpeechRecognizer {
	// Message Type in mainHandler callback
	public static final int ZR_RESULT = 100;
	public static final int ZR_STOP = 101;
	public static final int ZR_ERROR = 102;
	public static final int ZR_NLPRESULT = 108;
	public static final int ZR_HTTPRETRY = 109;
	public static final int ZR_START = 110;
	public static final int VOC_DATA = 106;
	// service types
	public static final String SERVICETYPE_SPEECHRECO = "sr";
	public static final String SERVICETYPE_SPEECHNLP = "s2an";
	public static final String SERVICETYPE_SPEECHTRANS = "s2t";
	public static final String SERVICETYPE_SPEECHASYNCNLP = "s2hn";
	private static final String SERVICETYPE_GETASYNCNLP = "ghn";
	public static final String SERVICETYPE_SPEAKERRECO = "spid";
	// speech coding types
	public static final String SPEECHCODEC_PCM8 = "pc8";
	public static final String SPEECHCODEC_OPUS = "opu";
	public static final String SPEECHCODEC_PCM = "pcm";
	// speech recognition languages
	public static final String LANGUAGE_MANDARIN = "ch";
	public static final String LANGUAGE_ENGLISH = "en";
	// return results modes
	public static final String RESULTRET_ALL = "0";
	public static final String RESULTRET_CONTINUOUS = "1";
	public static final String RESULTRET_CONTINUOUS_TEMP = "2";
	// translation language pairs
	public final String LANGUAGE_CH_EN = "chen";
	public final String LANGUAGE_EN_CH = "ench";
	// ASR cloud server address
	private String serverAddr;
	// [optional] server install path default: /speechtrans/servlet?
	private String server;
	// [optional] ASR authenticate params
	private String asrParams;
	// [optional] default: ""
	private String asrModel;
	// max HTTP retry count, should be >= 0
	private int maxHttpRetry;
	// recorded voice output file
	private File outputFile;
	// recorded voice output stream
	private FileOutputStream outstream;
	// session cookie for http connection: JSESSIONID=00000000-00000000
	private String sessionCookie;
	// [optional] HTTP connect timeout (ms) default:5000
	private int httpConnectTimeout;
	// [optional] HTTP read timeout (ms) default:10000
	private int httpReadTimeout;
	// result return mode: RESULTRET_*
	private String resultRetMode;
	// service type
	private String serviceType;
	// speech codec
	private String speechCodec;

	// speech recognition language
	private String language;
	// voice data encode buffer
	private ByteBuffer encodeBuffer;
	// one frame wave data buffer
	private final int FRAME_LENGTH = 640;
	// one frame wave data buffer (16bit little endian)
	private byte[] waveFrameBuffer = new byte[FRAME_LENGTH];
	// one frame opus data buffer
	private byte[] encodeFrameBuffer = new byte[256];
	// wave read position
	private int waveBufPos;
	// post package size
	private int postPackageLength = 1000;
	// wave data input queue
	private ConcurrentLinkedQueue<byte[]> waveQueue = new ConcurrentLinkedQueue<byte[]>();
	// input queue end flag
	private boolean endQueue;
	// running?
	private boolean isWorking;
	// ZtCodec2 object
	private ZtCodec2 ztCodec = new ZtCodec2();
	// encoder instance
	private long encoder = 0;
	// Handler
	private Handler mainHandler;
	// use async NLP
	private boolean isAsyncNlp = false;
	// post queue IO error
	private IOException postQueueError = null;
	// result
	private String recoResult = "";
	// return result on stop?
	boolean isResult = true;
	// 语音文件路径
	public String voiceFilePath = LfyApplication.getInstance().getApplicationInfo().dataDir + "/longfanyi/voice/"
			+ LfyApplication.getInstance().getUserName()
			+ "/"
			+ LfyApplication.getInstance().getUserName()
			+ System.currentTimeMillis()
			+ ".opu";

	// lastReq time
	public long lastReqTime;

	/**
	 * Constructor
	 * 
	 * @param handler
	 */
	public ZTSpeechRecognizer(Handler handler) {
		// default server address
		serverAddr = "203.0.113.10:8080";
		server = "/speechtrans/servlet?";
		asrParams = "cs=CUSTOMER_CODE&un=USER_NAME";
		asrModel = "";
		// default max HTTP retry count
		maxHttpRetry = 3;
		// session cookie
		sessionCookie = "";
		httpConnectTimeout = 5000;
		httpReadTimeout = 10000;
		outputFile = new File(voiceFilePath);
		outstream = null;
		// main thread handler
		mainHandler = handler;
		// set to default
		setServerAddr(serverAddr);
		setServer(server);
		setServiceType(SERVICETYPE_SPEECHRECO);
		setSpeechCodec(SPEECHCODEC_OPUS);
		setResultRetMode(RESULTRET_ALL);
	}

	@Override
	protected void finalize() throws Throwable {
		releaseEncoder();
		super.finalize();
	}

	/**
	 * Set server address, format host:port
	 * 
	 * @param serverAddr
	 */
	public void setServerAddr(String serverAddr) {
		if (!isWorking) {
			this.serverAddr = serverAddr;
		}
	}

	/**
	 * Set server install path, format start with '/' end with '?'
	 * 
	 * @param server
	 */
	public void setServer(String server) {
		if (!isWorking) {
			this.server = server;
		}
	}

	/**
	 * Set max HTTP retry count
	 * 
	 * @param maxRetry
	 *            max retry count, should be >= 0
	 */
	public void setMaxHttpRetry(int maxRetry) {
		maxHttpRetry = maxRetry;
	}

	/**
	 * Set model
	 * 
	 * @param model
	 *            model
	 */
	public void setModel(String model) {
		if (!isWorking) {
			asrModel = model;
		}
	}

	/**
	 * Get service type
	 * 
	 * @return serviceType
	 * 
	 */
	public String getServiceType() {
		return serviceType;
	}

	/**
	 * Set service type
	 * 
	 * @param svcType
	 *            svcType
	 * 
	 */
	public void setServiceType(String svcType) {
		if (!isWorking) {
			serviceType = svcType;
			if (svcType.equals(SERVICETYPE_SPEECHASYNCNLP)) {
				isAsyncNlp = true;
			} else {
				isAsyncNlp = false;
			}
		}
	}

	/**
	 * Set post package size
	 * 
	 * @param packageSize
	 *            package size in byte
	 */
	public void setPostPackageSize(int packageSize) {
		if (!isWorking) {
			postPackageLength = packageSize;
			// create encodeBuffer
			setSpeechCodec(speechCodec);
		}
	}

	/**
	 * Set speech coding type
	 * 
	 * @param codec
	 *            speech coding type: SPEECHCODEC_*
	 */
	public void setSpeechCodec(String codec) {
		if (!isWorking) {
			if (codec.equals(SPEECHCODEC_OPUS)) {
				speechCodec = codec;
				// create encodeBuffer
				encodeBuffer = ByteBuffer.allocate(postPackageLength + 256);
			} else if (codec.equals(SPEECHCODEC_PCM8)) {
				speechCodec = codec;
				// create encodeBuffer (room for one more whole frame)
				encodeBuffer = ByteBuffer.allocate(postPackageLength + FRAME_LENGTH);
			}
		}
	}

	/**
	 * Set speech language
	 * 
	 * @param lang
	 *            language: LANGUAGE_*
	 */
	public void setLanguage(String lang) {
		if (!isWorking) {
			language = lang;
		}
	}

	/**
	 * Set speech params
	 * 
	 * @param param
	 *            authenticate params
	 */
	public void setAsrParams(String param) {
		if (!isWorking) {
			asrParams = param;
		}
	}

	/**
	 * Set result return mode
	 * 
	 * @param mode
	 *            return mode: RESULTRET_*
	 */
	public void setResultRetMode(String mode) {
		if (!isWorking) {
			resultRetMode = mode;
		}
	}

	/**
	 * Set http connect timeout
	 * 
	 * @param httpConnectTimeout
	 *            in ms
	 */
	public void setHttpConnectTimeout(int httpConnectTimeout) {
		this.httpConnectTimeout = httpConnectTimeout;
	}

	/**
	 * Set http read timeout
	 * 
	 * @param httpReadTimeout
	 *            in ms
	 */
	public void setHttpReadTimeout(int httpReadTimeout) {
		this.httpReadTimeout = httpReadTimeout;
	}

	/**
	 * is recognizer working?
	 * 
	 * @return true - is working
	 */
	public boolean isWorking() {
		return isWorking;
	}

	/**
	 * Start recognizer
	 * 
	 * @return true - successful start a recognizer task
	 */
	public boolean start() {
		boolean started = false;
		if (!isWorking) {
			waveQueue.clear();
			endQueue = false;
			recoResult = "";
			isResult = true;
			isWorking = true;
			sessionCookie = "";
			// each session records to its own file
			voiceFilePath = LfyApplication.getInstance().getApplicationInfo().dataDir + "/longfanyi/voice/"
					+ LfyApplication.getInstance().getUserName()
					+ "/"
					+ LfyApplication.getInstance().getUserName()
					+ System.currentTimeMillis()
					+ ".opu";
			outputFile = new File(voiceFilePath);
			// start process voice task
			new Thread(procVoiceRun).start();
			// send start message to main thread
			Message msg = mainHandler.obtainMessage(ZR_START);
			mainHandler.sendMessage(msg);
			started = true;
		}
		return started;
	}

	/**
	 * Queue voice data for the running recognition task
	 * 
	 * @param voiceData
	 *            raw wave audio data, 16bit LittleEndian byte array
	 * @param offset
	 *            start data offset
	 * @param length
	 *            data length
	 * @param isEnd
	 *            is end of speech data
	 */
	public void inputVoice(byte[] voiceData, int offset, int length,
			boolean isEnd) {
		if (isWorking) {
			if (offset < 0) {
				offset = 0;
			}
			if (length < 0) {
				length = 0;
			}
			if (voiceData != null && length > 0) {
				byte[] queueData = new byte[length];
				System.arraycopy(voiceData, offset, queueData, 0, length);
				waveQueue.add(queueData);
			}
			if (isEnd) {
				endQueue = true;
			}
		}
	}

	/**
	 * Stop recognizer
	 */
	public void stop() {
		if (isWorking) {
			endQueue = true;
			isResult = true;// 停止辨识
		}
	}

	public void stopNoResult() {
		if (isWorking) {
			endQueue = true;
			isResult = false;// 取消辨识
		}
	}

	public String getResult() {
		return recoResult;
	}

	/**
	 * main process
	 * 
	 * @param voiceData
	 * @param offset
	 * @param length
	 * @param isEnd
	 * @throws IOException
	 */
	private void procVoice(byte[] voiceData, int offset, int length,
			boolean isEnd) throws IOException {
		if (isWorking) {

			if (offset < 0) {
				offset = 0;
			}
			if (length < 0) {
				length = 0;
			}
			if (voiceData != null) {
				if ((offset + length) > voiceData.length) {
					length = voiceData.length - offset;
				}
				while (offset < voiceData.length && length > 0) {
					waveFrameBuffer[waveBufPos++] = voiceData[offset++];
					length--;
					if (waveBufPos >= waveFrameBuffer.length) {
						// frame full: encode it
						if (speechCodec.equals(SPEECHCODEC_OPUS)) {
							// OPUS encoding
							short[] shortBuf = byteArray2ShortArray(
									waveFrameBuffer, 0, waveFrameBuffer.length);
							// do encoding
							int encodeLen = ztCodec.encode(encoder, shortBuf, 0,
									encodeFrameBuffer);
							// put encoded data to buffer
							encodeBuffer.put((byte) encodeLen);
							encodeBuffer.put(encodeFrameBuffer, 0, encodeLen);
						} else if (speechCodec.equals(SPEECHCODEC_PCM8)) {
							encodeBuffer.put(waveFrameBuffer);
						}
						waveBufPos = 0;
						// is encode buffer enough?
						if (encodeBuffer.position() >= postPackageLength) {
							// send to cloud server
							postVoiceDataSelector(encodeBuffer.array(), 0,
									encodeBuffer.position(), false, 0);
							encodeBuffer.rewind();
						}
					}
				}
				if (isEnd) {
					// send to cloud server
					postVoiceDataSelector(encodeBuffer.array(), 0,
							encodeBuffer.position(), true, 0);
				}
			} else {
				if (isEnd) {
					// send to cloud server
					postVoiceDataSelector(encodeBuffer.array(), 0,
							encodeBuffer.position(), true, 0);
				}
			}
		}
	}

	/**
	 * send voice data to main thread, then post it to cloud server
	 * 
	 * @param data
	 *            voice data
	 * @param offset
	 *            start offset
	 * @param count
	 *            data count
	 * @param isEnd
	 *            is end data of a recognition task
	 * @param httpretry
	 *            current HTTP retry count
	 * @throws IOException
	 */
	protected void postVoiceDataSelector(byte[] data, int offset, int count,
			boolean isEnd, int httpretry) throws IOException {

		// 抛送语音
		{
			if (data != null && count > 0) {
				byte[] postData = new byte[count];
				System.arraycopy(data, offset, postData, 0, count);

				Message msg = mainHandler.obtainMessage(VOC_DATA);
				msg.obj = postData;
				msg.arg1 = 0;
				msg.arg2 = count;
				mainHandler.sendMessage(msg);
			}
			postVoiceData(data, offset, count, isEnd, httpretry, false);
		}
	}

	/**
	 * save voice data to file and post it to cloud server
	 * 
	 * @param data
	 *            voice data
	 * @param offset
	 *            start offset
	 * @param count
	 *            data count
	 * @param isEnd
	 *            is end data of a recognition task
	 * @param httpretry
	 *            current HTTP retry count
	 * @param isGetAsyncNlp
	 *            is get async NLP result
	 * @throws IOException
	 */
	protected void postVoiceData(byte[] data, int offset, int count,
			boolean isEnd, int httpretry, boolean isGetAsyncNlp)
			throws IOException {
		HttpURLConnection con = null;
		int retCode = 200;

		// 写入录音文件
		outputFile.createNewFile();// 创建文件

		if (data != null) {
			if (outstream == null) {
				outstream = new FileOutputStream(outputFile, true);// 创建文件输出流
			}
			outstream.write(data, 0, count);
		}

		if (null != outstream && isEnd) {
			outstream.flush();// 保存文件
			outstream.close();// 关闭文件
			outstream = null;
		}
		Date startDate = new Date(); // 开始时间
		String svcType = serviceType;
		if (isGetAsyncNlp) {
			svcType = SERVICETYPE_GETASYNCNLP;
		}
		String asrAddr = "http://" + serverAddr + server + asrParams
				+ "&t=" + svcType + "&sc=" + speechCodec + "&i="
				+ language + "&csr=" + resultRetMode;
		if (asrModel != null && asrModel.length() > 0) {
			asrAddr += "&m=" + asrModel;
		}
		if (isEnd) {
			asrAddr += "&z=1";
		}
		URL url = new URL(asrAddr);
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(httpConnectTimeout);
			con.setReadTimeout(httpReadTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setFixedLengthStreamingMode(count);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("Content-Length", String.valueOf(count));
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setUseCaches(false);
			if (sessionCookie.length() > 0) {
				con.setRequestProperty("Cookie", sessionCookie);
			}
			con.connect();
			if (data != null && count > 0) {
				con.getOutputStream().write(data, offset, count);
				con.getOutputStream().flush();
			}
			retCode = con.getResponseCode();
			if (retCode == HttpURLConnection.HTTP_OK) {
				// read session cookie from response headers
				int i = 1;
				String cookie = "";
				while (true) {
					String key = con.getHeaderFieldKey(i);
					String value = null;
					if (key == null) {
						break;
					} else if (key.equalsIgnoreCase("set-cookie")) {
						value = con.getHeaderField(key);
						int idx = value.indexOf(";");
						cookie = idx >= 0 ? value.substring(0, idx) : value;
					} else if (key.equalsIgnoreCase("s2s_service_version")) {
						// service version header is not used
					}
					i++;
				}
				if (cookie.length() > 10) {
					sessionCookie = cookie;
				}
				InputStream inputStream = con.getInputStream();
				try {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(inputStream, "utf-8"));
					// get results
					boolean isFound = false;
					String result = "";
					try {
						String line = "";
						while ((line = br.readLine()) != null) {
							if (!isFound) {
								isFound = true;
							} else {
								result += "\n";
							}
							result += line;
						}
						recoResult = result;
						if (isFound) {
							int what = ZR_RESULT;
							if (isGetAsyncNlp) {
								what = ZR_NLPRESULT;
							}
							Message msg = mainHandler.obtainMessage(what,
									isEnd ? 1 : 0, 0, recoResult);
							mainHandler.sendMessage(msg);
						}
					} finally {
						br.close();
					}
				} finally {
					inputStream.close();
				}
				retCode = 200;
			}
		} catch (EOFException e) {
			e.printStackTrace();
			// retry
			if (++httpretry > maxHttpRetry) {
				throw e;
			}
			Message msg = mainHandler.obtainMessage(ZR_HTTPRETRY);
			mainHandler.sendMessage(msg);
			postVoiceData(data, offset, count, isEnd, httpretry,
					isGetAsyncNlp);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			if (++httpretry > maxHttpRetry || isEnd) {
				throw e;
			}
			Message msg = mainHandler.obtainMessage(ZR_HTTPRETRY);
			mainHandler.sendMessage(msg);
			postVoiceData(data, offset, count, isEnd, httpretry,
					isGetAsyncNlp);
			return;
		} catch (Exception e) {
			retCode = 1;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		if (retCode != HttpURLConnection.HTTP_OK) {
			sessionCookie = "";
			throw new IOException("HTTP retcode error: " + retCode);
		}

		Date endDate = new Date(); // 结束时间
		lastReqTime = endDate.getTime() - startDate.getTime();
	}

	/**
	 * convert byte array to short array (Little Endian)
	 * 
	 * @param byteData
	 * @param offset
	 * @param count
	 * @return short array
	 */
	protected short[] byteArray2ShortArray(byte[] byteData, int offset,
			int count) {
		short[] shortData = new short[count / 2];
		int shortOffset = 0;
		while (offset + 1 < byteData.length && count > 1) {
			shortData[shortOffset] = (short) (((byteData[offset] & 0xFF) | ((byteData[offset + 1] & 0xFF) << 8)));
			offset += 2;
			count -= 2;
			shortOffset++;
		}
		return shortData;
	}

	/**
	 * release OPUS encoder
	 */
	protected void releaseEncoder() {
		if (encoder != 0) {
			ztCodec.destroyEncoder(encoder);
			encoder = 0;
		}
	}

	/**
	 * main process thread
	 */
	private Runnable procVoiceRun = new Runnable() {

		public void run() {
			encoder = ztCodec.createEncoder();
			waveBufPos = 0;
			encodeBuffer.rewind();
			postQueueError = null;

			try {
				int cnt = 0;
				byte[] voiceData;
				boolean isLast = false;
				// 队列主循环
				while (true) {
					if (!waveQueue.isEmpty()) {
						voiceData = waveQueue.poll();
						// check end flag
						if (endQueue && waveQueue.isEmpty()) {
							isLast = true;
						}
						// main process call
						procVoice(voiceData, 0, voiceData.length, isLast);
						cnt++;
						if (!endQueue) {
							continue;
						}
					}
					if (waveQueue.isEmpty() && endQueue) {
						// cloud recognition task end
						if (!isLast && cnt > 0) {
							// main process call
							procVoice(null, 0, 0, true);
						}
						// check error
						if (postQueueError != null) {
							throw postQueueError;
						}
						if (isAsyncNlp) {
							postVoiceData(null, 0, 0, false, 0, true);
						}
						break;
					} else if (postQueueError != null) {
						throw postQueueError;
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						// keep polling the queue
					}
					isLast = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				// send error message to main thread
				Message msg = mainHandler.obtainMessage(ZR_ERROR);
				msg.obj = e.getMessage();
				mainHandler.sendMessage(msg);
			} finally {
				if (outstream != null) {
					try {
						outstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					outstream = null;
				}
				if (isResult) {
					// send stop message to main thread
					Message msg = mainHandler.obtainMessage(ZR_STOP);
					Bundle data = new Bundle();
					data.putString("recoResult", recoResult);
					data.putString("Basic_PATH", voiceFilePath);
					msg.obj = recoResult;
					msg.setData(data);
					mainHandler.sendMessage(msg);
					releaseEncoder();
					isWorking = false;
				} else {
					// send stop message to main thread
					Message msg = mainHandler.obtainMessage(ZR_STOP);
					msg.obj = "ZR_STOP_NULL";
					mainHandler.sendMessage(msg);
					releaseEncoder();
					isWorking = false;
				}
			}
		}
	};

	/**
	 * Recognize a file. (wave audio data)supported type: .wav, .pcm
	 * 
	 * @param fileName
	 *            name of file
	 * @throws IOException
	 */
	public void recoFile(String fileName) throws IOException {
		if (!isWorking) {
			int fileheader = 0;
			if (fileName.endsWith(".wav")) {
				fileheader = 44;
			} else if (!fileName.endsWith(".pcm")) {
				throw new IOException("Not supported file type: " + fileName);
			}
			FileInputStream fstream = new FileInputStream(fileName);
			if (fstream != null) {
				start();
				int readlen;
				byte[] data8kb = new byte[8000 * 2];
				if (fileheader > 0) {
					// skip wav file header
					fstream.read(data8kb, 0, fileheader);
				}
				readlen = fstream.read(data8kb);
				while (readlen >= data8kb.length) {
					inputVoice(data8kb, 0, data8kb.length, false);
					readlen = fstream.read(data8kb);
				}
				if (readlen > 0) {
					inputVoice(data8kb, 0, readlen, true);
				}
				stop();
				fstream.close();
			}
		}
	}

}
