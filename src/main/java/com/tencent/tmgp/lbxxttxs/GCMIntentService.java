/*
 * Receives pushed messages through the GCMBaseIntentService base class and turns each one into a
 * status-bar notification and a brief screen wake. When the message asks for it and the game is
 * not on top, it also opens a Popup activity. Body, flags and title arrive packed into one string.
 * The registration and error callbacks only log.
 */
package com.tencent.tmgp.lbxxttxs;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {
	
	public static final String SEND_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Passes SEND_ID to the base class as the sender id.
     */
    public GCMIntentService() {
        this(SEND_ID);
    }
	
	public GCMIntentService(String p_senderid) {
		super(p_senderid);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCM IS", "on Error " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Format is body#SPxTitle: the text before the first '#', then a sound flag, a popup flag,
		// one skipped character and the title. Example: "Hi#10xNews" gives message "Hi", isSound
		// "1", isPopup "0" and title "News".
		String orgMessage = intent.getStringExtra("message");
		// Without a '#', indexOf returns -1 and substring(0, -1) throws; fewer than three
		// characters after the '#' also throw.
		int sharpindx = orgMessage.indexOf("#");
		final String message = orgMessage.substring(0,sharpindx);
		orgMessage = orgMessage.substring(sharpindx + 1);
		
		String isSound = orgMessage.substring(0,1);
		String isPopup = orgMessage.substring(1,2);
		final String titleString = orgMessage.substring(3);
		

		Intent resultIntent = new Intent(this, ZZangGu.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		Notification notification = new Notification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A "1" flag selects vibration and lights; any other value selects the default sound.
        if (isSound.equals("1"))
        	notification.defaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;
        else
        	notification.defaults = Notification.DEFAULT_SOUND;
		
		// With a fixed id of 0, each new push replaces the previous notification, and Popup gets
		// the same id so its buttons can cancel it.
		final int push_num = 0;
		
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notification.icon = R.drawable.icon;
		notification.setLatestEventInfo(this, titleString, message, contentIntent);
		nm.notify(push_num, notification);
		
		PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
		// Turns the screen on for the push; the timer below releases the lock after 5 s and then
		// cancels itself so its thread ends.
		final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH_woov");
		
		wakeLock.acquire();
		
		final Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				wakeLock.release();
				timer.cancel();
			}
		};
		timer.schedule(tt, 5000);
		
		// A popup is considered only when the flag is "1".
		if (isPopup.equals("1"))
		{
			ActivityManager actman = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
			List<ActivityManager.RunningTaskInfo> runList = actman.getRunningTasks(10);		
			// Only the top task's activity class is checked. The popup opens just when it is not
			// from the game's package, or when no task is running.
			String className = runList.isEmpty() ? "" : runList.get(0).topActivity.getClassName();
			boolean isAppRunning = className.contains("com.tencent.tmgp.lbxxttxs");
			if(!isAppRunning)
			{
		        // NEW_TASK is needed because the activity is started from a service context.
		        Intent popup = new Intent(this, Popup.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        popup.putExtra("push_num", push_num);
		        popup.putExtra("message", message);
		        popup.putExtra("title", titleString);
		        startActivity(popup);
			}
		}
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCM IS", "on Registered " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCM IS", "on unregistered " + registrationId);

	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
	    Log.i("GCM IS", "on recoverable error " + errorId);
	    // Leaves the retry decision to the base class.
	    return super.onRecoverableError(context, errorId);
	  }
}
