/*
 * Splash activity that waits 500 ms through a Handler message and then routes the user: to MainAty
 * when logged in, to LoginAndRegBaseAty when the "isFirst" preference is true, otherwise to
 * GuidAty. Leaving the screen before the delay removes the pending message, so no route is
 * started.
 */
package com.milatec.drink5.consumer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.zero.android.common.util.PreferencesUtils;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.frame.config.Config;

public class FlashAty extends Activity {
    private Message message;
    private MyBaiduLocation myBaiduLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so onPause and onBackPressed can cancel it by its what value of 1.
        message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, 500);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Login state is checked first, so a logged-in user never reaches the isFirst
            // preference check.
            if (Config.isLogin()) {
                startActivity(new Intent(FlashAty.this,MainAty.class));
            } else {
                if (PreferencesUtils.getBoolean(FlashAty.this,"isFirst")) {
                    startActivity(new Intent(FlashAty.this,LoginAndRegBaseAty.class));
                    return;
                } else {
                    startActivity(new Intent(FlashAty.this,GuidAty.class));

                }
            }
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending message means that leaving the splash before 500 ms skips
        // navigation, and the activity is then finished.
        handler.removeMessages(message.what);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, then the pending route is cancelled so it cannot fire
        // afterwards.
        handler.removeMessages(message.what);
    }

}
