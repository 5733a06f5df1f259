/*
 * Holds the debug log tag and a debug switch read from BuildConfig.
 */
package com.milatec.drink5.consumer.ui.cityselect;

public class AppConfig {
    public static final String DEBUG_TAG = "mrh";
    public static final boolean DEBUG_ENABLE = BuildConfig.DEBUG;
}
