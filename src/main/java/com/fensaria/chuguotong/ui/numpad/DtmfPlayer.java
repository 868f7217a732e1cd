package com.fensaria.chuguotong.ui.numpad;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 按键音播放：按下数字键时开始播放，抬起时停止。
 */
public class DtmfPlayer {

	/** 按键音音量（0-100） */
	private static final int TONE_VOLUME = 80;

	private static DtmfPlayer sInstance;
	private ToneGenerator mToneGenerator;

	private DtmfPlayer() {
	}

	public static synchronized DtmfPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new DtmfPlayer();
		}
		return sInstance;
	}

	/**
	 * Plays a continuous DTMF tone until stop(). start() gets no key, so every key plays the same
	 * tone (the '0' tone). Without an audio device the generator cannot be created and nothing is
	 * played.
	 */
	public synchronized void start() {
		if (mToneGenerator == null) {
			try {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME);
			} catch (RuntimeException e) {
				return;
			}
		}
		mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0);
	}

	public synchronized void stop() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}
}
