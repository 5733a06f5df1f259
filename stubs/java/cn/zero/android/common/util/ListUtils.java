// Stand-in for the zero toolkit's ListUtils: null-safe size and emptiness of lists.
package cn.zero.android.common.util;

import java.util.List;

public class ListUtils {

    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
