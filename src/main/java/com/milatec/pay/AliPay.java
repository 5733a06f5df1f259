/*
 * Submits an Alipay payment off the main thread: the constructor keeps the activity and the parsed
 * server response, pay() starts the thread, and run() joins the order string with the URL-encoded
 * server-issued signature and the RSA sign type, then passes the result to PayTask and logs its
 * reply.
 */
package com.milatec.pay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class AliPay implements Runnable {

    private final String TAG = "Alipay";

    private Activity activity;
    private Map<String, String> resultData;

    /**
     * The thread is bound to this instance when the object is built, so pay() may be called only
     * once per AliPay; starting it a second time throws IllegalThreadStateException.
     */
    private Thread thread = new Thread(this);

    public AliPay(Activity activity, Map<String, String> resultData) {
        this.activity = activity;
        this.resultData = resultData;
    }

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 启动线程
     */
    public void pay() {
        thread.start();
    }

    @Override
    public void run() {
        String orderInfo = resultData.get("link_string");
        Log.e(TAG, orderInfo);
        // 签名由服务器用商户私钥生成后下发，私钥不到客户端
        String sign = resultData.get("sign");
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(payInfo);
        Log.i(TAG, "result = " + result);
    }
}
