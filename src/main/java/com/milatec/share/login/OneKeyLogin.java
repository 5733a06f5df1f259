/*
 * Runs third-party sign-in. showUser reports onStart, refuses an unconfigured platform with status
 * -1, then asks the sign-in service for the platform's profile. It maps that service's callbacks
 * onto OnAuthListener, passing the ShareMedia name and the service's action code as status. A
 * completed profile becomes a PlatformUser, each field read from whichever of two key spellings
 * the platform sent.
 */
package com.milatec.share.login;

import android.app.Activity;
import android.content.Context;

import com.milatec.share.listener.OnAuthListener;
import com.milatec.share.platform.PlatformConfig;
import com.milatec.share.platform.ShareMedia;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Third-party sign-in through the sign-in service: the platform's profile becomes a PlatformUser.
 */
public class OneKeyLogin {
    private final Activity activity;

    private OneKeyLogin(Activity activity) {
        this.activity = activity;
    }

    /** context must be the Activity the sign-in runs from. */
    public static OneKeyLogin get(Context context) {
        // A context that is not an Activity throws ClassCastException here, when get is called,
        // not later at sign-in.
        return new OneKeyLogin((Activity) context);
    }

    public void showUser(final ShareMedia media, final OnAuthListener listener) {
        final String name = media.name();
        listener.onStart(name);
        // onStart has already fired, so an unconfigured platform gives onStart followed by onError
        // without any request.
        if (!PlatformConfig.isConfigured(media)) {
            listener.onError(name, -1, new IllegalStateException(name + " 未配置"));
            return;
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, media.toUmeng(), new UMAuthListener() {
            // Left empty because listener.onStart was already called above, so the listener is not
            // told twice.
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // For example, data holding "openid" but no "uid" gives that openid as the
                // PlatformUser's open id.
                listener.onSuccess(name, action, new PlatformUser(first(data, "uid", "openid"),
                        first(data, "name", "screen_name"), first(data, "gender", "sex"),
                        first(data, "iconurl", "profile_image_url")));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                listener.onError(name, action, t);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                listener.onCancel(name, action);
            }
        });
    }

    /**
     * Returns data[key], or data[other] when key is absent or maps to null. Null data gives null.
     * For example, {"screen_name":"a"} with ("name", "screen_name") gives "a".
     */
    private static String first(Map<String, String> data, String key, String other) {
        String value = data == null ? null : data.get(key);
        return value != null ? value : data == null ? null : data.get(other);
    }
}
