package com.misanix.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misanix.teacher.bean.NetEvent;
import com.misanix.teacher.utils.NetUtils;

import de.greenrobot.event.EventBus;

/**
 * 网络变化：posts the new state as a NetEvent, which the chat screens show as their "no network" bar.
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = NetUtils.GetNetworkType(context);
		EventBus.getDefault().post(new NetEvent(!"".equals(type), "MOBILE".equals(type), "WIFI".equals(type)));
	}
}
