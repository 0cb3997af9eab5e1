/*
 * Maps an emoticon tag string to its drawable resource id using two parallel arrays, where the tag
 * at names[i] pairs with icon[i].
 */
package com.misanix.teacher.utils;

import com.misanix.teacher.R;

public class EmotionUtils {
	/**
	 * Linear search by exact string match: "[牙牙大笑]" sits at index 2, so it returns icon[2]. An
	 * unknown tag falls back to icon[0] instead of failing, and a null template throws
	 * NullPointerException.
	 */
	public static int Emotion(String template) {
		for (int i = 0; i < names.length; i++) {
			if (template.equals(names[i])) {
				return icon[i];
			}
		}
		return icon[0];
	}

	/**
	 * Holds 19 tags in the same order as the 19 entries of icon. A new tag needs its drawable at
	 * the same index, or a lookup past the end of icon throws.
	 */
	public static String names[] = { "[牙牙撒花]", "[牙牙尴尬]", "[牙牙大笑]","[牙牙组团]",
			"[牙牙凄凉]", "[牙牙吐血]", "[牙牙花痴]", "[牙牙疑问]", "[牙牙爱心]", "[牙牙害羞]", "[牙牙牙买碟]]",
			"[牙牙亲一下]", "[牙牙大哭]", "[牙牙愤怒]", "[牙牙挖鼻屎]", "[牙牙嘻嘻]", "[牙牙漂漂]",
            "[牙牙冰冻]","[牙牙傲娇]"};
	public static int[] icon = {R.drawable.tt_yaya_e1, R.drawable.tt_yaya_e2,
			R.drawable.tt_yaya_e3, R.drawable.tt_yaya_e4,R.drawable.tt_yaya_e5,
            R.drawable.tt_yaya_e6, R.drawable.tt_yaya_e7, R.drawable.tt_yaya_e8,
            R.drawable.tt_yaya_e9, R.drawable.tt_yaya_e10, R.drawable.tt_yaya_e11,
            R.drawable.tt_yaya_e12, R.drawable.tt_yaya_e13, R.drawable.tt_yaya_e14,
            R.drawable.tt_yaya_e15, R.drawable.tt_yaya_e16, R.drawable.tt_yaya_e17,
            R.drawable.tt_yaya_e18, R.drawable.tt_yaya_e19,};

}
