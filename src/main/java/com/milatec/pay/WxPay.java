/*
 * Turns a map of prepay parameters into a WeChat PayReq and sends it through the WeChat SDK. pay()
 * builds the API handle from the map's "appid" and stops with a toast when WeChat is missing or
 * the app can't be registered. Otherwise it copies the other keys into the request and toasts if
 * sending fails.
 */
package com.milatec.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * WeChat payment: hands the server's prepay parameters to the WeChat app as a PayReq.
 */
class WxPay {

    private Activity activity;
    private Map<String, String> resultData;

    public WxPay(Activity activity, Map<String, String> resultData) {
        this.activity = activity;
        this.resultData = resultData;
    }

    public void pay() {
        String appid = resultData.get("appid");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appid);
        // registerApp is tried only when WeChat is installed, and either failure shows the same
        // not-installed toast.
        if (!api.isWXAppInstalled() || !api.registerApp(appid)) {
            Toast.makeText(activity, "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        req.appId = appid;
        // Map.get gives null for an absent key, so a missing parameter leaves that PayReq field
        // null.
        req.partnerId = resultData.get("partnerid");
        req.prepayId = resultData.get("prepayid");
        req.nonceStr = resultData.get("noncestr");
        req.timeStamp = resultData.get("timestamp");
        req.packageValue = resultData.get("package");
        req.sign = resultData.get("sign");
        if (!api.sendReq(req)) {
            Toast.makeText(activity, "微信支付请求失败", Toast.LENGTH_SHORT).show();
        }
    }
}
