/*
 * Shows a toast for a Weibo share result carried as an int extra, then closes. An intent without
 * that extra just closes, on first launch and on later intents alike.
 */
package com.milatec.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Receives Weibo's share result (its response error code: 0 done, 1 cancelled, 2 failed), tells
 * the user and closes.
 */
public class WeiboHandlerActivity extends Activity {
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ERR_CODE)) {
            // The default 2 is used only when the extra holds no int, and reads as failed, like
            // any code other than 0 or 1.
            int code = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            Toast.makeText(this, code == 0 ? "分享成功" : code == 1 ? "分享已取消" : "分享失败",
                    Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
