package com.tencent.tmgp.lbxxttxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void handle(Intent intent) {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private void push(String message) {
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
    }

    private void topActivity(String className) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("some.package", className);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    @Test
    public void pushWakesTheScreenPostsItAndOpensThePopup() {
        topActivity("com.android.launcher.Launcher");
        push("Hi#11?Go");

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Go", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        assertEquals(ZZangGu.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Popup.class.getName(), popup.getComponent().getClassName());
        assertEquals("Go", popup.getStringExtra("title"));
        assertEquals("Hi", popup.getStringExtra("message"));
        assertEquals(0, popup.getIntExtra("push_num", -1));
    }

    @Test
    public void soundFlagAndPopupFlagAndTheGameOnTop() {
        push("Hi#00?Go");
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(nm).getNotification(0).defaults);
        assertNull(shadowOf(app).getNextStartedActivity());

        push("Hi#01?Go");
        assertNotNull(shadowOf(app).getNextStartedActivity());

        topActivity(ZZangGu.class.getName());
        push("Hi#01?Go");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent registration(String extra, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
    }

    @Test
    public void registrationEventsReachTheCallbacks() {
        handle(registration("registration_id", "abc"));
        handle(registration("unregistered", "abc"));
        handle(registration("error", "SERVICE_NOT_AVAILABLE"));
        handle(registration("error", "ACCOUNT_MISSING"));
        assertEquals(Arrays.asList("on Registered abc", "on unregistered abc",
                "on recoverable error SERVICE_NOT_AVAILABLE", "on Error ACCOUNT_MISSING"),
                ShadowLog.getLogsForTag("GCM IS").stream().map(log -> log.msg)
                        .collect(Collectors.toList()));
    }
}
