package com.milatec.frame.web;

import android.util.Log;

import java.util.Map;

import cn.zero.android.common.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends a request through xUtils and reads the server's envelope
 * {"flag": "success"|"error", "message": .., "data": ..} into the listener's three outcomes.
 * Callbacks run on the main thread.
 */
public class ApiTool {
    private static final String TAG = "ApiTool";

    public void getApi(RequestParams params, ApiListener listener) {
        x.http().get(params, new EnvelopeCallback(params, listener));
    }

    public void postApi(RequestParams params, ApiListener listener) {
        x.http().post(params, new EnvelopeCallback(params, listener));
    }

    private static class EnvelopeCallback implements Callback.CommonCallback<String> {
        private final RequestParams params;
        private final ApiListener listener;

        EnvelopeCallback(RequestParams params, ApiListener listener) {
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void onSuccess(String body) {
            String flag;
            try {
                flag = new JSONObject(body).optString("flag");
            } catch (JSONException | NullPointerException e) {
                listener.onException(new JSONException("not an API envelope: " + body));
                return;
            }
            if ("success".equals(flag)) {
                listener.onComplete(params, body);
            } else {
                Map<String, String> error = JSONUtils.parseKeyAndValueToMap(body);
                listener.onError(error);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isOnCallback) {
                // The listener itself threw while handling the answer: report it, but do not call it a second time.
                Log.e(TAG, "listener failed for " + params.getUri(), ex);
                return;
            }
            listener.onException(ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
