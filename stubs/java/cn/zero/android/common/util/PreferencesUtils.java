// Stand-in for the zero toolkit's PreferencesUtils: reads and writes values in one SharedPreferences file.
package cn.zero.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "zero_common";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    /** The stored text, or null when absent. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    /** The stored number, or -1 when absent. */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    /** The stored flag, or false when absent. */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
