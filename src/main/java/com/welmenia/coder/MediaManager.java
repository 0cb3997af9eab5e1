/*
 * Plays voice messages through one static MediaPlayer shared by all callers. A new playSound
 * replaces whatever was playing, and isPause records a pause so that reSume restarts only a paused
 * player.
 */
package com.welmenia.coder;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音消息播放：一个共用的 MediaPlayer
 */
public class MediaManager {
	private static MediaPlayer mPlayer;
	private static boolean isPause;

	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			// reset returns the reused player to idle so a new data source can be set.
			mPlayer.reset();
		}
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(listener);
			mPlayer.setDataSource(path);
			// prepare is synchronous and blocks until the file is ready to play.
			mPlayer.prepare();
			mPlayer.start();
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			isPause = true;
		}
	}

	public static void reSume() {
		if (mPlayer != null && isPause) {
			mPlayer.start();
			isPause = false;
		}
	}

	public static void release() {
		if (mPlayer != null) {
			// After release, the next playSound creates a fresh player.
			mPlayer.release();
			mPlayer = null;
		}
		isPause = false;
	}
}
