package com.misanix.teacher.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

    private static String launched(Application app, Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void notificationClicksStartTheAppAndAliasFailuresRetryWithTheUserIdThreeTimes() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(".activity.WelcomeActivity", launched(app,
                new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory("com.misanix.teacher")));
        assertEquals(".activity.WelcomeActivity", launched(app,
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("clicked", true)));

        final List<String> calls = new ArrayList<>();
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
            new XiaoMiReceiver().onReceive(app, new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                    .putExtra("command", "set-alias").putExtra("resultCode", resultCode));
        }
        assertEquals(List.of("setAlias 1001", "setAlias 1001", "setAlias 1001"), calls);
    }
}
