package com.quarara.zzanggu.skylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.lbxxttxs.R;
import com.tencent.tmgp.lbxxttxs.ZZangGu;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimerServiceTest {
    private static final long DAY = 24 * 3600;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    private ServiceController<TimerService> controller;
    private boolean destroyed;

    @Before
    public void create() {
        controller = Robolectric.buildService(TimerService.class).create();
    }

    @After
    public void destroy() {
        if (!destroyed) {
            controller.destroy();
        }
    }

    private int counter() {
        return ReflectionHelpers.getField(controller.get(), "m_serverCounter");
    }

    private TimerTask timerTask() {
        return ReflectionHelpers.getField(controller.get(), "mTimerTask");
    }

    /** Runs one real tick, waits for its worker thread and delivers what it posted. */
    private void tick() throws Exception {
        int before = counter();
        timerTask().run();
        waitFor(() -> counter() != before);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void quitDaysAgo(long days) {
        prefs.edit().putString("ZGQuitTime",
                String.valueOf(System.currentTimeMillis() / 1000 - days * DAY)).commit();
    }

    private String text(int id) {
        return shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString();
    }

    @Test
    public void quitRemindersPostOneATickInOrderEachOnceWhenDue() throws Exception {
        quitDaysAgo(2);
        tick();
        tick();
        tick();
        assertEquals(2, shadowOf(nm).size());
        assertEquals("你回来了~来和我一起玩吧！", text(2314));
        assertTrue(prefs.getBoolean("ZGQuitTime1day", false));
        assertFalse(prefs.getBoolean("ZGQuitTime3day", false));

        quitDaysAgo(8);
        tick();
        tick();
        tick();
        tick();
        assertEquals(5, shadowOf(nm).size());
        assertEquals("露屁屁外星人邀你一起拯救春日部~", text(2315));
        assertEquals("小白寂寞了,快回来陪陪它吧!", text(2316));
        assertEquals("快回来活动一下手指吧！", text(2317));
        assertTrue(prefs.getBoolean("ZGQuitTime7day", false));
    }

    @Test
    public void noQuitTimePostsNothingAndOfflineTicksDoNothing() throws Exception {
        tick();
        assertEquals(1, counter());
        assertEquals(0, shadowOf(nm).size());

        quitDaysAgo(8);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        timerTask().run();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, counter());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void notificationOpensTheGameAndIsDroppedWhileTheGameIsOnTop() throws Exception {
        quitDaysAgo(8);
        tick();
        Notification n = shadowOf(nm).getNotification(2313);
        assertEquals("蜡笔小新天天向上", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.icon, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(ZZangGu.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
        game.topActivity = new ComponentName(app, ZZangGu.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(game));
        tick();
        assertTrue(prefs.getBoolean("ZGQuitTime1day", false));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void everySixtiethTickPostsEachPushOfTheServersReply() throws Exception {
        prefs.edit().putString("ZGPlayerIndex", "7").commit();
        List<String> requests = new ArrayList<>();
        String[] reply = {"{\"retMap\":{\"list\":[{\"pcontent\":\"one\"},{\"pcontent\":\"two\"}]}}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/push", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            for (int i = 0; i < 59; i++) {
                tick();
            }
            assertEquals(0, shadowOf(nm).size());
            tick();
            waitFor(() -> shadowOf(nm).size() == 2);
            assertEquals(Collections.singletonList("playerIndex=7"), requests);
            assertEquals("one", text(2313));
            assertEquals("two", text(2314));

            reply[0] = "not json";
            for (int i = 0; i < 60; i++) {
                tick();
            }
            waitFor(() -> ShadowLog.getLogsForTag("TimerService").stream()
                    .anyMatch(log -> log.msg.equals("onErrorResponse")));
            assertEquals(2, requests.size());
            assertEquals(2, shadowOf(nm).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void destroyCancelsTheTimerAndStartsTheServiceAgain() {
        controller.destroy();
        destroyed = true;
        assertEquals(TimerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Timer timer = ReflectionHelpers.getField(controller.get(), "mTimer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    @Test
    public void formatDateIsTheCurrentTime() throws Exception {
        String date = controller.get().formatDate();
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 2000);
    }
}
