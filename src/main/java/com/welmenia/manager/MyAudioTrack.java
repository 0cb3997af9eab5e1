/*
 * Wraps a stream-mode AudioTrack that plays mono 16-bit PCM at the constructor's sample rate. init
 * must run before playAudioTrack, and release stops and frees the track; init can be called again
 * afterwards.
 */
package com.welmenia.manager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class MyAudioTrack {
	private AudioTrack mAudioTrack;
	private boolean isInit;
	private int sampleRate;
	public MyAudioTrack(int rate, int channel, int sampbit) {
		sampleRate = rate;
		isInit = false;
	}
	
	public void init() {
		if (mAudioTrack != null) {
			// Calling init again frees the previous track before it builds a new one.
			release();
		}
		int streamType = AudioManager.STREAM_MUSIC;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		int mode = AudioTrack.MODE_STREAM;
		// The buffer is twice the platform minimum, so a minimum of 4096 bytes gives 8192.
		mAudioTrack = new AudioTrack(streamType, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, mode);
		mAudioTrack.play();
		isInit = true;
	}
	
	public void release() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
			isInit = false;
		}
	}
	
	public void playAudioTrack(byte[] data, int offset, int length) {
		if (data != null && data.length != 0) {
			try {
				mAudioTrack.write(data, offset, length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isInit() {
		return isInit;
	}
}
