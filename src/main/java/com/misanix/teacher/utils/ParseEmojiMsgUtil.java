/*
 * Turns the input box text into the message to send, returning its characters unchanged.
 */
package com.misanix.teacher.utils;

import android.content.Context;

public class ParseEmojiMsgUtil {

	/**
	 * 输入框内容转为发送的文字。输入框里只有文字（表情以 [名称] 文字发送），原样返回
	 */
	public static String convertToMsg(CharSequence text, Context context) {
		return text.toString();
	}
}
