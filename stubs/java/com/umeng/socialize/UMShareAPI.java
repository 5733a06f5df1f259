// Stand-in for the Umeng social SDK's UMShareAPI (third-party sign-in). No platform app is reachable here, so a
// sign-in ends as the user's cancel (onCancel), unless the run names the account to answer with in the system
// property "stubs.signin.<SHARE_MEDIA name>" = "openid,name" (e.g. -Dstubs.signin.QQ=qq-openid-1,Alice): then
// onComplete gets {uid: openid, name: name}. onStart is called at once, the answer later on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String PROPERTY_PREFIX = "stubs.signin.";
    private static final String STATE_PENDING = "stubs.umeng.pending";
    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();
    private SHARE_MEDIA pendingPlatform;
    private Runnable pendingAnswer;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) this.config = config;
    }

    /** Signs in with the platform and reports its user's profile (or the cancel) to the listener. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        answer(platform, listener);
    }

    /** After the activity was recreated while a sign-in was waiting, reports that sign-in's answer to the listener. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle savedInstanceState, UMAuthListener listener) {
        if (savedInstanceState == null || listener == null) return;
        String name = savedInstanceState.getString(STATE_PENDING);
        if (name != null) {
            answer(SHARE_MEDIA.valueOf(name), listener);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && pendingPlatform != null) {
            outState.putString(STATE_PENDING, pendingPlatform.name());
        }
    }

    /** No platform app hands results back here; nothing to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Drops a waiting answer, so no callback reaches a finished activity. */
    public void release() {
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
        }
        pendingAnswer = null;
        pendingPlatform = null;
    }

    private void answer(final SHARE_MEDIA platform, final UMAuthListener listener) {
        release();
        final String account = System.getProperty(PROPERTY_PREFIX + platform.name());
        pendingPlatform = platform;
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                pendingPlatform = null;
                if (account == null || account.trim().isEmpty()) {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                    return;
                }
                int comma = account.indexOf(',');
                Map<String, String> data = new HashMap<>();
                data.put("uid", (comma < 0 ? account : account.substring(0, comma)).trim());
                data.put("name", comma < 0 ? "" : account.substring(comma + 1).trim());
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        };
        mainHandler.post(pendingAnswer);
    }
}
