/*
 * Singleton that speaks text through ZTSpeechSynthesizer or plays raw audio from a file, buffering
 * everything in one 60-second PCM array. Synthesized audio comes back as ZS_RESULT on mainHandler.
 * The handler copies it into allWaveData and calls playWaveData, which opens an AudioTrack and a
 * writer thread. That thread streams the buffer and posts STOPPLAY when the data runs out, and the
 * handler then calls stop. The volatile isPlaying flag is shared by callers, the handler and the
 * writer thread, and each start path first stops any playback in progress.
 */
package com.synolix.lfy.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easemob.applib.controller.HXSDKHelper;
import com.synolix.lfy.LfyApplication;
import com.elritra.asrcloud.ZTSpeechSynthesizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TTSPlayer {

    Activity activity;
	private ZTSpeechSynthesizer ztSynthesizer;
    private static TTSPlayer mPlayer;
    private File file;

    /**
     * 播放语音
     *
     *
     * 音频文件采样率是指录音设备在单位时间内对模拟音频进行采样（模拟信号数字化）时的采样频率，采样频率越高，
     * 数字化后生成的数字音频保真度就越好，相应的频带也越宽，同时文件数据量也越大。
     * 因此，我们通常所说的32KHz、44.1KHz、 48KHz的采样频率，相对于电话的8KHz、移动通信的11.025KHz和位于两者之间的FM广播来说。
     */
    private int sampleRateInHz = 16000;

    /**
     * 声道配置参数
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack audioTrack;
    // 单声道播放
    private int playChannelConfig = AudioFormat.CHANNEL_OUT_MONO;

    private volatile boolean isPlaying = false;
    private Thread audioTrackThread;
    /**
     * Playback buffer shared by all paths; stop sets it to null, and each filler reallocates it
     * when needed.
     */
    private byte[] allWaveData;
    /**
     * Count of valid bytes at the start of allWaveData; the writer thread plays only up to this.
     */
    private int waveDataSize = 0;
    private int playBufSizeInBytes = 0;
    private int maxWaveSec = 60;

    // 开始播放
    private final int PLAYING = 3;
    // 播放结束
    private final int STOPPLAY = 4;

    private TTSPlayer() {
        // 16000 samples/s × 2 bytes × 60 s = 1,920,000 bytes, so at most one minute of 16-bit mono
        // audio is kept.
        allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
        // Field initializers run before this constructor body, so mainHandler already exists when
        // it is passed to the synthesizer.
        ztSynthesizer = new ZTSpeechSynthesizer(mainHandler);
    }

    /**
     * The first call creates mainHandler, which binds to the calling thread's Looper, so that call
     * must come from a thread that has one, such as the main thread.
     */
    public static TTSPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new TTSPlayer();
        }
        return mPlayer;
    }


    /**
     * 合成并播放文本
     *
     * @param text
     */
    public void TTSPlay(String text) {
        if (isPlaying) {
            stop();
        }


        // text must be non-null; blank text still stops the current playback but starts nothing.
        String synText = text.trim();
        if (synText.length() > 0) {
            isPlaying = true;
            ztSynthesizer.setGender(LfyApplication.getInstance().getSettingSexChoose());
            ztSynthesizer.setSpeed(LfyApplication.getInstance().getSettingSpeedChoose());
            // isPlaying is set before starting because the ZS_RESULT handler ignores results while
            // it is false.
            ztSynthesizer.start(synText);
        }
    }

    public void TTSPlay(String text, String filePath) {

        // A null or missing file falls back to synthesizing the text.
        if (filePath == null || !((file = new File(filePath)).exists())) {
            TTSPlay(text);
        } else {
            if (isPlaying) {
                stop();
            }
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    if (allWaveData == null) {
                        allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
                    }
                    int len = 0;
                    waveDataSize = 0;
                    // 不超过最大长度，多余部分不读
                    while (waveDataSize < allWaveData.length && (len = fis.read(buffer)) != -1) {
                        // Clamps the last chunk to the space left. For example, with 1,919,500
                        // bytes stored, a 1024-byte read copies only 500, and then the loop ends.
                        len = Math.min(len, allWaveData.length - waveDataSize);
                        System.arraycopy(buffer, 0, allWaveData, waveDataSize, len);
                        waveDataSize = waveDataSize + len;
                    }
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file bytes are played directly as 16 kHz 16-bit mono PCM, without going through
            // the synthesizer.
            isPlaying = true;
            playWaveData();
        }

    }

    public void TTSPlayOpu(String filePath) {
        Log.i("ttsplayer","wodao");
        if (isPlaying) {

            stop();
        }

        if (filePath == null || !((file = new File(filePath)).exists())) {
            // A null or missing file speaks a fixed error message instead.
            TTSPlay("文件出错");
        } else {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[256];
                    if (allWaveData == null) {
                        allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
                    }
                    int len = 0;
                    waveDataSize = 0;
                    // 不超过最大长度，多余部分不读
                    while (waveDataSize < allWaveData.length && (len = fis.read(buffer)) != -1) {
                        len = Math.min(len, allWaveData.length - waveDataSize);
                        System.arraycopy(buffer, 0, allWaveData, waveDataSize, len);
                        waveDataSize = waveDataSize + len;
                    }
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                Log.i("ttsplayer","读取文件失败1");
                e.printStackTrace();
            }

            isPlaying = true;
            ztSynthesizer.setGender(ZTSpeechSynthesizer.GENDER_FEMALE);
            ztSynthesizer.setSpeed(1.0F);
            // Unlike TTSPlay with a file, these bytes are not played directly; only a later
            // ZS_RESULT leads to playback.
            ztSynthesizer.startOpu(allWaveData);

        }


    }

    /**
     * 播放时
     */
    public void playWaveData() {

        // 此方法是计算播放的buffer
        playBufSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, playChannelConfig, audioFormat);

        // A track and writer thread are created only when none exists, so stop must run before the
        // next playback can open a new one.
        if (audioTrack == null) {
            // The speaker setting selects the music stream; otherwise the voice-call stream is
            // used.
            if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, playChannelConfig, audioFormat, playBufSizeInBytes, AudioTrack.MODE_STREAM);

            } else {
                audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRateInHz, playChannelConfig, audioFormat, playBufSizeInBytes, AudioTrack.MODE_STREAM);
            }
            audioTrack.play();

            audioTrackThread = new Thread(new AudioTrackThread());
            audioTrackThread.start();
        }
    }

    public void stop() {
        if (isPlaying ) {
            // 合成或解码尚未返回（还没有 audioTrack）时也复位
            isPlaying = false;
            if(audioTrack != null && audioTrackThread != null) {
                audioTrack.stop();
                try {
                    // isPlaying was cleared above, so the writer loop ends and this join returns
                    // before the track is released.
                    audioTrackThread.join();
                audioTrackThread = null;

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                audioTrack.release();
                audioTrack = null;
            }
            // The buffer is dropped on every stop; the next fill reallocates it.
            allWaveData = null;
            waveDataSize = 0;
        }

    }


    private class AudioTrackThread implements Runnable {
        @Override
        public void run() {
            int playWavePos = 0;

            // The shared flag is checked on each pass so that stop can end the loop between
            // writes.
            while (isPlaying && allWaveData != null) {
                if (playWavePos < waveDataSize) {
                    // Writes at most one minimum-size buffer per pass and advances by the count
                    // AudioTrack reports as written.
                    int writeSize = audioTrack.write(allWaveData, playWavePos, Math.min(playBufSizeInBytes, waveDataSize - playWavePos));
                    playWavePos += writeSize;

                    // 发送当前播放的进度
                    Message msg = mainHandler.obtainMessage(PLAYING);
                    msg.arg1 = playWavePos;
                    mainHandler.sendMessage(msg);
                } else {
                    break;
                }
            }

            // 发送播放完成
            Message msg = mainHandler.obtainMessage(STOPPLAY);
            mainHandler.sendMessage(msg);
        }
    }

    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAYING:
                    // The progress position carried in arg1 is not used.
                    break;
                case STOPPLAY: {
                    if (isPlaying) {
                        TTSPlayer.this.stop();
                    }
                }
                break;
                // 合成的语音数据已返回
                case ZTSpeechSynthesizer.ZS_RESULT:
                    if (allWaveData == null) {
                        allWaveData = new byte[sampleRateInHz * 2 * maxWaveSec];
                    }
                    // Results that arrive after stop, when isPlaying is false, are dropped.
                    if (isPlaying && ztSynthesizer.getSynResultWave() != null) {
                        // Results longer than the buffer are cut to 1,920,000 bytes, which is 60
                        // seconds.
                        waveDataSize = ztSynthesizer.getSynResultWave().length;
                        // 尽量不要超过最大文件长度，避免外部溢出情况
                        if (waveDataSize > allWaveData.length) {
                            waveDataSize = allWaveData.length;
                        }
                        System.arraycopy(ztSynthesizer.getSynResultWave(), 0, allWaveData, 0,
                                waveDataSize);
                        playWaveData();
                    }

                    break;
                // 合成错误
                case ZTSpeechSynthesizer.ZS_ERROR:
                    Log.d("tag", "ZTSpeechSynthesizer.SYN_ERROR:" + msg.obj);
                    // Errors are only logged, and no playback starts.
                    break;
                default:
                    break;
            }
        }
    };
}
