/*
 * Reads the version code and the version name of the package "com.misanix.teacher" from the
 * PackageManager and returns them as strings. The package name is fixed, not taken from the
 * Context, and either method returns null when that package is not installed.
 */
package com.misanix.teacher.version_update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * @ClassName: GetVersionCode
 * @Description: 获取版本号
 * 
 */
public class GetVersionCode {

	/**
	 * 获取版本号     versionCode -- 1,2,3....
	 */
	public static String getVersionCode(Context ctx) {
		// 包管理器
		PackageManager pm = ctx.getPackageManager();
		String versionCode = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo("com.misanix.teacher", 0);
			// The integer versionCode is turned into text, so 3 becomes "3".
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	
	/**
	 * 获取版本名称    versionName -- 0.0.1,0.0.2.....
	 */
	public static String getVersionName(Context ctx) {
		// 包管理器
		PackageManager pm = ctx.getPackageManager();
		String versionName = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo("com.misanix.teacher", 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
