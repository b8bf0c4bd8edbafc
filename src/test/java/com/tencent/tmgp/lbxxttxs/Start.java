package com.tencent.tmgp.lbxxttxs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: plays the host's part under Robolectric until stopped (Ctrl-C).
 * Run it with {@code mvn -B test -Dtest=Start}; a plain {@code mvn -B test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int printed = 0;
        while (true) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("starting " + started.getComponent().getClassName());
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> all = shadowOf(nm).getAllNotifications();
            for (; printed < all.size(); printed++) {
                Notification n = all.get(printed);
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            Thread.sleep(100);
        }
    }
}
