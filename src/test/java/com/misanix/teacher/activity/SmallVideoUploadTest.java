/*
 * Runs the small-video upload end to end with StandIns started and a user logged in: the page
 * calls ShotSmallVideo through Device.html5, the recorder is driven to OK, and the test waits for
 * the javascript:getVideoSrc(...) call the page receives. In the success case the video and the
 * thumbnail are downloaded back and compared byte for byte, and the thumbnail's colour is checked
 * against Camcorder.scene. In the failure case the upload URL points at a local port, and the
 * reply must carry success 0.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misanix.teacher.fastdfs.ProtoCommon;
import com.misanix.teacher.utils.DDWXUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;


import server.Camcorder;
import server.Device;
import server.StandIns;

/**
 * The page's small video: ShotSmallVideo opens the recorder; back on the page the video and a thumbnail of its first
 * frame are uploaded and getVideoSrc tells the page where they are, or that the upload failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Camcorder.Recorder.class, Camcorder.Retriever.class })
public class SmallVideoUploadTest {
	// Every test starts on the recorder screen, and the assertion stops a test early if html5
	// opened something else.
	@Before
	public void openThePage() {
		StandIns.start();
		LoginActivityTest.open();
		Device.html5("ShotSmallVideo", "");
		assertTrue(Device.top() instanceof ShotSmallVideoVC);
	}

	// Uses the same two-second press as a real hold: shared downTime t, up event at t + 2000, then
	// OK.
	private static void recordAndOk() {
		View button = Device.view("record_controller");
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		Device.view("record_Ok").performClick();
	}

	/** The JSON the page got through getVideoSrc(...), waiting up to 5 s for it. */
	private static JSONObject videoSrc() throws Exception {
		String call = "javascript:getVideoSrc(";
		// The reply can arrive after OK returns, so the page's recorded scripts are polled for up
		// to 5000 ms before the first match is taken.
		assertTrue(Device.runUntil(() -> Device.page().scripts.stream().anyMatch(s -> s.startsWith(call)), 5000));
		String script = Device.page().scripts.stream().filter(s -> s.startsWith(call)).findFirst().get();
		// The prefix and the trailing ')' are cut off, so "javascript:getVideoSrc({...})" yields
		// "{...}"; this only parses if the argument is a bare JSON object.
		return new JSONObject(script.substring(call.length(), script.length() - 1));
	}

	// try-with-resources closes the connection stream even when the read throws.
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void theVideoAndItsFirstFrameAreUploadedAndThePageToldWhere() throws Exception {
		recordAndOk();
		JSONObject reply = videoSrc();
		assertEquals(1, reply.getInt("success"));
		JSONObject info = reply.getJSONObject("videoInfo");
		File video = new File(info.getString("videoLocalPath"));
		// The timestamp is in seconds. The download URL is signed with ProtoCommon.getToken over
		// the file name and this same ts, and both values are sent as the token and ts query
		// parameters.
		int ts = (int) (System.currentTimeMillis() / 1000);
		String fileName = info.getString("fileName");
		assertArrayEquals(Files.readAllBytes(video.toPath()), get(DDWXUrl.download_voice + info.getString("group")
				+ "/" + fileName + "?token=" + ProtoCommon.getToken(fileName, ts) + "&ts=" + ts));
		assertArrayEquals(Files.readAllBytes(new File(info.getString("thumbnailLocalPath")).toPath()),
				get(info.getString("thumbnailServerPath")));
		int frame = BitmapFactory.decodeFile(info.getString("thumbnailLocalPath")).getPixel(8, 8);
		// Shifts 0, 8 and 16 pick the blue, green and red bytes at pixel (8, 8), and alpha is
		// skipped. Each channel may differ from the scene by up to 32, so a channel of 0x40
		// accepts anything from 0x20 to 0x60.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals((Camcorder.scene >> shift) & 0xFF, (frame >> shift) & 0xFF, 32);
		}
	}

	@Test
	public void aFailedUploadIsReported() throws Exception {
		// Sending the upload to local port 9 means the request cannot reach the upload service, so
		// the page must be told success 0.
		DDWXUrl.uploading_vodia = "http://127.0.0.1:9/FdfsHttp/fdfs_uploadFile.action?";
		recordAndOk();
		assertEquals(0, videoSrc().getInt("success"));
	}
}
