/*
 * Takes the callbacks the WeChat SDK delivers to this screen. Each launch or new intent goes
 * through handleIntent, which calls back onReq or onResp on this activity. A response becomes a
 * toast chosen by its error code, and every branch shown here ends in finish().
 */
package com.milatec.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.milatec.share.platform.PlatformConfig;
import com.milatec.share.platform.ShareMedia;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer (share or sign-in) through the WeChat SDK, tells the user and closes.
 */
public class WechatHandlerActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from PlatformConfig, so setWechat must run first; otherwise getAppId
        // returns null and that null is passed here.
        api = WXAPIFactory.createWXAPI(this, PlatformConfig.getAppId(ShareMedia.Wechat), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matching the intent being handled now.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK does not accept closes the screen at once; an accepted one leaves
        // closing to onReq or onResp.
        if (intent == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK shows success and user cancel shows cancelled; any other code appends errStr,
        // which reads as "null" when WeChat sent none.
        String text = resp.errCode == BaseResp.ErrCode.ERR_OK ? "成功"
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消" : "失败：" + resp.errStr;
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }
}
