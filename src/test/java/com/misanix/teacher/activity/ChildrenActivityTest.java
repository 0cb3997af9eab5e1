/*
 * Checks that the page's PushWebVC event opens ChildrenActivity with the given title and URL, and
 * that its back button returns to LoginActivity. No login is needed.
 */
package com.misanix.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.Device;
import server.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildrenActivityTest {
	@Test
	public void thePageOpensAWebPageWithItsTitleAndBackReturns() {
		StandIns.start();
		Device.launch();
		Device.view("welcome_time").performClick();
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 3000));
		String url = StandIns.app.fileUrl("ad-101.html");
		Device.html5("PushWebVC", "{\"WebVCTitle\":\"开学季\",\"WebVCUrl\":\"" + url + "\"}");
		assertTrue(Device.top() instanceof ChildrenActivity);
		// children_wb's text is expected to be "web " plus the loaded URL, so one string compares
		// both views.
		assertEquals("开学季 web " + url, Device.text(Device.view("children_title")) + " " + Device.text(Device.view("children_wb")));
		Device.view("children_back").performClick();
		Device.run(100);
		assertTrue(Device.top() instanceof LoginActivity);
	}
}
