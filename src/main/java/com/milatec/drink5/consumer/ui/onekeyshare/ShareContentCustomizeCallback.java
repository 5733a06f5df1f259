/*
 * Single-method callback given a platform and the share parameters prepared for it.
 */
package com.milatec.drink5.consumer.ui.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    /** 分享时回调此方法，根据不同的平台自定制分享内容。*/
        void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
