/*
 * Reads VideoLogic's private mSdkHandle by reflection and feeds it two frames of the same width,
 * 320x240 and then 320x120, at 2 bytes per pixel. It checks that the bitmap takes the second
 * frame's height; native graphics mode gives real bitmaps.
 */
package com.valvovio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The direct path's player on frames from its decode thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoLogicTest {
	@Test
	public void aNewHeightAtTheSameWidthGetsABitmapOfItsOwn() throws Exception {
		VideoLogic player = new VideoLogic(RuntimeEnvironment.getApplication());
		Field handle = VideoLogic.class.getDeclaredField("mSdkHandle");
		handle.setAccessible(true);
		SdkHandle frames = (SdkHandle) handle.get(player);
		// 320 * 240 * 2 = 153600 bytes for the first frame.
		frames.videoDataCallback(new byte[320 * 240 * 2], 0, 0, 320, 240, "");
		frames.videoDataCallback(new byte[320 * 120 * 2], 0, 40, 320, 120, "");
		assertEquals(120, player.bitmap().getHeight());
	}
}
