/*
 * Holds one lazily created shared instance. Its SendPhoto method has no body, and the context
 * argument is not used.
 */
package com.misanix.teacher.utils;

import android.content.Context;

public class SendDataUtils {

	public static final SendDataUtils getInstance(Context context) {
		return LazyHolder.chat_list;
	}

	private static class LazyHolder {
		private static final SendDataUtils chat_list = new SendDataUtils();
	}
	
	public void  SendPhoto(){
		
	}
}
