// Stand-in for the Umeng social SDK's UMShareConfig: settings handed to UMShareAPI.setShareConfig.
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
