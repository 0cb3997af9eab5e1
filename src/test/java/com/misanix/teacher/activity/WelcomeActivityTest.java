/*
 * Checks the splash screen in four cases under native graphics, so bitmaps hold real pixels. With
 * a saved token it shows the school ad served from HttpStandIn's files and then moves to login.
 * Without a token it shows the bundled image with a countdown that tapping the label skips.
 * Tapping an ad opens its page, hides and freezes the countdown, and back goes to login. An ad of
 * type 1 still counts down to login. Each test starts StandIns and launches through Device.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonObject;
import com.misanix.teacher.R;
import com.misanix.teacher.application.MyApplication;
import com.misanix.teacher.utils.SPUtils;

import server.Device;
import server.HttpStandIn;
import server.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {
	@Test
	public void withATokenTheSplashShowsTheSchoolAdThenLogin() throws Exception {
		StandIns.start();
		SPUtils.put(Device.app(), "Token", "tok-1001");
		Device.launch();
		// The expected colour is read from the same file the server hands out, so the check does
		// not depend on what the image holds.
		byte[] ad = Files.readAllBytes(HttpStandIn.FILES.resolve("ad-101.png"));
		int adColour = BitmapFactory.decodeByteArray(ad, 0, ad.length).getPixel(0, 0);
		ImageView icon = (ImageView) Device.view("welcome_icon");
		// Polls up to 5000 ms, because the view shows the ad only after it has been fetched and
		// decoded; both a bitmap drawable and a matching pixel (0, 0) are required.
		assertTrue(Device.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == adColour, 5000));
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 8000));
	}

	@Test
	public void withoutATokenTheBundledImageCountsThreeAndATapSkips() {
		StandIns.start();
		MyApplication.welcomeData = null; // a process keeps it from an earlier test's token
		Device.launch();
		// After 700 ms of run time the label must still show the three-second value.
		Device.run(700);
		assertEquals("跳过3s", Device.text(Device.view("welcome_time")));
		ImageView icon = (ImageView) Device.view("welcome_icon");
		assertEquals(BitmapFactory.decodeResource(Device.app().getResources(), R.drawable.welcome_icon).getPixel(0, 0),
				((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
		Device.view("welcome_time").performClick();
		// 500 ms is too short for the countdown to finish, so reaching login has to come from the
		// tap.
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 500));
	}

	@Test
	public void tappingAnAdWithAUrlShowsThePageAndStopsTheCountdownThenBackSkips() {
		StandIns.start();
		SPUtils.put(Device.app(), "Token", "tok-1001");
		Device.launch();
		Device.view("welcome_icon").performClick();
		assertEquals("web " + StandIns.app.fileUrl("ad-101.html"), Device.text(Device.view("welcome_wv")));
		// The label text is captured before 1500 ms pass; if it is unchanged afterwards, the
		// countdown has stopped while the page is shown.
		String left = ((TextView) Device.top().findViewById(R.id.welcome_time)).getText().toString();
		Device.run(1500);
		assertEquals(View.GONE, Device.top().findViewById(R.id.welcome_time).getVisibility());
		assertEquals(left, ((TextView) Device.top().findViewById(R.id.welcome_time)).getText().toString());
		Device.back();
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 500));
	}

	@Test
	public void anAdOfAnotherTypeStillCountsDownToLogin() {
		StandIns.start();
		JsonObject ad = StandIns.seed.getAsJsonArray("ads").get(0).getAsJsonObject();
		// This changes the shared seed in place, so the finally block puts type 0 back for the
		// tests that follow.
		ad.addProperty("type", 1);
		try {
			SPUtils.put(Device.app(), "Token", "tok-1001");
			// Cleared here for the same reason as in the no-token test, so the launch has to load
			// the ad with the changed type.
			MyApplication.welcomeData = null;
			Device.launch();
			assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 8000));
		} finally {
			ad.addProperty("type", 0);
		}
	}
}
