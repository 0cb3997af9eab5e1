package com.misanix.teacher.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.misanix.teacher.service.MyService;
import com.huawei.hms.support.api.push.PushReceiver;

/**
 * 
 * 推送接收Receiver类。<br>
 */
public class HuaWPushRecevier extends PushReceiver {

    public static final String ACTION_UPDATEUI = "action.updateUI";

    /**
     * token回调。
     * @param context   Context.
     * @param token     服务器返回的Token。
     * @param extras    附加数据。
     */
    @Override
    public void onToken(Context context, String token, Bundle extras)
    {
        // An empty token leaves the previous MyService.token in place, and MyService polls that
        // field before it connects.
        if (!token.isEmpty())
        {
        	MyService.token=token;
        }
    }

    /**
     * 推送消息回调，返回false表示不处理该消息。
     * @param context  Context
     * @param msg      推送消息内容。
     * @param bundle   附加数据
     * @return 是否处理消息。
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle)
    {
    	try {
            new String(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * 连接状态回调。
     * @param context Context
     * @param pushState 连接状态
     */
    @Override
    public void onPushState(Context context, boolean pushState)
    {
    }

    /**
     * Event回调。
     * @param context Context
     * @param event        Event类型。
     * @param extras       附加数据。
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras)
    {
    	/* 通知被点击时取消对应的通知 */
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
        	
            // A missing id falls back to 0, which means there is no notification to cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        extras.getString("pushMsg");

        // This is called after the cancel step, so the base class still receives every event,
        // including ones that are not notification clicks.
        super.onEvent(context, event,extras);
    }
	
}
