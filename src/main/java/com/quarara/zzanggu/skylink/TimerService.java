/*
 * Runs a background service that every ten seconds, when the network is up, checks on a worker
 * thread how long the player has been away and posts reminder notifications. The quit time and
 * one-shot flags live in the "pref" shared preferences, so each reminder stage fires once per quit
 * time and the stages advance in order. Every 60th connected tick it also asks the push server,
 * through a Volley queue, for pending texts. Every notification passes through a main-thread
 * handler to inform, which posts only when the game is not in front. On destroy it stops its timer
 * and queue and starts itself again.
 */
package com.quarara.zzanggu.skylink;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tencent.tmgp.lbxxttxs.R;
import com.tencent.tmgp.lbxxttxs.ZZangGu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerService extends Service {
    private static String TAG = "TimerService";
    /**
     * Title used on every notification that inform posts from this service.
     */
    private static String pushLabel = "蜡笔小新天天向上";
    private static String chocobiFullMessage1 = "心点心点心点！我的心点满了！快来继续挑战吧~";
    private static String chocobiFullMessage2 = "我有一句名言，巧克力饼干绝对不要留到第二天！";
    private static String chocobiFullMessage3 = "能量补充完毕, 我要继续挑战！动感光波~~~哔哔哔哔哔~";
    private static String quit1DayMessage = "你回来了~来和我一起玩吧！";
    private static String quit3DayMessage = "露屁屁外星人邀你一起拯救春日部~";
    private static String quit5DayMessage = "小白寂寞了,快回来陪陪它吧!";
    private static String quit7DayMessage = "快回来活动一下手指吧！";

    private NotificationManager _nm;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private RequestQueue mQueue;
    /**
     * Counts connected ticks; with a 10 s period, reaching 60 means a server request about every
     * 10 minutes (60 × 10 000 ms).
     */
    private int m_serverCounter = 0;
    private final int MAX_ServerCounter = 60;

    /**
     * Serves as both the initial delay and the period of the timer, in milliseconds.
     */
    private final int TIMER_DELAY = 10000;
    /**
     * Incremented after each post so that reminders don't replace one another in the status bar.
     */
    private int m_notificationId = 2313;

    /**
     * Created while the service is constructed, so it is bound to that thread's looper, the main
     * one; worker threads and Volley callbacks hand texts here, and inform runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inform(pushLabel, msg.getData().getString("content"));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "========= oncreate start");
        _nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks without a network connection do nothing, and they don't advance the server
                // counter either.
                if (NetWorkInfo.isNetworkConnected(TimerService.this)) {
                    // Each tick spawns its own thread, so a slow getMessage does not hold up the
                    // timer thread.
                    runGetMessage();
                }
            }
        };

        // First run comes after 10 s, then one every 10 s.
        mTimer.schedule(mTimerTask, TIMER_DELAY, TIMER_DELAY);

        // Requests that getMessage adds are processed by this queue, which is started explicitly.
        mQueue = Volley.newRequestQueue(this);
        mQueue.start();
    }

    private void runGetMessage() {
        new Thread(new Runnable() {
            public void run() {
                getMessage();
            }
        }).start();
    }

    /**
     * Reads the quit time and flags, sends at most one reminder per call, and on every 60th call
     * queues a server request.
     */
    private void getMessage() {
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // "-1" means no quit time is saved; a non-numeric value would make Long.parseLong below
        // throw on this worker thread.
        String quitTime = prefs.getString("ZGQuitTime", "-1");
        Boolean chocoMaxPushShowed = prefs.getBoolean("ZGChocoMaxShowed", false);
        Boolean day1PushShowed = prefs.getBoolean("ZGQuitTime1day", false);
        Boolean day3PushShowed = prefs.getBoolean("ZGQuitTime3day", false);
        Boolean day5PushShowed = prefs.getBoolean("ZGQuitTime5day", false);
        Boolean day7PushShowed = prefs.getBoolean("ZGQuitTime7day", false);
        // Quit time is compared in seconds, so the current time is converted from milliseconds.
        long iCurrentTime = System.currentTimeMillis() / 1000;
        long oneDayinSec = 24 * 3600;
        String chocobiFullMessage;
        // nextInt(3) gives 0, 1 or 2: 0 picks message 2, 1 picks message 3, and 2 keeps message 1.
        int randomIndex = new Random().nextInt(3);
        chocobiFullMessage = chocobiFullMessage1;
        if (randomIndex == 0)
            chocobiFullMessage = chocobiFullMessage2;
        if (randomIndex == 1)
            chocobiFullMessage = chocobiFullMessage3;
        Message msg = new Message();
        long iQuitTime = Long.parseLong(quitTime);
        // The else-if chain looks only at the first stage whose flag is still false, so stages go
        // choco, then 1, 3, 5 and 7 days, with at most one sent per call. Example: with quit time
        // T, a call after T sends the choco text, and only a later call after T + 86 400 can send
        // the 1-day text.
        if (iQuitTime != -1) {
            if (chocoMaxPushShowed == false) {
                if (iQuitTime < iCurrentTime) {
                    msg.getData().putString("content", chocobiFullMessage);
                    handler.sendMessage(msg);
                    editor.putBoolean("ZGChocoMaxShowed", true);
                    editor.commit();
                }
            } else if (day1PushShowed == false) {
                if (iQuitTime + oneDayinSec < iCurrentTime) {
                    msg.getData().putString("content", quit1DayMessage);
                    handler.sendMessage(msg);
                    editor.putBoolean("ZGQuitTime1day", true);
                    editor.commit();
                }
            } else if (day3PushShowed == false) {
                if (iQuitTime + 3 * oneDayinSec < iCurrentTime) {
                    msg.getData().putString("content", quit3DayMessage);
                    handler.sendMessage(msg);
                    editor.putBoolean("ZGQuitTime3day", true);
                    editor.commit();
                }
            } else if (day5PushShowed == false) {
                if (iQuitTime + 5 * oneDayinSec < iCurrentTime) {
                    msg.getData().putString("content", quit5DayMessage);
                    handler.sendMessage(msg);
                    editor.putBoolean("ZGQuitTime5day", true);
                    editor.commit();
                }
            } else if (day7PushShowed == false) {
                if (iQuitTime + 7 * oneDayinSec < iCurrentTime) {
                    msg.getData().putString("content", quit7DayMessage);
                    handler.sendMessage(msg);
                    editor.putBoolean("ZGQuitTime7day", true);
                    editor.commit();
                }
            }
        }
        // Counted on every connected call, whether or not a reminder went out.
        m_serverCounter++;
        if (m_serverCounter >= MAX_ServerCounter) {
            m_serverCounter = 0;
            // Falls back to player 1 when no index is stored; a non-numeric value throws in
            // Integer.parseInt.
            String pIndex = prefs.getString("ZGPlayerIndex", "1");
            final int iPlayerIndex = Integer.parseInt(pIndex);
            ProtocolPush pr = new ProtocolPush();
            pr.setPlayerIndex(iPlayerIndex);

            // The reply is read as {retMap: {list: [{pcontent: ...}]}}, and each entry becomes its
            // own notification; a missing key jumps to the catch and skips the entries not yet
            // handled.
            ParamsRequest pRequest = new ParamsRequest(pr, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject retMap = response.getJSONObject("retMap");
                        JSONArray list = retMap.getJSONArray("list");
                        Log.d(TAG, pIndex + " pIndex = " + iPlayerIndex + " / list = " + list.toString());
                        for (int i = 0; i < list.length(); i++) {
                            String notifytext = list.getJSONObject(i).getString("pcontent");
                            Message msg = new Message();
                            msg.getData().putString("content", notifytext);
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failed requests are only logged; the next try comes 60 connected ticks
                    // later.
                    Log.d(TAG, "onErrorResponse");
                }
            });

            mQueue.add(pRequest);
        }
    }

    /**
     * Nothing is posted or kept for later while the game's own package is the top task.
     */
    private void inform(String label, String content) {
        if (isTopActivity(this) == false) {
            Notification notification = new Notification(R.drawable.icon,
                    content, System.currentTimeMillis());
            // Auto-cancel clears the notification once it is tapped; the tap opens ZZangGu in a
            // new task, since a service has no task of its own.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent i = new Intent(this, ZZangGu.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(this, label, content, contentIntent);

            _nm.notify(m_notificationId, notification);
            m_notificationId++;
        }
    }

    /**
     * True only if the most recent running task has the game package at its top activity; an empty
     * list gives false.
     */
    protected boolean isTopActivity(Context context) {
        String packageName = "com.tencent.tmgp.lbxxttxs";

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
                .getRunningTasks(1);

        return (tasksInfo.size() > 0 && (packageName.equals(tasksInfo.get(0).topActivity
                .getPackageName())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and the queue must be stopped before the restart, or the old threads would
        // keep running alongside the new ones.
        mTimer.cancel();
        mQueue.stop();
        // Starts a new instance after teardown, so destroying the service brings it straight back.
        Intent intent = new Intent(this, TimerService.class);
        startService(intent);
    }

    /**
     * Returns the current local time as yyyy-MM-dd HH:mm:ss.
     */
    public String formatDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Looks through at most 30 running services for this class's fully qualified name and returns
     * true on the first match.
     */
    public static boolean isServiceRun(Context mContext) {
        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo info = serviceList.get(i);
            if (info.service.getClassName().equals(
                    "com.quarara.zzanggu.skylink.TimerService")) {
                isRun = true;
                break;
            }
        }
        return isRun;
    }
}
