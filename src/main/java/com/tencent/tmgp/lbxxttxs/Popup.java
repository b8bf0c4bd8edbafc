/*
 * Shows a pushed title and message in an activity that can wake the screen and appear over the
 * lock screen. Both buttons cancel the matching notification and close the activity. One of them
 * also opens the main game activity.
 */
package com.tencent.tmgp.lbxxttxs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class Popup extends Activity {
	String message = "";
	String titleString = "";
	int push_num = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup);
		
		// Lets the popup turn the screen on, show above the keyguard and dismiss it.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		TextView txtContent = findViewById(R.id.txtContent);
		TextView txtTitle = findViewById(R.id.txtTitle);
		Intent intent = getIntent();
		titleString = intent.getStringExtra("title");
		message = intent.getStringExtra("message");
		// Defaults to 0, the same id that GCMIntentService posts with.
		push_num = intent.getIntExtra("push_num", 0);

		txtContent.setText(message);
		txtTitle.setText(titleString);

		// Bold is faked through paint flags rather than set by a typeface.
		txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		final ImageButton btn_close = findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nm.cancel(push_num);
				finish();
			}
		});

		final ImageButton btn_togame = findViewById(R.id.btn_togame);
		btn_togame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nm.cancel(push_num);
				// Starts ZZangGu before finishing, so the game opens in place of the popup.
				Intent newIntent = new Intent(Popup.this, ZZangGu.class);
				startActivity(newIntent);
				finish();
			}
		});
	}
}
