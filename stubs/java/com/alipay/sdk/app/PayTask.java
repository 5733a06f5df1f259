// Stand-in for the Alipay SDK's PayTask (billing). No Alipay app or service is reachable here, so every payment
// ends unpaid: the answer is Alipay's result string for the user's cancel (resultStatus 6001). lastPayInfo keeps the
// signed order string it was handed.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String RESULT_CANCELED = "resultStatus={6001};memo={用户取消};result={}";

    public static volatile String lastPayInfo;

    public PayTask(Activity activity) {
    }

    /** Pays the signed order (callers run it off the main thread) and returns Alipay's result string. */
    public String pay(String orderInfo) {
        lastPayInfo = orderInfo;
        return RESULT_CANCELED;
    }
}
