/*
 * Robolectric tests for live video. Each test opens teacher 1001's camera list through
 * PlayListActivityTest.openList, taps a row and waits for the toast the player shows. Picture
 * checks compare what the two player views draw with the colour MediaServer gives a camera id.
 * StandIns.cameras viewer counts show when playback stops and resumes. leave() sends the app home
 * after every test so no video keeps playing.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.misanix.teacher.R;
import com.valvovio.VideoLogic;

import server.Device;
import server.MediaServer;
import server.StandIns;

/** Live video from the camera list: both playback paths, the media server's refusals, full screen, stop and resume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {
	/**
	 * Polls for up to 15 s until the latest toast equals the text; the text doubles as the failure
	 * message.
	 */
	static void awaitToast(String text) {
		assertTrue(text, Device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	/** Whether most of a line across the picture has the camera's colour (the stand-in draws a bar and a clock on it). */
	static boolean shows(Bitmap picture, String cameraId) {
		// Samples the row at three quarters of the height. A pixel matches when its summed red,
		// green and blue distance from the camera colour is under 40; for example, (200,60,60)
		// against (208,64,64) gives 8+4+4=16. On a 320-pixel width, at least 161 pixels must
		// match.
		int colour = MediaServer.colour(cameraId), y = picture.getHeight() * 3 / 4, same = 0;
		for (int x = 0; x < picture.getWidth(); x++) {
			int p = picture.getPixel(x, y);
			if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
					+ Math.abs(Color.blue(p) - Color.blue(colour)) < 40) {
				same++;
			}
		}
		return same > picture.getWidth() / 2;
	}

	@Before
	public void openList() {
		PlayListActivityTest.openList("1001");
	}

	/** Taps the n-th camera of teacher 1001's list (1 大一班教室 direct, 2 操场 channel, 3 offline, 4 closed, 5 one viewer). */
	private static PlayActivity open(int row) {
		// Taps the row in the camera list and returns whatever activity is then on top, cast to
		// PlayActivity.
		Device.item("plv_videolist", row);
		return (PlayActivity) Device.top();
	}

	@After
	public void leave() {
		Device.home();
	}

	@Test
	public void aCameraWithAnAddressPlaysDirectlyThroughVideoLogic() {
		VideoLogic player = open(1).findViewById(R.id.la_play_vl);
		awaitToast("播放成功");
		assertTrue(Device.runUntil(() -> shows(player.bitmap(), "cam-101-1"), 5000));
	}

	@Test
	public void aCameraWithoutAddressPlaysThroughTheMasterAndControlServers() {
		View player = open(2).findViewById(R.id.my_play_vp);
		awaitToast("播放成功");
		// The channel path's view is drawn into an offscreen bitmap on every poll, and that bitmap
		// is then tested for the camera colour.
		Bitmap screen = Bitmap.createBitmap(player.getWidth(), player.getHeight(), Bitmap.Config.ARGB_8888);
		assertTrue(Device.runUntil(() -> {
			player.draw(new Canvas(screen));
			return shows(screen, "cam-101-2");
		}, 5000));
	}

	@Test
	public void theMediaServersRefusalsReachTheUser() {
		open(3);
		awaitToast("摄像头不在线");
		Device.back();
		open(4);
		awaitToast("不在开放时间段");
		Device.back();
		// Adding a viewer to cam-102-1 makes row 5 get refused. The finally block removes that
		// viewer so other tests see the camera free.
		StandIns.cameras.addViewer("cam-102-1");
		try {
			open(5);
			awaitToast("已达最大观看数");
		} finally {
			StandIns.cameras.removeViewer("cam-102-1");
		}
	}

	@Test
	public void fullScreenAndBackThenStopsWhenAwayAndPlaysOnReturn() {
		PlayActivity play = open(1);
		awaitToast("播放成功");
		Device.view("play_fullscreen").performClick();
		View player = play.findViewById(R.id.la_play_vl);
		// Full screen is reached when the player matches the window's decor view in both width and
		// height. Back must then restore portrait with the title bar shown.
		assertTrue(Device.runUntil(() -> player.getWidth() == play.getWindow().getDecorView().getWidth()
				&& player.getHeight() == play.getWindow().getDecorView().getHeight(), 5000));
		assertTrue(play.findViewById(R.id.ff_suspension).isShown());
		Device.back();
		assertTrue(Device.runUntil(() -> play.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT && play.findViewById(R.id.rl_playtitle).isShown(), 5000));
		// One viewer while playing. Going home must drop the count to 0, and relaunching must
		// bring it back to 1.
		assertEquals(1, StandIns.cameras.viewers("cam-101-1"));
		Device.home();
		assertTrue(Device.runUntil(() -> StandIns.cameras.viewers("cam-101-1") == 0, 5000));
		// Clears the earlier success toast so that awaitToast can only pass on the one shown after
		// relaunch.
		ShadowToast.reset();
		Device.launch();
		assertTrue(Device.runUntil(() -> StandIns.cameras.viewers("cam-101-1") == 1, 10000));
		awaitToast("播放成功");
	}

	@Test
	public void theChannelPathPlaysOnReturnAfterAMediaGap() {
		open(2);
		awaitToast("播放成功");
		// Taking the camera offline stops its media. finally brings it back online even if the
		// failure toast never appears.
		StandIns.cameras.setOnline("cam-101-2", false); // no media for over 10 s
		try {
			awaitToast("视频数据接收失败,请检查网络");
		} finally {
			StandIns.cameras.setOnline("cam-101-2", true);
		}
		Device.home();
		assertTrue(Device.runUntil(() -> StandIns.cameras.viewers("cam-101-2") == 0, 5000));
		Device.launch();
		assertTrue(Device.runUntil(() -> StandIns.cameras.viewers("cam-101-2") == 1, 10000));
	}
}
