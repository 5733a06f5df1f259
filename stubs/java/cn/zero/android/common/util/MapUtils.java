// Stand-in for the zero toolkit's MapUtils: null-safe emptiness of maps.
package cn.zero.android.common.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
