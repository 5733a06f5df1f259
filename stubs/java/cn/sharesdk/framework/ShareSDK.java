// Stand-in for ShareSDK's entry point: initSDK, and the share platforms QQ, QZone, SinaWeibo, Wechat and
// WechatMoments (one Platform object each, kept for the process). For tests it keeps the last share request in
// lastShared / lastSharedPlatform.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform("QQ"), new Platform("QZone"), new Platform("SinaWeibo"),
            new Platform("Wechat"), new Platform("WechatMoments")};

    /** The parameters of the last Platform.share call (whatever its outcome), or null. */
    public static volatile Platform.ShareParams lastShared;
    /** The name of the platform of the last Platform.share call, or null. */
    public static volatile String lastSharedPlatform;

    /** Nothing to set up: the platforms are built in. */
    public static void initSDK(Context ctx) {
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }
}
