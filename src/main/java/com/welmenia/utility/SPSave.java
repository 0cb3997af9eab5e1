/*
 * Wraps one private SharedPreferences file, named by APP_PERFRENCE, for simple string and boolean
 * settings. Each record call commits at once, and loads fall back to defaults.
 */
package com.welmenia.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SPSave {
	// 全局配置文件
	public static final String APP_PERFRENCE = "com.dongdianyunshi";
	/**
	 * Public and non-final, so changing it affects only SPSave objects built afterwards.
	 */
	public static int MODE = Context.MODE_PRIVATE;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	// 构造函数
	public SPSave(Context context) {
		setting = context.getSharedPreferences(APP_PERFRENCE, MODE);
		editor = setting.edit();
	}

	public void record(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously and returns a success flag, which is not used here.
		editor.commit();
	}

	public void record(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 获取存储信息 */
	public String load(String key) {

		// A missing key yields an empty string.
		return setting.getString(key, "");
	}

	public boolean loadBoolean(String key) {
		return setting.getBoolean(key, false);
	}

	public boolean loadBoolean(String key, boolean bFlag) {
		return setting.getBoolean(key, bFlag);
	}
}
