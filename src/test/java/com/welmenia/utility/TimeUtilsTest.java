/*
 * Formats a time some seconds before now and checks the seconds, minutes and hours wording that
 * getTimeDesc gives.
 */
package com.welmenia.utility;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How long ago a time was, in words. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
	/**
	 * The pattern drops milliseconds, so the described time can be off by under a second. For
	 * example, 25*60+10 is 1510 s, which stays 25 minutes either way.
	 */
	private static String ago(long seconds) {
		return TimeUtils.getTimeDesc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000)));
	}

	@Test
	public void secondsMinutesAndHoursAreTheElapsedAmount() {
		assertEquals("30秒前", ago(30));
		assertEquals("59秒前", ago(59));
		assertEquals("25分钟前", ago(25 * 60 + 10));
		assertEquals("3小时前", ago(3 * 3600 + 100));
	}
}
