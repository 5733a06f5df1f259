package com.milatec.share.platform;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;

/**
 * Entry to the sign-in service for a screen: hands the platform's answer back to it.
 */
public class MilaTecShareApi {
    private final Context context;

    private MilaTecShareApi(Context context) {
        this.context = context;
    }

    public static MilaTecShareApi get(Context context) {
        return new MilaTecShareApi(context);
    }

    /** Routes a platform app's result (from the screen's onActivityResult) to the sign-in service. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }
}
