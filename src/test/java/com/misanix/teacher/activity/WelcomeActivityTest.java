package com.misanix.teacher.activity;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
		byte[] ad = Files.readAllBytes(HttpStandIn.FILES.resolve("ad-101.png"));
		int adColour = BitmapFactory.decodeByteArray(ad, 0, ad.length).getPixel(0, 0);
		ImageView icon = (ImageView) Device.view("welcome_icon");
		assertTrue(Device.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == adColour, 5000));
		assertTrue(Device.runUntil(() -> Device.top() instanceof LoginActivity, 8000));
	}
}
