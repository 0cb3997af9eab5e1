/*
 * Answers network questions through system services obtained from the Context stored in
 * GlobalValue. setContext must be called first, or getContext returns null and each method throws
 * a NullPointerException.
 */
package com.welmenia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {

	/**
	 * True if either the Wi-Fi or the mobile network type reports connected.
	 */
	public static boolean isNETConnected() {
		return  isWIFIConnectivity() || isMobleConnectivity();
	}

	public static boolean isWIFIConnectivity() {
		ConnectivityManager manager = (ConnectivityManager) GlobalValue
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A device without this network type gets a null NetworkInfo, which is reported as not
		// connected.
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	public static boolean isMobleConnectivity() {
		ConnectivityManager manager = (ConnectivityManager) GlobalValue
				.getInstance().getContext().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}

	public static DhcpInfo getDHCP() {
		WifiManager wManagerForCheck = (WifiManager) GlobalValue.getInstance()
				.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// DHCP data is returned only while Wi-Fi is enabled; otherwise the result is null.
		if (wManagerForCheck.isWifiEnabled()) {
			return wManagerForCheck.getDhcpInfo();
		}else
		{
			return null;
		}
	}

	public static String getWifiInfo(){
		WifiManager wifiMgr = (WifiManager) GlobalValue.getInstance()
				.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		if(info!=null) {
			return info.getSSID();
		}
		else
		{
			// A fixed text returned in place of an SSID when there is no connection info.
			return "无连接";
		}

	}
}
