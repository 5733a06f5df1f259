/*
 * Checks WorkerLocationAty, the screen that shows where an order's courier is. It polls
 * Courier/location: each answer redraws a single courier marker with its popup, and advancing the
 * main looper several seconds sends the next request. The tests cover an order in delivery, a
 * courier id the server refuses, and an answer that arrives only after the activity is destroyed,
 * after which no further poll may go out.
 */
package com.milatec.drink5.consumer.ui.baidumapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.drink5.consumer.ui.downorder.OrderTestCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The courier's position on the map. */
public class WorkerLocationTest extends OrderTestCase {

    @Test
    public void courierLocationIsPolledAndShownWithMine() {
        // The host is placed away from the delivery address, so the own-position check at the end
        // can tell the two points apart.
        placeHost(30.2601, 120.1501, "浙江省", "杭州市", "西湖区", "文三路200号");
        String id = cod(memberWithAddress(), "101");
        // One advance puts the cash-on-delivery order in delivery, with a courier assigned.
        server.advance(id);
        OrderDeatilAty detail = detail(id, "1").get();
        click(detail, R.id.orderdetail_wlocation);
        WorkerLocationAty where = follow(detail, WorkerLocationAty.class);
        MapView view = where.findViewById(R.id.mapview);
        BaiduMap map = view.getMap();
        waitUntil("the courier's marker", () -> map.getMarkers().size() == 1);
        Marker courier = map.getMarkers().get(0);
        // on the way from the station (30.278, 120.142) to the address (30.27, 120.14)
        assertTrue(courier.getPosition().latitude <= 30.278 && courier.getPosition().latitude >= 30.27);
        // The popup is the MapView's last child and stays hidden until the marker is tapped.
        View pop = view.getChildAt(view.getChildCount() - 1);
        assertEquals(View.GONE, pop.getVisibility());
        assertTrue(map.performMarkerClick(courier));
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals(order(id).get("courier_name"), ((TextView) pop.findViewById(R.id.pop_name)).getText().toString());
        assertTrue(((TextView) pop.findViewById(R.id.pop_location)).getText().toString().startsWith("前往 "));

        int polls = count("Courier/location");
        // Six seconds of main-looper time lets the poll timer fire once. The wait then expects
        // exactly one more request and still a single marker, so the earlier marker is cleared on
        // each redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil("the next poll", () -> count("Courier/location") == polls + 1 && map.getMarkers().size() == 1);
        // Only one child remains, so each poll's popup replaces the previous one instead of piling
        // up.
        assertEquals("the last poll's popup only", 1, view.getChildCount());
        // my own position: from the fix that came before this poll's answer (at the latest)
        assertEquals(30.2601, map.getLocationData().latitude, 1e-6);
        assertEquals(120.1501, map.getLocationData().longitude, 1e-6);
    }

    private static ActivityController<WorkerLocationAty> courier(String cId) {
        return Robolectric.buildActivity(WorkerLocationAty.class, new Intent(app(), WorkerLocationAty.class).putExtra("c_id", cId)).setup();
    }

    @Test
    public void aRefusedPollIsShownAndTheNextOneFollows() {
        // Courier 999 is not in the seed. The server's refusal shows as a toast, and the next poll
        // is still sent.
        ActivityController<WorkerLocationAty> c = courier("999");
        waitForToast("水工不存在");
        int polls = count("Courier/location");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil("the next poll", () -> count("Courier/location") == polls + 1);
        c.pause().stop().destroy();
    }

    @Test
    public void anAnswerAfterDestroyPollsNoMore() throws InterruptedException {
        int polls = count("Courier/location");
        ActivityController<WorkerLocationAty> c;
        // Holding the server state's lock keeps the first request from being answered until the
        // activity has been created and destroyed, so its answer arrives late.
        synchronized (serverState()) {
            c = courier("401").pause().stop().destroy();
        }
        BaiduMap map = ((MapView) c.get().findViewById(R.id.mapview)).getMap();
        waitUntil("the late answer", () -> map.getMarkers().size() == 1);
        // Seven seconds of looper time passes the poll interval, and the sleep gives any request
        // sent time to reach the server. The count may rise only by the one early request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Thread.sleep(2000); // time for a poll, were one sent, to reach the server
        assertEquals(polls + 1, count("Courier/location"));
    }
}
