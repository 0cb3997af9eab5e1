package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.misanix.teacher.R;
import com.misanix.teacher.adapter.PlayListAdapter;
import com.misanix.teacher.bean.CameraList;
import com.misanix.teacher.utils.DDWXUrl;
import com.misanix.teacher.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;

import server.Device;
import server.StandIns;

/** The camera list, opened by the page ("Push" monitorVC) for a logged-in user, and its thumbnail of the last frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayListActivityTest {
	/** The page logs the seed user in and opens the camera list; returns it once loaded. */
	static PlayListActivity openList(String userId) {
		StandIns.start();
		Device.launch();
		// Polls for up to 8 s, clicking the skip button whenever it is shown, until the login
		// screen is on top.
		assertTrue(Device.runUntil(() -> {
			View skip = Device.top().findViewById(R.id.welcome_time);
			if (skip != null && skip.isShown()) {
				skip.performClick(); // 跳过 the splash
			}
			return Device.top() instanceof LoginActivity;
		}, 8000));
		Device.html5("LoginUserModelData", StandIns.loginJson(userId));
		Device.html5("Push", "monitorVC");
		PlayListActivity list = (PlayListActivity) Device.top();
		// Waits up to 5 s for either the error text or the loaded adapter. The result is not
		// asserted, so callers check whichever state they expect.
		Device.runUntil(() -> list.findViewById(R.id.play_list_errer).isShown()
				|| list.pullVideoList.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter, 5000);
		return list;
	}

	static List<String> names(PlayListActivity list) {
		List<String> names = new ArrayList<String>();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.pullVideoList.getRefreshableView().getAdapter();
		// Rows are read from the wrapped adapter's list field, so header rows are not counted.
		for (CameraList.Cameras camera : ((PlayListAdapter) rows.getWrappedAdapter()).list) {
			names.add(camera.getCameraName());
		}
		return names;
	}

	@After
	public void leave() {
		Device.home(); // a playing video stops
	}

	@Test
	public void aTeacherSeesHisCamerasAPrincipalTheSchools() {
		// The two users' lists differ in their last entries: 1003 gets 食堂 but not 彩虹门口.
		assertEquals(List.of("大一班教室", "操场", "午睡室", "小二班教室", "彩虹门口"), names(openList("1001")));
		Device.back();
		assertEquals(List.of("大一班教室", "操场", "午睡室", "食堂", "小二班教室"), names(openList("1003")));
	}

	@Test
	public void noCameraAndARejectedTokenOnRefreshHideTheList() {
		PlayListActivity none = openList("1002");
		assertEquals("当前账号没有摄像头", ((TextView) none.findViewById(R.id.play_list_errer)).getText());
		assertTrue(none.findViewById(R.id.play_list_null).isShown());
		Device.back();
		PlayListActivity list = openList("1001");
		assertTrue(list.pullVideoList.isShown());
		SPUtils.put(list, "Token", "tok-expired");
		Device.pull("plv_videolist", true);
		assertTrue(Device.runUntil(() -> list.pullVideoList.getVisibility() == View.GONE, 5000));
		assertTrue(list.findViewById(R.id.play_list_null).isShown());
	}

	@Test
	public void aRefreshAnsweredWithAnotherStateEndsItsSpinner() throws Exception {
		PlayListActivity list = openList("1001");
		// Port 0 lets the system choose a free port, which is read back through getAddress. The
		// handler answers every path with state "0".
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", x -> {
			byte[] state = "{\"state\":\"0\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, state.length);
			x.getResponseBody().write(state);
			x.close();
		});
		other.start();
		// linkman_contacts is a static field, so it is restored in finally, and the server is
		// stopped at once, before later tests run.
		String cameras = DDWXUrl.linkman_contacts;
		DDWXUrl.linkman_contacts = "http://127.0.0.1:" + other.getAddress().getPort() + "/?";
		try {
			Device.pull("plv_videolist", true);
			assertTrue(Device.runUntil(() -> !list.pullVideoList.isRefreshing(), 5000));
		} finally {
			DDWXUrl.linkman_contacts = cameras;
			other.stop(0);
		}
	}

	@Test
	public void theLastFrameBecomesTheTappedCamerasThumbnail() {
		PlayListActivity list = openList("1001");
		PlayListActivity.bitmap = null; // left by an earlier test
		Device.item("plv_videolist", 1);
		PlayActivityTest.awaitToast("播放成功");
		Device.back();
		// After back, row 0's picture must be the very same bitmap object as the static frame, and
		// row 1's must not.
		assertTrue(Device.runUntil(() -> PlayListActivity.bitmap != null && shown(0) == PlayListActivity.bitmap, 5000));
		assertTrue(PlayActivityTest.shows(PlayListActivity.bitmap, "cam-101-1"));
		assertNotSame(PlayListActivity.bitmap, shown(1));
		Object frame = PlayListActivity.bitmap;
		Device.item("plv_videolist", 3); // 午睡室, offline: no frame of its own
		PlayActivityTest.awaitToast("摄像头不在线");
		Device.back();
		Device.run(500); // the list reloads
		// Scrolls so the first found name view is the 午睡室 row. Its picture must not be the frame
		// from camera 1.
		list.pullVideoList.getRefreshableView().setSelection(3);
		assertTrue(Device.runUntil(() -> Device.text(Device.view("tv_videoname")).equals("午睡室"), 5000));
		assertNotSame(frame, shown(0));
	}

	/** The bitmap the row's picture shows. */
	private static Object shown(int row) {
		// Returns the Bitmap of a BitmapDrawable and null for any other drawable or none; callers
		// compare the result by identity.
		ImageView picture = (ImageView) Device.view("iv_videostate", row);
		return picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
	}
}
