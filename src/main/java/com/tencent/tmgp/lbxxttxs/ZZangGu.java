package com.tencent.tmgp.lbxxttxs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarara.zzanggu.skylink.TimerService;

/**
 * The game's activity, which the notifications and Popup open; the game itself is not in this
 * repo. Starting it starts the reminder service unless it already runs.
 */
public class ZZangGu extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!TimerService.isServiceRun(this)) {
            startService(new Intent(this, TimerService.class));
        }
    }
}
