package com.milatec.share.platform;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The platforms the app signs in with, and the sign-in service's name of each.
 */
public enum ShareMedia {
    QQ(SHARE_MEDIA.QQ), SinaWeibo(SHARE_MEDIA.SINA), Wechat(SHARE_MEDIA.WEIXIN);

    private final SHARE_MEDIA media;

    ShareMedia(SHARE_MEDIA media) {
        this.media = media;
    }

    public SHARE_MEDIA toUmeng() {
        return media;
    }
}
