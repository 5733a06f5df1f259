// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps a drawable resource id; nothing is decoded.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
