package com.misanix.teacher.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.misanix.teacher.R;
import com.misanix.teacher.bean.Photos;
import com.misanix.teacher.utils.FirstEvent;
import com.misanix.teacher.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.MediaProvider;

/** The photo picker: the phone's pictures in a grid, picks in the grid and the big view, "send" posts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
	/**
	 * Holds the last FirstEvent received; it stays null until send is tapped.
	 */
	private FirstEvent sent;

	/**
	 * Found by EventBus through its onEvent name; it records the event for the asserts that follow
	 * the send tap.
	 */
	public void onEvent(FirstEvent event) {
		sent = event;
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/** Puts pictures of these colours on the phone, the last one newest; returns their paths. */
	static List<String> pictures(int... colors) throws Exception {
		// The provider must be registered before the photos are written. The paths come back in
		// argument order, so the last one is the newest.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		List<String> paths = new ArrayList<String>();
		for (int color : colors) {
			paths.add(MediaProvider.photo(RuntimeEnvironment.getApplication(), color).getAbsolutePath());
		}
		return paths;
	}

	@Test
	public void upToNinePicksInTheGridAndTheBigViewAfterARestartAreSent() throws Exception {
		List<String> paths = pictures(0xFFD04040, 0xFF4060D0);
		EventBus.getDefault().register(this);
		// The activity is paused, stopped and restarted before the checks, and the looper is idled
		// so the grid is loaded after the restart.
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
		controller.pause().stop().restart().start().resume();
		shadowOf(getMainLooper()).idle();
		PhotoActivity activity = controller.get();
		GridView grid = activity.findViewById(R.id.photo_gv);
		assertEquals(2, grid.getCount());

		// With "num" seeded as 9, a pick is refused with the nine-picture toast. Setting it back
		// to 0 lets both picks through, one by check box and one by item click, giving "发送(2/9)".
		SPUtils.put(activity, "num", 9);
		grid.getChildAt(0).findViewById(R.id.photo_ch).performClick();
		assertEquals("一次只能选择九张", ShadowToast.getTextOfLatestToast());
		SPUtils.put(activity, "num", 0);
		grid.getChildAt(0).findViewById(R.id.photo_ch).performClick();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(getMainLooper()).idle();
		activity.findViewById(R.id.photo_big_ll).performClick();
		assertEquals("发送(2/9)", activity.photo_send.getText().toString());

		activity.photo_send.performClick();
		assertSame(activity, sent.getContext());
		List<String> picked = new ArrayList<String>();
		for (Photos photo : sent.getPhoto()) {
			picked.add(photo.getData());
		}
		// The grid lists the newest picture first, so row 0 is paths[1]. The sent list follows tap
		// order: row 0 then row 1, which is [paths[1], paths[0]].
		assertEquals(List.of(paths.get(1), paths.get(0)), picked);
	}
}
