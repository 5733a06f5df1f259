/*
 * Turns a server payment response into a key map and picks the channel by which keys are present.
 * A map with link_string and sign goes to AliPay, one with appid and partnerid goes to WxPay, and
 * any other non-empty map shows a short toast. An empty map does nothing.
 */
package com.milatec.pay;

import android.app.Activity;
import android.widget.Toast;

import com.milatec.pay.utils.PayUtils;

import java.util.Map;

public class Pay {

    public static final void pay(Activity activity, String result) {
        Map<String, String> resultData = PayUtils.parseDataToMap(result);
        if (!resultData.isEmpty()) {
            if (resultData.containsKey("link_string") && resultData.containsKey("sign")) {
                new AliPay(activity, resultData).pay();
            } else if (resultData.containsKey("appid") && resultData.containsKey("partnerid")) {
                new WxPay(activity, resultData).pay();
            } else {
                Toast.makeText(activity, "暂不支持的支付方式", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
