/*
 * Works out which phone vendor the device belongs to and returns one of the CommonConstantUtils
 * codes. It checks in a fixed order: the Meizu manufacturer name, then a MIUI property read
 * through a getprop subprocess, then an EMUI version read by reflection or a HUAWEI manufacturer
 * name. If none of these match, it compares lowercase prefixes of the model name. Anything still
 * unmatched gets JiGuang.
 */
package com.misanix.teacher.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * 手机系统信息工具类
 * 
 */
public class PhoneModelUtils {

	private final static String TAG = "PhoneModelUtils";
	
	/**
	 * 返回 厂商  1 华为  2 小米  3 魅族  0 其它
	 */
	public static int phoneModel(){
		// These are prefixes matched against the lowercased model name. The Huawei list is tried
		// before the Xiaomi list, so a model that fits both counts as Huawei.
		String  h_str[] = new String[]{"huawei","h60","eva"};		
		String x_str[] = new String[]{"mi","redmi","hm","2014011","2014501","2014813"};
		// Vendor checks run before the model prefixes, so a matching manufacturer or ROM property
		// wins over the model name.
		if(isMeiZuRom()){
			return CommonConstantUtils.MeiZu;
		}else if(isMiuiRom()){
			return CommonConstantUtils.XiMi;
		}else{
			// getEmuiVersion returns an empty string when the property cannot be read, so a
			// non-empty result means an EMUI build.
			if(!getEmuiVersion().isEmpty() || isHuaweiRom()) {
				Log.i(TAG,"华为="+getEmuiVersion());
				Log.i(TAG,"华为="+isHuaweiRom());
				return CommonConstantUtils.HuaWei;
			}
		}
		// This point is reached only when no ROM or manufacturer check matched.
		String current = getSystemModel();
		//华为
		for(int i=0;i<h_str.length;i++){		
			if(current.toLowerCase().startsWith(h_str[i])){
				return CommonConstantUtils.HuaWei;
			}
		}
		//小米
		for(int i=0;i<x_str.length;i++){		
			if(current.toLowerCase().startsWith(x_str[i])){
				return CommonConstantUtils.XiMi;
			}
		}
		//其它
		return CommonConstantUtils.JiGuang;
	}
	/**
	 * 返回当前手机生产商名称
	 */
	public static String model(){
		return android.os.Build.MANUFACTURER;
	}
	/**
	 * 判断是否为华为手机
	 */
	public static boolean isHuaweiRom() {
		String manufacturer = android.os.Build.MANUFACTURER;
		Log.i(TAG,"manufacturer=" + manufacturer);
		if (!TextUtils.isEmpty(manufacturer)) {
			// The match is case-sensitive, so only the uppercase spelling counts.
			return manufacturer.contains("HUAWEI");
		}
		return false;
	}

	/**
	 * 判断是否为魅族手机
	 */
	public static boolean isMeiZuRom() {
		String manufacturer = android.os.Build.MANUFACTURER;
		if (!TextUtils.isEmpty(manufacturer)) {
			// The match is case-sensitive, like the Huawei check.
			return manufacturer.contains("Meizu");
		}
		return false;
	}

	/**
	 * 判断是否为小米手机
	 */
	public static boolean isMiuiRom() {
		String miuiProperty = "ro.miui.ui.version.name";
		String line = getSystemProperty(miuiProperty);
		// TextUtils.isEmpty treats both null and "" as empty, so a failed read or an unset
		// property both mean not MIUI.
		if (!TextUtils.isEmpty(line)) {
			return true;
		}
		return false;
	}

	/**
	 * Runs getprop as a separate process and returns only the first line of its output. It returns
	 * null if reading fails or the process prints nothing.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),
					1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			Log.e(TAG, "Unable to read sysprop " + propName, ex);
			return null;
		} finally {
			// The stream is closed in finally as well, so it is released even after an exception.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}
	/**
	 * 手机系统信息
	 */
	public static String getSystemModel() {

		return android.os.Build.MODEL;
	}
	

    /**
     * 华为获取系统版本号
     */
    public static String getEmuiVersion() {
        Class<?>[] classArgs = new Class[1];
        classArgs[0] = String.class;
        Object[] params = new Object[1];
        params[0] = "ro.build.version.emui";
        String emuiVersion = "";
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesClass.getDeclaredMethod("get", classArgs);
            // get is static, so the receiver passed here is not used.
            Object invoke = get.invoke(SystemPropertiesClass, params);
            emuiVersion = (String) invoke;
            Log.i(TAG,"version=" + emuiVersion);

        } catch (ClassNotFoundException e) {
            Log.e(TAG, " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.e(TAG, " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.e(TAG, " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, " getEmuiVersion wrong");
        }
        return emuiVersion;
    }
}
