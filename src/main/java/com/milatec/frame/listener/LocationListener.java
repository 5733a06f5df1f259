package com.milatec.frame.listener;

import com.baidu.location.BDLocation;

/**
 * Receives the fix of WeApplication.startBDLocation.
 */
public interface LocationListener {
    void onReceiveLocation(BDLocation location);
}
