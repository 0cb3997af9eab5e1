/*
 * Drives the small-video recorder activity through one whole session under Robolectric, with
 * Camcorder.Recorder as the recorder shadow. Two cameras are registered before setup, and the fake
 * surface's callbacks are fired by hand so a camera gets opened; the switcher must then move from
 * the back camera to the front one. After a pause and resume, a simulated two-second hold records
 * a file that delete removes. A second hold followed by OK must store the path and the caller's
 * name in SPUtils, finish the activity, and leave an .mp4 from which jcodec can read a frame.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.misanix.teacher.R;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.view.MovieRecorderView;

import org.jcodec.api.FrameGrab;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.Camcorder;

/** The small-video recorder: hold to record, release to stop, switch camera, delete, OK hands the file on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camcorder.Recorder.class)
public class ShotSmallVideoVCTest {
	/**
	 * Both events share downTime t, and the up event is stamped t + 2000, so the press reads as
	 * two seconds long without the test sleeping.
	 */
	private static void hold(View button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void recordsAfterAPauseSwitchesDeletesAndHandsTheFileOn() throws Exception {
		// Ids 0 and 1 get a facing equal to their id, which matches CAMERA_FACING_BACK (0) and
		// CAMERA_FACING_FRONT (1), so the switcher has a second camera to move to.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		ActivityController<ShotSmallVideoVC> controller = Robolectric.buildActivity(ShotSmallVideoVC.class).setup();
		ShotSmallVideoVC activity = controller.get();
		SurfaceView surface = activity.findViewById(R.id.surfaceview);
		// Robolectric's fake holder never reports a surface by itself, so each registered callback
		// is told surfaceCreated here; the next assertion expects a camera to be open after that.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.record_camera_switcher).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

		// The recording is made only after a pause/resume cycle, so the activity's lifecycle
		// handling of the camera runs before the hold.
		controller.pause().resume();
		View controllerButton = activity.findViewById(R.id.record_controller);
		hold(controllerButton);
		File first = ((MovieRecorderView) activity.findViewById(R.id.record_preview)).getmVecordFile();
		assertTrue(first.length() > 0);
		// The file captured before the click is checked afterwards, so the delete must remove it
		// from disk and not just drop the reference.
		activity.findViewById(R.id.record_delete).performClick();
		assertEquals("删除成功,可重新录制", ShadowToast.getTextOfLatestToast());
		assertFalse(first.exists());

		hold(controllerButton);
		activity.findViewById(R.id.record_Ok).performClick();
		// SPUtils.get returns Object; the "" default keeps the cast valid when the key is absent.
		File video = new File((String) SPUtils.get(activity, "video_path", ""));
		assertEquals("ShotSmallVideoVC", SPUtils.get(activity, "Activity", ""));
		assertTrue(activity.isFinishing());
		assertTrue(video.getName().endsWith(".mp4"));
		// FrameGrab throws when no frame can be decoded at second 0, and that exception fails the
		// test.
		FrameGrab.getFrameAtSec(video, 0);
	}
}
