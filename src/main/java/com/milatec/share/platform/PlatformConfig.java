package com.milatec.share.platform;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app keys of each platform, set once at start; a platform without keys cannot sign in.
 */
public class PlatformConfig {
    private static final Map<ShareMedia, String[]> KEYS = new EnumMap<>(ShareMedia.class);

    public static void setWechat(String appId, String appSecret) {
        KEYS.put(ShareMedia.Wechat, new String[]{appId, appSecret});
    }

    public static void setSina(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(ShareMedia.SinaWeibo, new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setQZone(String appId, String appKey) {
        KEYS.put(ShareMedia.QQ, new String[]{appId, appKey});
    }

    public static boolean isConfigured(ShareMedia media) {
        return KEYS.containsKey(media);
    }

    /** The platform's app id (or app key for Sina), or null when not set. */
    public static String getAppId(ShareMedia media) {
        String[] keys = KEYS.get(media);
        return keys == null ? null : keys[0];
    }
}
