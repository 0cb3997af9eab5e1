/*
 * Sends the broadcasts the push SDKs deliver and checks that the app's receivers react. JPush and
 * MiPush notification clicks must start WelcomeActivity. MiPush set-alias results with code 22022
 * must retry setAlias with the saved user id, which is seen through a Logger hook. An HMS
 * registration must store its token in MyService.token, and an HMS click must cancel the
 * notification with the given id.
 */
package com.misanix.teacher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.misanix.teacher.R;
import com.misanix.teacher.service.MyService;
import com.misanix.teacher.utils.SPUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The vendor push receivers, reached through their SDK stand-ins' broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VendorReceiversTest {

    /**
     * Sends the broadcast, idles the main looper so the receiver runs, and returns the short class
     * name of the next started activity; if no activity was started, getComponent is called on
     * null and throws.
     */
    private static String launched(Application app, Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void notificationClicksStartTheAppAndAliasFailuresRetryWithTheUserIdThreeTimes() {
        Application app = RuntimeEnvironment.getApplication();
        // The category has to match the app's package for the JPush click to reach its receiver.
        assertEquals(".activity.WelcomeActivity", launched(app,
                new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.misanix.teacher")));
        assertEquals(".activity.WelcomeActivity", launched(app,
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("clicked", true)));

        final List<String> calls = new ArrayList<>();
        // Only the one-argument log is recorded, so calls collects exactly the messages the SDK
        // logger gets through that method.
        Logger.setLogger(app, new LoggerInterface() {
            public void setTag(String tag) {
            }

            public void log(String content, Throwable t) {
            }

            public void log(String content) {
                calls.add(content);
            }
        });
        SPUtils.put(app, "ChatUserId", "1001");
        // Android makes a new manifest receiver for each broadcast.
        for (long resultCode : new long[] {22022, 22022, 0, 22022, 22022}) {
            // Each result goes to a fresh XiaoMiReceiver, so the limit checked below has to hold
            // across instances.
            new XiaoMiReceiver().onReceive(app, new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                    .putExtra("command", "set-alias").putExtra("resultCode", resultCode));
        }
        // Five results, four of them 22022 with a 0 in the middle, must produce exactly three
        // setAlias calls, each with the saved id 1001.
        assertEquals(List.of("setAlias 1001", "setAlias 1001", "setAlias 1001"), calls);
    }

    @Test
    public void anHmsTokenReachesMyServiceAndAClickedNotificationIsCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hms-7"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted first, so the click carrying pushNotifyId 7 has something to
        // cancel.
        manager.notify(7, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushNotifyId", 7)
                .putExtra("pushMsg", "{}"));
        // One idle delivers both broadcasts before the token and the notification are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hms-7", MyService.token);
        assertNull(shadowOf(manager).getNotification(7));
    }
}
