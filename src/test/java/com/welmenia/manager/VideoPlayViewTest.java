/*
 * Exercises VideoPlayView under Robolectric with native graphics. It checks the parameter failure
 * and a play against StandIns.media, and a decode thread that is stopped at once. It also checks
 * bitmap resizing and sound playback, driven by calling the player's decode listener through
 * reflection, and MyAudioTrack's release-and-init cycle.
 */
package com.welmenia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import com.welmenia.Request.VideodataDecode;
import com.welmenia.listener.VideoPlayListener;
import com.welmenia.utility.DataQueue;

import server.MediaServer;
import server.StandIns;

/** The channel path's player: its parameters, frames of a new size, sound, and its audio track. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayViewTest {
	private final VideoPlayView player = new VideoPlayView(RuntimeEnvironment.getApplication());

	/**
	 * Reads a field of the player by name. The frame and sound tests use it to reach the decode
	 * listener and the bitmap it holds.
	 */
	private Object field(String name) throws Exception {
		Field f = VideoPlayView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(player);
	}

	@Test
	public void badParametersFailOnceAndLeaveThePlayerFreeForTheNextPlay() throws Exception {
		List<String> said = new ArrayList<String>();
		player.setVideoPlayListener(new VideoPlayListener() {
			public void OnPlayFailed(int code, String text) { said.add(text); }
			public void onSuccess(String text) { said.add(text); }
			public void onComplete() { }
		});
		StandIns.start();
		// An empty host with port 0 must give only the parameter message. The later valid play
		// must still succeed, so the first failure may not leave the player unusable.
		player.play("", 0, "cam-101-2");
		MediaServer media = StandIns.media;
		player.play(media.host(), media.port(), "cam-101-2");
		try {
			// Polls up to 100 times at 100 ms, about ten seconds, because the success message
			// arrives asynchronously.
			for (int i = 0; i < 100 && !said.contains("播放成功"); i++) {
				Thread.sleep(100);
			}
			assertEquals("[摄像头请检查参数, 播放成功]", said.toString());
		} finally {
			player.stop();
		}
	}

	@Test
	public void theDecodeThreadEndsWhenStoppedRightAfterTheStart() throws Exception {
		// Twenty rounds, since whether the stop lands before the thread starts running depends on
		// scheduling.
		for (int i = 0; i < 20; i++) {
			VideodataDecode decode = new VideodataDecode(null, new DataQueue());
			decode.startDecode();
			decode.stopDecode();
			decode.join(2000);
			assertFalse(decode.isAlive());
		}
	}

	@Test
	public void framesOfANewSizeGetABitmapOfThatSize() throws Exception {
		VideodataDecode.VideodataDecodeListener frames = (VideodataDecode.VideodataDecodeListener) field("mVIdeoDecodeListener");
		frames.onVideoDataBack(new byte[320 * 240 * 2], 0, 0, 320, 240, "");
		// This frame is 320x120 after a 320x240 one, so the held bitmap must be recreated at
		// height 120 rather than reused.
		frames.onVideoDataBack(new byte[320 * 120 * 2], 0, 40, 320, 120, "");
		assertEquals(120, ((Bitmap) field("bitmapDataVideo")).getHeight());
	}

	@Test
	public void decodedSoundIsPlayed() throws Exception {
		List<Integer> written = new ArrayList<Integer>();
		// ShadowAudioTrack reports each write, so the list records the bytes written per call. 320
		// bytes of 16-bit mono at 8000 Hz is 20 ms of sound.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.length));
		VideodataDecode.VideodataDecodeListener stream = (VideodataDecode.VideodataDecodeListener) field("mVIdeoDecodeListener");
		stream.onAudioParamsBack(0, 1, 8000, 16, 0);
		stream.onAudioDataBack(new byte[320], 1, 8000, 16, 0);
		assertEquals("[320]", written.toString());
		player.releaseAudioDecoder();
	}

	@Test
	public void theAudioTrackCanBeReleasedTwiceAndInitialisedAgain() {
		MyAudioTrack track = new MyAudioTrack(8000, 1, 16);
		track.init();
		track.release();
		track.release();
		track.init();
		assertTrue(track.isInit());
		track.release();
	}
}
