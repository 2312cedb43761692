/*
 * Runs a voice-capture dialog that records 16 kHz 16-bit mono microphone audio on a background
 * thread, streams it to a ZTSpeechRecognizer and hands the outcome back to the caller through
 * setResult before finishing. The recording thread appends each read to the shared allWaveData
 * buffer and posts RECORDING and VOICE messages. On the main thread, mainHandler forwards the
 * bytes between recoWaveSize and waveDataSize to the recognizer and updates the level image.
 * Cancel, Done, the 60-second limit, a read error, a recognizer error or destruction end recording
 * through stopVoice or stopVoiceNoResult. Both clear isRecording and join the thread before
 * releasing the AudioRecord. The ZR_STOP and ZR_ERROR cases put a "result" extra in the returned
 * Intent and finish.
 */
package com.synolix.lfy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.lfy.LfyApplication;
import com.synolix.lfy.R;
import com.synolix.lfy.utils.TTSPlayer;
import com.elritra.asrcloud.ZTSpeechRecognizer;

import java.io.File;

public class VoiceDialogActivity extends BaseActivity implements View.OnClickListener {
	private String toChatUsername;
	private static final String TAG = VoiceDialogActivity.class.getSimpleName();
	private Drawable[] micImages;
	private TextView mTvText, mTvCancel, mTvEndSpeak;
	private int audioSource = MediaRecorder.AudioSource.MIC;// 音频源：麦克风
	private static int sampleRateInHz = 16000;// 采样率
	private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 单声道
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 量化位数

	private int recBufSizeInBytes = 0;// 录音最小buffer大小

	/**
	 * Written on the main thread and checked by the recording loop on each pass, so clearing it
	 * ends the loop once the current read returns. Being static, it is shared by every instance of
	 * the activity.
	 */
	private static volatile boolean isRecording = false;// true表示正在录音

	private RelativeLayout mRlCancel;
	private RelativeLayout mRlSubmit;

	private ImageView mTranslateRecordingVoiceImg;
	private String from;
	private Long date;
	public static final int VOICE = 333;
	private static final int RECORDING = 1;
	private static final int STOPREC = 2;
	private static final int PLAYING = 3;
	private static final int STOPPLAY = 4;
	private String transferType; // "ench" selects English recognition and English texts
	
	String url;
	AudioTrack audioTrack;
	private Thread audioRecordThread;
	private AudioRecord audioRecord;

	public static final String Basic_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "longfanyi/voice/";
	// 录音目录，在应用数据目录（设备上即 /data/data/com.synolix.lfy）之下
	public static final String Basic_PATH_data = "/longfanyi/voice/";

	private static int waveFrameMs = 10;
	/**
	 * 16000 * 2 * 10 / 1000 = 320 bytes, which is 10 ms of 16-bit mono; startRecord uses it only
	 * as a lower bound for the AudioRecord buffer size.
	 */
	private static int waveFrameSize = sampleRateInHz * 2 * waveFrameMs / 1000;

	private int recoWaveSize; // bytes already passed to the recognizer
	private static int maxWaveSec = 60;
	private static byte[] allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
	/**
	 * Count of filled bytes in allWaveData; each new recording thread resets it to 0, and only
	 * that thread advances it.
	 */
	private static int waveDataSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_voice);
		initView();
		setListener();

	}

	@Override
	protected void onDestroy() {
		// Left without cancel or done (e.g. with the back button): the recording ends here.
		if (audioRecordThread != null) {
			stopVoiceNoResult();
		}
		super.onDestroy();
	}

	private void initView() {
		// Fourteen level images, indices 0 to 13, matching the clamped value the recording thread
		// sends in VOICE messages; the repeats make quiet input show voice_00 and loud input
		// voice_05.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.voice_00),
				getResources().getDrawable(R.drawable.voice_00),
				getResources().getDrawable(R.drawable.voice_00),
				getResources().getDrawable(R.drawable.voice_00),
				getResources().getDrawable(R.drawable.voice_01),
				getResources().getDrawable(R.drawable.voice_02),
				getResources().getDrawable(R.drawable.voice_03),
				getResources().getDrawable(R.drawable.voice_04),
				getResources().getDrawable(R.drawable.voice_05),
				getResources().getDrawable(R.drawable.voice_05),
				getResources().getDrawable(R.drawable.voice_05),
				getResources().getDrawable(R.drawable.voice_05),
				getResources().getDrawable(R.drawable.voice_05),
				getResources().getDrawable(R.drawable.voice_05)



		};
		mRlCancel = (RelativeLayout) findViewById(R.id.rl_translate_recording_voice_cancel);
		mRlSubmit = (RelativeLayout) findViewById(R.id.rl_translate_recording_voice_submit);
		mTranslateRecordingVoiceImg = (ImageView) findViewById(R.id.translate_recording_voice_img);
		mTvText = (TextView) findViewById(R.id.tv_translate_recording_hint);
		mTvCancel = (TextView)findViewById(R.id.tv_dialog_cancel);
		mTvEndSpeak = (TextView)findViewById(R.id.tv_dialog_end_speak);
		// Each read in AudioRecordThread asks for exactly this many bytes.
		recBufSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);// 计算最小缓冲区
		transferType = getIntent().getStringExtra("transferType");
		date = getIntent().getLongExtra("date", System.currentTimeMillis());
		Log.i(TAG, System.currentTimeMillis() + "");
		from = getIntent().getStringExtra("from");
		toChatUsername = getIntent().getStringExtra("toChatUsername");
		// Per-user directory under the app's data directory, created below if it does not exist
		// yet.
		String path = getApplicationInfo().dataDir + Basic_PATH_data + LfyApplication.getInstance().getUserName()
				+ "/";

		// 创建目录
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		url = path + System.currentTimeMillis() + ".opu";
		
		// Any value other than "ench" keeps Mandarin recognition and the layout's own texts; the
		// language is set here, before startVoice starts the recognizer.
		if(transferType.equals("ench")){
			ztRecognizer.setLanguage(ZTSpeechRecognizer.LANGUAGE_ENGLISH);
			mTvText.setText("Please aim at the microphone to speak");
			mTvCancel.setText("Cancel");
			mTvEndSpeak.setText("Done");
		}else{
			ztRecognizer.setLanguage(ZTSpeechRecognizer.LANGUAGE_MANDARIN);
		}
		startVoice();
	}

	private void setListener() {
		mRlCancel.setOnClickListener(this);
		mRlSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_translate_recording_voice_cancel:
			if(transferType.equals("ench")){
				mTvText.setText("processing...");
			}else{
				mTvText.setText("正在处理，请稍候...");
			}
			// Cancel ends recording and stops the recognizer through stopNoResult instead of stop.
			stopVoiceNoResult();
			break;
		case R.id.rl_translate_recording_voice_submit:
			if(transferType.equals("ench")){
				mTvText.setText("processing...");
			}else{
				mTvText.setText("正在处理，请稍候...");
			}
			stopVoice();
			
			break;
		default:
			break;
		}
	}
    

	/**
	 * The recognizer is started before the microphone, so RECORDING messages from the new thread
	 * find it ready to take input.
	 */
	public void startVoice() {
		ztRecognizer.start();
		startRecord();
	}

	/**
	 * Clears isRecording first so the loop exits, then joins the thread so no read is running when
	 * the AudioRecord is stopped and released. RECORDING messages still queued after this see
	 * isRecording false and do nothing, which is why the remainder is handed over here.
	 */
	public void stopVoice() {
		isRecording = false;
		if (audioRecordThread != null) {
			try {
				audioRecordThread.join();
				audioRecordThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			// The audio not yet handed over by a RECORDING message goes to the recognizer before it stops.
			if (waveDataSize > recoWaveSize && ztRecognizer.isWorking()) {
				ztRecognizer.inputVoice(allWaveData, recoWaveSize, waveDataSize - recoWaveSize, false);
			}
		}
		ztRecognizer.stop();

		recoWaveSize = 0;
	}
	/**
	 * Same shutdown as stopVoice, but without handing over the unsent audio, and the recognizer is
	 * stopped with stopNoResult.
	 */
	public void stopVoiceNoResult() {
		isRecording = false;
		if (audioRecordThread != null) {
			try {
				audioRecordThread.join();
				audioRecordThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		ztRecognizer.stopNoResult();

		recoWaveSize = 0;
	}

	/**
	 * mainHandler is declared before ztRecognizer because field initializers run in order, so the
	 * recognizer is built with a non-null handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// zr
			case ZTSpeechRecognizer.ZR_START:
				Log.d("zr", "ZTSpeechRecognizer.ZR_START");
				break;
			case RECORDING:
				if (isRecording) {
					// Only bytes appended since the last message are sent. For example,
					// waveDataSize 6400 and recoWaveSize 5120 give a 1280-byte package from offset
					// 5120. recoWaveSize advances even when the recognizer is not working, so
					// those bytes are skipped, not sent later.
					int packageSize = waveDataSize - recoWaveSize;
					if (packageSize > 0) {
						if (ztRecognizer.isWorking()) {
							// 输入音频数据
							ztRecognizer.inputVoice(allWaveData, recoWaveSize,
									packageSize, false);
						}
						recoWaveSize += packageSize;
					}
				}
				break;
			// Posted when the recording thread leaves its loop at 60 s or on a read error.
			// RECORDING messages queued before it are handled first, because the handler runs
			// messages in order.
			case STOPREC:
				stopVoice();
				break;
			case ZTSpeechRecognizer.ZR_RESULT:// 识别结果
				Log.d("zr", "ZTSpeechRecognizer.ZR_RESULT = " + msg.obj);
				if (msg.arg1 == 0) {
					// 识别中间结果
				}
				break;
			case ZTSpeechRecognizer.ZR_STOP:// 识别成功后的结果
				String recoResult = (String) msg.obj;
				Log.d("zr", "ZTSpeechRecognizer.ZR_STOP = " + recoResult);
				// An empty result and the "ZR_STOP_NULL" marker each return a fixed marker string
				// under "result", with no url or fileName.
				if ("".equals(recoResult)) {
					Intent intent = new Intent();
					intent.putExtra("result","ZTSpeechRecognizer.No_RESULT");
					setResult(RESULT_OK, intent);
					finish();
				}else if("ZR_STOP_NULL".equals(recoResult)){
					Intent intent = new Intent();
					intent.putExtra("result","ZTSpeechRecognizer.ZR_STOP_NULL");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// The voice file path comes from the message bundle under "Basic_PATH"; its
					// last "/" segment is the file name, e.g. "/x/voice/user/123.opu" gives
					// "123.opu".
					String voiceFilePath = msg.getData().getString("Basic_PATH");
					String[] pathSegments = voiceFilePath.split("/");
					String fileName = pathSegments[pathSegments.length-1];
					Intent intent = new Intent();
					intent.putExtra("result",recoResult);
					intent.putExtra("url", voiceFilePath);
					intent.putExtra("fileName", fileName);
					
					Log.i(TAG, "Basic_PATH:"+voiceFilePath+"fileName"+fileName);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case ZTSpeechRecognizer.ZR_ERROR:// 识别异常
				Log.d("zr", "ZTSpeechRecognizer.ZR_ERROR");
				// On a recognizer error, recording is stopped and the caller gets the error marker
				// string as its result.
				stopVoice();
				Intent intent = new Intent();
				intent.putExtra("result","ZTSpeechRecognizer.ZR_ERROR");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case ZTSpeechRecognizer.ZR_HTTPRETRY:
				Log.d("zr", "ZTSpeechRecognizer.ZR_HTTPRETRY");
				break;
			case VOICE:// 语音波形
				// arg1 is 0 to 13, which always falls inside the fourteen entries of micImages.
				mTranslateRecordingVoiceImg.setImageDrawable(micImages[msg.arg1]);
				break;
			
			default:
				break;
			}

		}
	};

	/**
	 * zr
	 */
	private ZTSpeechRecognizer ztRecognizer = new ZTSpeechRecognizer(mainHandler);

	/**
	 * Stops TTS playback before opening the microphone. isRecording is set before the thread
	 * starts, so its first loop check passes.
	 */
	private void startRecord() {
		TTSPlayer.getInstance().stop();
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat,
				Math.max(recBufSizeInBytes, waveFrameSize));
		audioRecord.startRecording();
		// 让录制状态为true
		isRecording = true;
		// 启动录音线程
		audioRecordThread = new Thread(new AudioRecordThread());
		audioRecordThread.start();
	}

	private class AudioRecordThread implements Runnable {
		@Override
		public void run() {

			// Resetting waveDataSize here makes each recording fill allWaveData from offset 0.
			byte[] waveData = new byte[recBufSizeInBytes];
			waveDataSize = 0;
			int packageSize;
			while (isRecording) {
				 int volume; //volume calculation
				packageSize = audioRecord.read(waveData, 0, recBufSizeInBytes);
                
                // Sums absolute byte values over the whole buffer and scales the sum to a level of
                // 0 to 13. For example, 1280 bytes averaging 50 give 64000 * 13 / 128000 = 6. No
                // VOICE message is sent when the read returned nothing or an error.
                volume = 0;
				 for (int i = 0; i < waveData.length;i++) {
                     volume += Math.abs(waveData[i]);
				 }
				 if(packageSize > 0){
					 Message msg = mainHandler.obtainMessage(VOICE);
					 int vol = (volume*13)/(packageSize*100);
					 if(vol>13){
						 vol = 13;
					 }
					 msg.arg1 = vol;  // index into micImages (0..13)
					 mainHandler.sendMessage(msg);
				 }
				
				// A -3 result skips this pass without appending anything; the loop checks
				// isRecording again before the next read.
				if (packageSize == AudioRecord.ERROR_INVALID_OPERATION) {
					// 判断当是-3时，重试录音
					continue;
				}
				
				// allWaveData holds 16000 * 2 * 60 = 1,920,000 bytes, which is 60 s of 16-bit
				// mono. The loop stops before a read would overflow it, and on any other read error.
				// Main-thread stopVoice then joins this thread, which has already left the loop.
				if (packageSize < 0 || waveDataSize + packageSize > allWaveData.length) {// 说话超过60s或录音出错，结束录音
					Message msg = mainHandler.obtainMessage(STOPREC);
					mainHandler.sendMessage(msg);
					break;
				}
				// Appends this read at waveDataSize; the RECORDING message that follows tells the
				// handler there are new bytes to forward.
				synchronized (VoiceDialogActivity.this) {
					System.arraycopy(waveData, 0, allWaveData, waveDataSize,
							packageSize);
					waveDataSize += packageSize;
				}
				Message msg = mainHandler.obtainMessage(RECORDING);
				mainHandler.sendMessage(msg);
			}
		}

	}

}
