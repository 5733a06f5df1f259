// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map's centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target; // null: keep the centre
    private final Float zoom;    // null: keep the zoom

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        float z = zoom != null ? zoom : current.zoom;
        z = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
        return new MapStatus(target != null ? target : current.target, z);
    }
}
