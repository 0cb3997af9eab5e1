package com.misanix.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.misanix.teacher.bean.NetEvent;

import de.greenrobot.event.EventBus;

/**
 * 网络变化：posts the new state as a NetEvent, which the chat screens show as their "no network" bar.
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		EventBus.getDefault().post(new NetEvent(connected, connected && info.getType() == ConnectivityManager.TYPE_MOBILE,
				connected && info.getType() == ConnectivityManager.TYPE_WIFI));
	}
}
