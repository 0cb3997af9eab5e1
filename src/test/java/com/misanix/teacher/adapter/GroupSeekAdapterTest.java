/*
 * Checks which characters GroupSeekAdapter.compile colours for a search term, including names
 * where a character of the term also appears earlier.
 */
package com.misanix.teacher.adapter;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search highlight of matched characters. */
@RunWith(RobolectricTestRunner.class)
public class GroupSeekAdapterTest {
	/**
	 * Returns the part of the name covered by the first ForegroundColorSpan, or "" if compile
	 * added none.
	 */
	private static String marked(String like, String name) {
		GroupSeekAdapter adapter = new GroupSeekAdapter(RuntimeEnvironment.getApplication());
		adapter.setLike(like);
		SpannableStringBuilder text = adapter.compile(name);
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		return spans.length == 0 ? "" : name.substring(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]));
	}

	@Test
	public void theMatchIsMarkedEvenWhenItsLastCharacterFirstOccursEarlier() {
		assertEquals("教师", marked("教师", "阳光幼儿园教师群"));
		assertEquals("李", marked("李", "李老师"));
		// In "a_ca" the term "ca" starts at index 2; the expected mark is the single "c" (index 2
		// to 3), even though "a" first appears at index 0.
		assertEquals("c", marked("ca", "a_ca"));
	}
}
