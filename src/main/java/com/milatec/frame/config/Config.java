/*
 * Stores the login flag as a boolean in a private preferences file opened through WeApplication's
 * instance. It reads as logged out when the flag was never set.
 */
package com.milatec.frame.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login state, kept in SharedPreferences so that it survives a restart.
 */
public class Config {
    private static final String PREFS = "frame_config";
    private static final String KEY_LOGIN = "is_login";

    public static boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    public static void setLoginState(boolean login) {
        // commit writes synchronously, so the new state is stored before the call returns.
        prefs().edit().putBoolean(KEY_LOGIN, login).commit();
    }

    private static SharedPreferences prefs() {
        return WeApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
