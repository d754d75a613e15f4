/*
 * Full-screen alert that shows the text from the "content" extra and closes when the user taps
 * either the close area or the text. Window flags set in onCreate let the first launch appear over
 * the lock screen. onNewIntent handles later intents delivered to the running instance: it wakes
 * the screen if it is off and replaces the shown text.
 */
package net.galtenex.ecx.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

public class AlarmActivity extends BaseActivity {
    private LinearLayout mClose;
    private TextView mcontent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        mcontent = (TextView) findViewById(R.id.tv_content);
        mClose = (LinearLayout) findViewById(R.id.ll_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing "content" extra yields null, which leaves the text view empty.
        Intent intent = getIntent();
        mcontent.setText(intent.getStringExtra("content"));
        // 锁屏时显示并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //屏幕未亮时点亮屏幕
        if (!pm.isScreenOn()) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on. The lock is
            // released right after, so the wake-up is its only effect here.
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wl.acquire();
            wl.release();
        }
        mcontent.setText(intent.getStringExtra("content"));
    }
}
