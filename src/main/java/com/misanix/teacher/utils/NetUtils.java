package com.misanix.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * 网络状态
 */
public class NetUtils {
	private static NetUtils instance;

	public static synchronized NetUtils getIntance() {
		if (instance == null) {
			instance = new NetUtils();
		}
		return instance;
	}

	/**
	 * "WIFI" on Wi-Fi, "" with no network, "MOBILE" on any other network.
	 */
	public static String GetNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	/**
	 * Sends 11 (show the no-network bar) or 12 (hide it) to handler. Returns the new message's
	 * state: 1 (failed, resend) without a network, else 0.
	 */
	public int DiagnoseNetwork(Context context, Handler handler) {
		boolean connected = !"".equals(GetNetworkType(context));
		handler.sendEmptyMessage(connected ? CommonConstantUtils.CHAT_YES_NETWORK : CommonConstantUtils.CHAT_NO_NETWORK);
		return connected ? 0 : 1;
	}
}
