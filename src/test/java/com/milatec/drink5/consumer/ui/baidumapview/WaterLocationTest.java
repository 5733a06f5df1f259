/*
 * Opens WaterLocationAty in two ways and reads back the map's markers and popups. Without extras
 * it asks Site/siteList for nearby stations and draws one marker per station, plus one titled s
 * for the member's own place. With a bundle describing one station it draws only that station,
 * titled titleWater, centres the map on its coordinates and sends no list request.
 */
package com.milatec.drink5.consumer.ui.baidumapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.StationTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** WaterLocationAty through the map stand-in: the nearby stations (or the one given) as markers, and their popups. */
public class WaterLocationTest extends StationTestCase {

    /**
     * Marker titles in the map's own order, so indexOf on this list gives the position to use with
     * getMarkers().
     */
    private static List<String> titles(BaiduMap map) {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getMarkers()) t.add(m.getTitle());
        return t;
    }

    /** Taps the marker with the title; returns the popup shown, or null when none shows. */
    private static View tap(MapView view, String title) {
        BaiduMap map = view.getMap();
        map.performMarkerClick(map.getMarkers().get(titles(map).indexOf(title)));
        View shown = null;
        // The last visible child wins. When the tap hides the popup, no child is visible and null
        // is returned. An unknown title gives indexOf −1, and get then throws.
        for (int i = 0; i < view.getChildCount(); i++) if (view.getChildAt(i).getVisibility() == View.VISIBLE) shown = view.getChildAt(i);
        return shown;
    }

    @Test
    public void stationsBecomeMarkersWithPopups() {
        // home() runs first so that a location fix with a city exists before the map screen asks
        // for nearby stations.
        home();
        MapView nearby = start(WaterLocationAty.class, null).findViewById(R.id.mapview);
        // Four markers: the member's own place s and three stations from the seed.
        waitUntil("the stations' markers", () -> nearby.getMap().getMarkers().size() == 4);
        assertEquals(List.of("s", "0", "1", "2"), titles(nearby.getMap()));
        // The nearby-station request is sent with type 2.
        assertEquals("2", last("Site/siteList").get("type"));
        assertEquals(30.25, nearby.getMap().getMarkers().get(2).getPosition().latitude, 1e-9);
        View popup = tap(nearby, "1");
        assertEquals("西湖水站", text(popup, R.id.pop_name));
        assertEquals("解放路58号", text(popup, R.id.pop_location));
        assertNull("a second tap hides it", tap(nearby, "1"));
        // The own-place marker's popup shows the address the host reported when the test case
        // placed it.
        assertEquals("浙江省杭州市西湖区文三路90号", text(tap(nearby, "s"), R.id.pop_location));

        Bundle one = new Bundle();
        for (String[] kv : new String[][]{{"title", "水站地理位置"}, {"lon", "120.160000"}, {"lat", "30.290000"},
                {"address", "杭州 拱墅区 莫干山路666号"}, {"site_name", "高山泉特饮馆"}, {"cover", "http://api.water-app.example/img/site4.png"}})
            one.putString(kv[0], kv[1]);
        // The request count is taken before the single-station launch and compared again at the
        // end, to prove that no station list was fetched.
        int asked = count("Site/siteList");
        MapView station = start(WaterLocationAty.class, one).findViewById(R.id.mapview);
        assertEquals(List.of("s", "titleWater"), titles(station.getMap()));
        assertEquals(30.29, station.getMap().getMapStatus().target.latitude, 1e-9);
        View pop = tap(station, "titleWater");
        assertEquals("高山泉特饮馆", text(pop, R.id.pop_name));
        assertEquals("杭州 拱墅区 莫干山路666号", text(pop, R.id.pop_location));
        assertEquals(asked, count("Site/siteList"));
    }
}
