/*
 * Checks the hold-to-talk button inside a Robolectric activity, with Camcorder.Recorder in place
 * of MediaRecorder and the main looper advanced by hand. holdFor presses, idles one second so the
 * long press starts the recorder, sleeps in real time, then runs the posted work and returns the
 * latest dialog. touch then sends the release, move or cancel. The finish callback stores seconds
 * and path in fields, so a null path means nothing was handed over.
 * Audiomanager.getInstance().getCurPath() names the file being recorded, whose deletion the tests
 * check.
 */
package com.torsanix.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.Camcorder;

/** Hold-to-talk: a long press records AMR, the dialog follows the level, and the release decides what is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camcorder.Recorder.class)
public class AudioButtonTest {
	private float seconds;
	private String path;
	private AudioButton button;

	/**
	 * Each call builds a new activity and button and replaces the field; the callback always
	 * writes into this test's fields.
	 */
	private AudioButton button() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		button = new AudioButton(activity);
		activity.setContentView(button);
		button.setOnRecorderfinished((s, p) -> {
			seconds = s;
			path = p;
		});
		return button;
	}

	private void touch(int action, int y) {
		long now = SystemClock.uptimeMillis();
		// A negative y lies above the button, which is how the tests slide out.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/** Presses long enough for the long press to start the recorder, then lets the level poll run for ms. */
	private Dialog holdFor(long ms) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 10);
		// One second of looper time is more than the long-press timeout.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(ms);
		shadowOf(getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString();
	}

	@Test
	public void aLongPressRecordsAndAGoodReleaseHandsOverSecondsAndFile() throws Exception {
		button();
		Dialog dialog = holdFor(1100);
		assertTrue(dialog.isShowing());
		assertEquals(button.getContext().getString(R.string.recording), button.getText().toString());
		ImageView voice = dialog.findViewById(R.id.dialog_voice);
		// After 1.1 s, the level image must be v5.
		assertEquals(R.drawable.v5, shadowOf(voice.getDrawable()).getCreatedFromResId());

		touch(MotionEvent.ACTION_UP, 10);
		assertFalse(dialog.isShowing());
		// A hold of 1.1 s must report at least 0.7 s.
		assertTrue(seconds >= 0.7f);
		assertTrue(path, path.endsWith(".amr") && path.contains("/DDWX/.nomedia/"));
		// The file must start with the AMR header.
		assertEquals("#!AMR\n", new String(Files.readAllBytes(new File(path).toPath()), 0, 6));
		assertEquals(button.getContext().getString(R.string.normal), button.getText().toString());
	}

	@Test
	public void aQuickReleaseIsTooShortAndSlidingOutCancels() throws Exception {
		button();
		Dialog dialog = holdFor(0);
		String first = Audiomanager.getInstance().getCurPath();
		touch(MotionEvent.ACTION_UP, 10);
		// A release right after the start shows the too-short text, and the dialog closes within
		// 1.3 s.
		assertEquals("录制时间过短", text(dialog));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertFalse(dialog.isShowing());
		// The too-short recording is deleted.
		assertFalse(new File(first).exists());

		dialog = holdFor(1100);
		// Moving 500 px above the button switches to the cancel text and label.
		touch(MotionEvent.ACTION_MOVE, -500);
		assertEquals("松开手指,取消发送", text(dialog));
		assertEquals(button.getContext().getString(R.string.cancel), button.getText().toString());
		touch(MotionEvent.ACTION_UP, -500);
		assertFalse(dialog.isShowing());
		assertFalse(new File(Audiomanager.getInstance().getCurPath()).exists());
		// Neither release handed anything over, so path keeps its initial null.
		assertNull(path);
	}

	@Test
	public void anEarlierButtonStillRecordsAndAParentsCancelDropsTheRecording() throws Exception {
		AudioButton first = button();
		// Built only so a later button exists; the field is then pointed back at the first one.
		button(); // a later one, e.g. of another screen
		button = first;
		holdFor(1100);
		touch(MotionEvent.ACTION_UP, 10);
		// The earlier button still records and hands its result over.
		assertNotNull(path);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the release's pressed state ends
		Dialog dialog = holdFor(1100);
		String file = Audiomanager.getInstance().getCurPath();
		// A cancel from a parent closes the dialog, deletes the file and resets the label.
		touch(MotionEvent.ACTION_CANCEL, 10);
		assertFalse(dialog.isShowing());
		assertFalse(new File(file).exists());
		assertEquals(button.getContext().getString(R.string.normal), button.getText().toString());
	}

	/** A microphone another app holds: start fails, and so does stop on the recorder that never started. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends Camcorder.Recorder {
		/**
		 * Any call to start fails here.
		 */
		@Implementation
		@Override
		protected void start() {
			throw new IllegalStateException("start failed");
		}

		@Implementation
		@Override
		protected void stop() {
			// Stop fails too, because the recorder never started.
			throw new IllegalStateException("stop failed");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aBusyMicrophoneRecordsNothingAndKeepsTheButton() throws Exception {
		button();
		holdFor(1100);
		touch(MotionEvent.ACTION_UP, 10);
		// Both failures must end with no hand-over and the normal label.
		assertNull(path);
		assertEquals(button.getContext().getString(R.string.normal), button.getText().toString());
	}
}
