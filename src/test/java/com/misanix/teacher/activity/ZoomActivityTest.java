/*
 * Opens the picture viewer on two generated pictures, with the second given as the tapped one, and
 * expects the pager to start at index 1. It waits for the on-screen page's image to load and
 * checks its colour. It then sends a double tap and expects the image matrix scale to double.
 * Finally it exports through the popup and checks the saved copy's bytes, its DDWX folder under
 * Pictures, and that it is newest in the album query.
 */
package com.misanix.teacher.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.misanix.teacher.R;
import com.misanix.teacher.utils.MediaSeekUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The picture viewer: a chat's pictures in a pager from the tapped one, double-tap zoom, export to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomActivityTest {
	/**
	 * Reads MSCALE_X from the view's image matrix, i.e. the horizontal scale applied to the
	 * bitmap.
	 */
	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void opensAtTheTappedPictureZoomsAndExportsIt() throws Exception {
		List<String> paths = PhotoActivityTest.pictures(0xFFD04040, 0xFF4060D0);
		// The "index" extra carries the picture's path, not a number; the viewer must find that
		// path in the "icon" list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomActivity.class)
				.putStringArrayListExtra("icon", new ArrayList<String>(paths)).putExtra("index", paths.get(1));
		ZoomActivity activity = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.zoom_vp);
		assertEquals(1, pager.getCurrentItem());

		ImageView shown = null;
		// Up to 100 rounds of 20 ms each (about 2 s). The sleep lets background loading advance,
		// idle delivers its results, and the page whose left edge equals the pager's scrollX is
		// the one on screen.
		for (int i = 0; i < 100 && (shown == null || shown.getDrawable() == null); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					shown = (ImageView) pager.getChildAt(c);
				}
			}
		}
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(60, 45);
		// Strong blue with weak red at (60, 45) tells the second picture apart from the first.
		assertTrue(Color.blue(pixel) > 0xB0 && Color.red(pixel) < 0x60);
		float fitted = scale(shown);
		long t = SystemClock.uptimeMillis();
		// Each pair is {action, offset in ms}, with 0 = ACTION_DOWN and 1 = ACTION_UP. That gives
		// two 50 ms taps whose downs are 150 ms apart, close enough to count as a double tap.
		for (int[] e : new int[][] { { 0, 0 }, { 1, 50 }, { 0, 150 }, { 1, 200 } }) {
			shown.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, 100, 0));
		}
		// The double tap must exactly double the fitted scale, within 1e-4.
		assertEquals(2 * fitted, scale(shown), 1e-4);

		activity.findViewById(R.id.zoom_compile).performClick();
		// The export item lives in the most recently shown popup window, not in the activity's
		// layout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.user_photograph).performClick();
		assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"DDWX/" + new File(paths.get(1)).getName());
		assertArrayEquals(Files.readAllBytes(new File(paths.get(1)).toPath()), Files.readAllBytes(saved.toPath()));
		// get(0) of the photo query must be the exported file, so it has to be registered in the
		// media store and listed first.
		assertEquals(saved.getAbsolutePath(), MediaSeekUtils.Photo(activity).get(0).getData()); // in the album, newest
	}
}
