package com.milatec.drink5.consumer.ui.cityselect.util;

import android.util.Log;

import com.milatec.drink5.consumer.ui.cityselect.AppConfig;

/**
 * Debug output under AppConfig.DEBUG_TAG, written only when AppConfig.DEBUG_ENABLE is on.
 */
public class LogUtils {

    public static void error(String message) {
        if (AppConfig.DEBUG_ENABLE) {
            Log.e(AppConfig.DEBUG_TAG, String.valueOf(message));
        }
    }
}
