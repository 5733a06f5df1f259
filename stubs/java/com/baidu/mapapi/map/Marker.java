// Stand-in for the Baidu map SDK's Marker: a marker kept on a BaiduMap (position, icon, title); nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final boolean flat;

    Marker(LatLng position, BitmapDescriptor icon, String title, boolean flat) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.flat = flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
