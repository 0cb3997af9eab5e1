/*
 * Checks TimeUtils's text for how long ago a time was, and its clock-time formats, using the
 * default time zone.
 */
package com.misanix.teacher.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Times as the app writes them: how long ago, and the clock time. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
	private static String ago(long millis) {
		// Formats a time millis before now as text for getTimeDesc to read; the extra 30 s in the
		// cases keeps a slow second inside the unit, so 12 min 30 s reads as 12分钟前.
		return TimeUtils.getTimeDesc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis)));
	}

	@Test
	public void theTimeAgoCountsTheSecondsMinutesOrHours() {
		assertEquals("30秒前", ago(30000));
		assertEquals("12分钟前", ago(12 * 60000 + 30000));
		assertEquals("5小时前", ago(5 * 3600000 + 30000));
	}

	@Test
	public void anAfternoonTimeReadsAsAfternoon() {
		// Month 0 is January in GregorianCalendar.
		long afternoon = new GregorianCalendar(2024, 0, 1, 15, 30, 0).getTimeInMillis();
		assertEquals("2024:01:01 15:30:00", TimeUtils.getInstance().ToStr(afternoon));
		// Gives ToStr the Date.toString form of the same moment.
		assertEquals("15:30", TimeUtils.ToStr(new Date(afternoon).toString()));
	}
}
