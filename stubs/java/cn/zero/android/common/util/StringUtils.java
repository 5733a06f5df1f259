// Stand-in for the zero toolkit's StringUtils: null-safe emptiness of texts.
package cn.zero.android.common.util;

public class StringUtils {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
