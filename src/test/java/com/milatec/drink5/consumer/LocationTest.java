/*
 * Checks that the MyBaiduLocation singleton fills in the host's coordinates and place. Then
 * resuming the main screen must send those coordinates to Index/index, and the home page must show
 * the station's distance.
 */
package com.milatec.drink5.consumer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.index.IndexFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MyBaiduLocation through the Baidu location stand-in: the host's place, and the home page's request carrying it. */
public class LocationTest extends StationTestCase {

    @Test
    public void hostsPlaceFillsTheLocationAndTheHomePageSendsIt() {
        bind("1");
        ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
        MyBaiduLocation here = MyBaiduLocation.getInstance();
        // The fix arrives through the main looper, so waitUntil keeps idling it until city is set.
        waitUntil("a fix", () -> here.city != null);
        assertEquals(30.2741, here.latitude, 1e-9);
        assertEquals(120.1551, here.longitude, 1e-9);
        assertEquals("浙江省", here.province);
        assertEquals("杭州市", here.city);
        assertEquals("浙江省杭州市西湖区文三路90号", here.locationDescribe);

        // Counting before the pause and resume makes the wait need a new home page request, not
        // the one setup already sent.
        int before = count("Index/index");
        c.pause().resume();
        waitUntil("the home page again", () -> count("Index/index") > before);
        // Coordinates are compared as text, so the request must carry 120.1551 exactly, with no
        // added digits or rounding.
        assertEquals("120.1551", last("Index/index").get("lon"));
        assertEquals("30.2741", last("Index/index").get("lat"));
        View home = frag(c.get(), IndexFrag.class).getView();
        // The distance fills in only after the server answers, so the test waits for "1.3km"
        // rather than reading it once.
        waitUntil("the distance", () -> "1.3km".equals(text(home, R.id.index_station_distance)));
    }
}
