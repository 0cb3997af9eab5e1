/*
 * Tests the school bus screens, which the page opens with its Push SchoolBusAttendanceVC event
 * after login. User 1001 sees one bus's children who boarded or got off, and a map that follows
 * the phone. User 1003 sees the school's buses, a bus's live position, its trips with paging, and
 * the replay of a trip. Expected values come from StandIns.seed through trip(). Tests that change
 * StandIns.app.buses do so under that object's lock and undo the change in finally, so later tests
 * find the seed again. Views are looked up by id name through Device, with the text, shows and
 * rows helpers.
 */
package com.misanix.teacher.unfinished;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.misanix.teacher.R;
import com.misanix.teacher.activity.LoginActivity;
import com.misanix.teacher.utils.SPUtils;
import com.misanix.teacher.utils.TimeUtils;

import server.Device;
import server.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusTest {
	/**
	 * Seed machine ids that trip() matches against the machineId field of each bus.
	 */
	private static final long BUS_ON_ROAD = 868120000000101L, BUS_ON_DUTY = 868120000000103L;

	@Test
	public void busTeacherSeesWhoBoardedAndGotOffRefetchesOnPullAndCallsAParent() throws Exception {
		open("1001");
		// Waits for a count of 2 and for the list to hold a first name row.
		assertTrue(Device.runUntil(() -> text("bus_number_tv").equals("2") && shows("bus_list_itme_name", 1), 5000));
		assertEquals("小明", text("bus_list_itme_name"));
		// The second boarding of trip 3 of the on-road bus, which is the row changed below.
		JsonObject boarding = trip(BUS_ON_ROAD, 3).getAsJsonArray("boardings").get(1).getAsJsonObject();
		// The seed JSON is changed under the buses lock, which the other tests also hold while
		// they read or change it.
		synchronized (StandIns.app.buses) {
			boarding.addProperty("off", true); // 小红 gets off
		}
		try {
			// A pull refetches, and the boarded count drops to 1 once the server sees the off
			// flag.
			Device.pull("on_duty_sv", true);
			assertTrue(Device.runUntil(() -> text("bus_number_tv").equals("1"), 5000));
			Device.view("debus_function").performClick();
			assertTrue(Device.runUntil(() -> shows("bus_list_itme_name", 1), 5000));
			assertEquals("小红", text("bus_list_itme_name"));
		} finally {
			// Removing the flag restores the seed even when an assertion above fails.
			synchronized (StandIns.app.buses) {
				boarding.remove("off");
			}
		}
		// Back on the boarding tab, the count and the first name return to their seed values.
		Device.view("bus_function").performClick();
		assertTrue(Device.runUntil(() -> text("bus_number_tv").equals("2") && text("bus_list_itme_name").equals("小明"), 5000));
		Device.view("bus_children_phone").performClick();
		// Choosing the second popup entry must record a call intent with that number as the latest
		// intent.
		Device.item("teacher_moile_popup_list", 1);
		Intent call = Device.otherIntents.get(Device.otherIntents.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000011", call.getDataString());
	}

	@Test
	public void busTeachersMapFollowsThePhone() {
		open("1001");
		assertTrue(Device.runUntil(() -> text("bus_number_tv").equals("2"), 5000));
		Device.view("debus_function").performClick();
		Device.view("bus_location_iv").performClick();
		assertTrue(Device.runUntil(() -> Device.top() instanceof BusFunctionActivity, 2000));
		AMap map = ((MapView) Device.view("map")).getMap();
		// Each fix changes only the latitude; the camera must follow it exactly, keep the fixed
		// longitude and hold zoom 16.
		for (double latitude : new double[] {31.2241, 31.2262}) {
			Device.locate(latitude, 121.4655);
			assertTrue(Device.runUntil(() -> map.getCameraPosition() != null
					&& map.getCameraPosition().target.latitude == latitude, 5000));
			assertEquals(121.4655, map.getMyLocation().getLongitude(), 0);
			assertEquals(16, map.getCameraPosition().zoom, 0);
		}
		Device.back(); // the 下车 tab keeps its colour
		// The chosen tab's colour must survive the return from the map screen.
		int chosen = Device.app().getResources().getColor(R.color.C33BA60);
		assertEquals(chosen, ((TextView) Device.view("debus_tv")).getCurrentTextColor());
		assertFalse(chosen == ((TextView) Device.view("bus_tv")).getCurrentTextColor());
	}

	@Test
	public void othersSeeTheSchoolsBusesThoseOnTheRoadFirst() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		// Expected plate, state, pupil count and teacher text for each row, in list order.
		String[][] rows = {{"沪A·A1018", "在途", "2名学生", "王老师"}, {"沪A·B2046", "入库", "0名学生", "李老师"},
				{"沪A·C3310", "在途", "1名学生", "没有跟车老师"}};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text("school_bus", i));
			assertEquals(rows[i][1], text("school_onbus", i));
			assertEquals(rows[i][2], text("school_number", i));
			assertEquals(rows[i][3], text("school_teachers", i));
		}
		assertEquals("2", text("bus_number_tv"));
		// A drag must not count as a tap on a row, so the list screen stays on top.
		Device.pull("on_duty_sv", true); // a drag, no tap on the row under the finger
		Device.run(1000);
		assertTrue(Device.top() instanceof BusAndChildrenActivity);
	}

	@Test
	public void backFromABusThatSetOffItsRowMovesUpAndOpensIt() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		// Opens the third row, which is the on-duty bus, before that bus moves.
		Device.item("bus_list", 2);
		// The points are fetched before the move, so the finally can drop the point the move
		// leaves at their end.
		JsonArray points = trip(BUS_ON_DUTY, 0).getAsJsonArray("points");
		StandIns.app.buses.move(BUS_ON_DUTY, 31.2201, 121.4602);
		try {
			// Coming back refetches the list, and the bus that set off must now be the second row.
			Device.back();
			assertTrue(Device.runUntil(() -> text("school_bus", 1).equals("沪A·C3310"), 5000));
			Device.item("bus_list", 1);
			assertTrue(Device.top() instanceof PrincipalBusActivity);
			assertEquals("沪A·C3310", Device.top().getIntent().getStringExtra("bus"));
		} finally {
			synchronized (StandIns.app.buses) {
				points.remove(points.size() - 1);
			}
		}
	}

	@Test
	public void aBusOnTheRoadIsTrackedEveryTenSecondsAndItsTripsReplay() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		// Opens the first row, which is the on-road bus; its single marker must sit on the last
		// point of trip 3.
		Device.item("bus_list", 0);
		AMap map = ((MapView) Device.view("principal_bus_map")).getMap();
		JsonArray points = trip(BUS_ON_ROAD, 3).getAsJsonArray("points");
		JsonArray last = points.get(points.size() - 1).getAsJsonArray();
		assertTrue(Device.runUntil(() -> at(map, last.get(0).getAsDouble(), last.get(1).getAsDouble()), 5000));
		assertEquals("2", text("principal_bus_number"));
		assertEquals("王老师", text("teacher_mobile_tv"));
		assertTrue(Device.runUntil(() -> ((ListView) Device.view("principal_bus_emter_lv")).getCount() == 3, 5000));
		// After the move, the marker must reach the new point within 12 s, one ten-second poll
		// plus margin.
		StandIns.app.buses.move(BUS_ON_ROAD, 31.2263, 121.4690);
		assertTrue(Device.runUntil(() -> at(map, 31.2263, 121.4690), 12000));
		Device.item("principal_bus_emter_lv", 0);
		// The first trip row opens a screen with id A-03.
		assertEquals("A-03", Device.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void aParkedBusListsItsTripsMoreOnPull() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		Device.item("bus_list", 1);
		PullToRefreshListView list = (PullToRefreshListView) Device.view("emter_plv");
		// The first page holds 15 data rows, and a pull appends 2 more.
		assertTrue(Device.runUntil(() -> rows(list) == 15, 5000));
		Device.pull("emter_plv", true);
		assertTrue(Device.runUntil(() -> rows(list) == 17, 5000));
		assertFalse(list.isRefreshing());
		Device.item("emter_plv", 17);
		assertEquals("B-01", Device.top().getIntent().getStringExtra("id"));
		Device.back();
		// Returning reloads only the first page.
		assertTrue(Device.runUntil(() -> rows(list) == 15, 5000)); // the first page again
		Device.pull("emter_plv", true);
		assertTrue(Device.runUntil(() -> rows(list) == 17, 5000));
		// A pull past the last page must add nothing and leave the list visible.
		Device.pull("emter_plv", true); // past the last page
		Device.run(1000);
		assertEquals(17, rows(list));
		assertTrue(list.getRefreshableView().isShown());
	}

	@Test
	public void aTripReplaysWithItsTimeAndPlateOrSaysTheQueryFailed() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		Device.item("bus_list", 1);
		PullToRefreshListView list = (PullToRefreshListView) Device.view("emter_plv");
		assertTrue(Device.runUntil(() -> rows(list) == 15, 5000));
		Device.item("emter_plv", 1);
		// Trip 16 of the parked bus, whose plate is checked below; the time text is built with the
		// same TimeUtils calls.
		JsonObject trip = trip(868120000000102L, 16);
		long start = trip.get("start").getAsLong();
		assertEquals("出行时间： " + TimeUtils.TrackDay(start) + "-" + TimeUtils.TrackDay(trip.get("end").getAsLong())
				+ "   " + TimeUtils.TrackY(start), text("bus_travel"));
		assertEquals("沪A·B2046", text("bus_license_plate"));
		AMap map = ((MapView) Device.view("map")).getMap();
		assertTrue(Device.runUntil(() -> map.getPolylines().size() == 1, 5000));
		JsonArray points = trip.getAsJsonArray("points");
		// The one polyline must carry every point of the trip, with markers on the first and last
		// points.
		assertEquals(points.size(), map.getPolylines().get(0).getPoints().size());
		assertTrue(at(map.getMarkers().get(0), points.get(0).getAsJsonArray()));
		assertTrue(at(map.getMarkers().get(1), points.get(points.size() - 1).getAsJsonArray()));
		LatLng centre = map.getCameraPosition().target;
		// The camera centres on the midpoint, for example (31.2105 + 31.2188) / 2 = 31.21465 for
		// latitude.
		assertEquals((31.2105 + 31.2188) / 2, centre.latitude, 1e-9);
		assertEquals((121.4450 + 121.4560) / 2, centre.longitude, 1e-9);
		Device.back();
		assertTrue(Device.runUntil(() -> rows(list) == 15, 5000));
		// With an unaccepted token the next trip fetch fails, and a toast reports it.
		SPUtils.put(Device.app(), "Token", "expired");
		Device.item("emter_plv", 2);
		assertTrue(Device.runUntil(() -> "轨迹查询失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void screensOpenAtOnceAndFillWhenTheServerAnswers() {
		open("1003");
		assertTrue(Device.runUntil(() -> shows("school_bus", 2), 5000));
		synchronized (StandIns.app.buses) { // the server answers once the screen is open
			Device.item("bus_list", 0);
		}
		// The trip list is found on the top activity itself.
		ListView trips = (ListView) Device.top().findViewById(R.id.principal_bus_emter_lv);
		AMap map = ((MapView) Device.view("principal_bus_map")).getMap();
		// Once the lock is released, the data arrives and fills the open screen.
		assertTrue(Device.runUntil(() -> trips.getCount() == 3 && map.getMarkers().size() == 1, 5000));
		synchronized (StandIns.app.buses) { // a row tapped before the buses come again opens that bus
			Device.back();
			Device.item("bus_list", 1);
		}
		assertEquals("沪A·B2046", Device.top().getIntent().getStringExtra("bus"));
		PullToRefreshListView list = (PullToRefreshListView) Device.view("emter_plv");
		assertTrue(Device.runUntil(() -> rows(list) == 15, 5000));
		// The trip replay screen must also open while the lock is held, and draw its line once the
		// lock is released.
		synchronized (StandIns.app.buses) {
			Device.item("emter_plv", 1);
		}
		AMap track = ((MapView) Device.view("map")).getMap();
		assertTrue(Device.runUntil(() -> track.getPolylines().size() == 1, 5000));
	}

	/** From the launcher: the page logs the seed user in and opens the school bus. */
	private static void open(String user) {
		// Every test goes through the launcher, login and Push event, so each one starts on the
		// bus screen.
		StandIns.start();
		Device.launch();
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 8000));
		Device.html5("LoginUserModelData", StandIns.loginJson(user));
		Device.html5("Push", "SchoolBusAttendanceVC");
	}

	/** The n-th trip of the seed bus. */
	private static JsonObject trip(long machineId, int n) {
		// Scans the seed buses for a matching machineId and returns trip n of the first match.
		for (com.google.gson.JsonElement bus : StandIns.seed.getAsJsonObject("buses").getAsJsonArray("buses")) {
			if (bus.getAsJsonObject().get("machineId").getAsLong() == machineId) {
				return bus.getAsJsonObject().getAsJsonArray("trips").get(n).getAsJsonObject();
			}
		}
		// Thrown when no seed bus has this machine id.
		throw new IllegalArgumentException();
	}

	/**
	 * True only when there is exactly one marker and it sits on exactly these coordinates.
	 */
	private static boolean at(AMap map, double latitude, double longitude) {
		return map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == latitude
				&& map.getMarkers().get(0).getPosition().longitude == longitude;
	}

	/**
	 * Compares a marker with a [latitude, longitude] pair from the seed.
	 */
	private static boolean at(MarkerOptions marker, JsonArray point) {
		return marker.getPosition().latitude == point.get(0).getAsDouble()
				&& marker.getPosition().longitude == point.get(1).getAsDouble();
	}

	/**
	 * Counts data rows only, since header and footer views are subtracted from the adapter count.
	 */
	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Device.view throws IllegalArgumentException when no n-th view with this id exists, and that
	 * becomes false here.
	 */
	private static boolean shows(String id, int n) {
		try {
			Device.view(id, n);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static String text(String id, int n) {
		return Device.text(Device.view(id, n));
	}

	/**
	 * The first view with this id.
	 */
	private static String text(String id) {
		return text(id, 0);
	}
}
