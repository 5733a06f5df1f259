// Stand-in for the Baidu map SDK's initializer: there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** Nothing to start: the stand-in map renders nothing. */
    public static void initialize(Context ctx) {
    }
}
