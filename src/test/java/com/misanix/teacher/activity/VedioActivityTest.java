/*
 * Registers MediaProvider under the "media" authority, adds one video to it, and opens the
 * local-video grid, which must list exactly that entry. A tap must leave the file's exact bytes in
 * bmTobies. Twenty more taps must not pile up open descriptors, measured by counting the entries
 * in /proc/self/fd.
 */
package com.misanix.teacher.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.misanix.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.Camcorder;
import server.MediaProvider;

/** Local videos: the phone's videos in a grid; a tap reads the chosen file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camcorder.Retriever.class)
public class VedioActivityTest {
	@Test
	public void listsThePhonesVideosAndATapReadsTheChosenOne() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File video = MediaProvider.video(RuntimeEnvironment.getApplication(), 0xFF40C040);

		VedioActivity activity = Robolectric.buildActivity(VedioActivity.class).setup().get();
		// Runs the main-thread work posted during setup, so the grid is filled before its count is
		// read.
		shadowOf(getMainLooper()).idle();
		GridView grid = activity.findViewById(R.id.vedio_gv);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertArrayEquals(Files.readAllBytes(video.toPath()), activity.bmTobies);
		// /proc/self/fd lists this process's open descriptors (Linux only). A margin of 10 allows
		// unrelated descriptors, while twenty reads that each left their file open would go over
		// it.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			grid.performItemClick(grid.getChildAt(0), 0, 0);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10); // each read closes its file
	}
}
