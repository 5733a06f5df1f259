// Stand-in for ShareSDK's Platform: a named share platform. No platform app or web API is reachable here, so a share
// ends as the user's cancel (onCancel), unless the run sets the system property "stubs.share.<name>" = "ok"
// (e.g. -Dstubs.share.Wechat=ok): then onComplete. The answer comes later on the main thread. Each share is recorded
// in ShareSDK.lastShared / lastSharedPlatform.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final String PROPERTY_PREFIX = "stubs.share.";
    public static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        ShareSDK.lastShared = params;
        ShareSDK.lastSharedPlatform = name;
        final PlatformActionListener l = listener;
        final boolean ok = "ok".equals(System.getProperty(PROPERTY_PREFIX + name));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (ok) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onCancel(Platform.this, ACTION_SHARE);
                }
            }
        });
    }

    /** What to share: title (and its link), text, image, link, comment, site (and its link). */
    public static class ShareParams {
        private String title, titleUrl, text, imageUrl, url, comment, site, siteUrl;

        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setText(String text) { this.text = text; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setUrl(String url) { this.url = url; }
        public void setComment(String comment) { this.comment = comment; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public String getText() { return text; }
        public String getImageUrl() { return imageUrl; }
        public String getUrl() { return url; }
    }
}
