/*
 * Drives AddWaterStationAty, opened from the home page's bind entry: each sort or filter button
 * and a keyword search ask Site/siteList again, and the detail page of a result binds and unbinds
 * that station. The other tests check that coming back reloads only page 1 and that an expanded
 * row does not break a shorter list.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.baidumapview.WaterLocationAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** AddWaterStationAty from the empty home page: sort types, keyword search, a result's detail page binding and unbinding. */
public class FindAndBindTest extends StationTestCase {

    @Test
    public void findsStationsBySortAndKeywordAndBindsOne() {
        // The host sits in 滨江区, so 滨江好水站's 0.2km and the nearest-first order after the length sort
        // follow from these coordinates.
        placeHost(30.21, 120.21, "浙江省", "杭州市", "滨江区", "浙江省杭州市滨江区江南大道280号");
        ActivityController<MainAty> c = home();
        click(frag(c.get(), IndexFrag.class).getView().findViewById(R.id.index_into_bangding));
        AddWaterStationAty find = follow(c.get(), AddWaterStationAty.class);
        SwipeToLoadRecyclerView list = find.findViewById(R.id.srv_list);
        rows(list, R.id.station_name, 0, "清泉送水站", "西湖水站", "滨江好水站");
        assertEquals("0.2km", text(row(list, 2, R.id.station_name, "滨江好水站"), R.id.station_distance));

        // The length sort puts the nearest station first and colours its label #2c82df.
        click(find, R.id.addwaterstation_length);
        rows(list, R.id.station_name, 0, "滨江好水站", "西湖水站", "清泉送水站");
        assertEquals(Color.parseColor("#2c82df"), ((TextView) find.findViewById(R.id.addwaterstation_length)).getCurrentTextColor());
        click(find, R.id.addwaterstation_activities);
        rows(list, R.id.station_name, 0, "西湖水站", "清泉送水站");
        // Going back to the level sort restores the first order and asks with type "1"; the
        // keyword search below asks with type "0".
        click(find, R.id.addwaterstation_levels);
        rows(list, R.id.station_name, 0, "清泉送水站", "西湖水站", "滨江好水站");
        assertEquals("1", last("Site/siteList").get("type"));
        search(find, R.id.addwaterstation_search, "娃哈哈");
        rows(list, R.id.station_name, 0, "西湖水站");
        assertEquals("0", last("Site/siteList").get("type"));

        click(row(list, 0, R.id.station_name, "西湖水站"));
        WaterStationDetailAty detail = follow(find, WaterStationDetailAty.class);
        waitUntil("the station", () -> "西湖水站".equals(text(detail, R.id.waterdetail_name)));
        assertEquals("绑定商铺", text(detail, R.id.water_bangding_change1));
        click(detail, R.id.water_bangding_change1);
        waitUntil("bound", () -> "解除绑定".equals(text(detail, R.id.water_bangding_change1)));
        // binding() reads the server's binding row for site 2, present once the detail page shows
        // its unbind label.
        assertNotNull(binding("2"));
        // Pausing and resuming the main activity makes the home page load again, so it shows the
        // newly bound station.
        c.pause().resume();
        waitUntil("my station on the home page", () -> "西湖水站".equals(text(frag(c.get(), IndexFrag.class).getView(), R.id.index_station_name)));
        click(detail, R.id.water_bangding_change1);
        // Unbinding also closes the detail page.
        waitUntil("unbound and closed", detail::isFinishing);
        assertNull(binding("2"));

        click(find, R.id.addwaterstation_location);
        opened(find, WaterLocationAty.class);
    }

    @Test
    public void comingBackReloadsFromPageOne() {
        // Nine copies of site 1 bring the list to 12 stations: page 1 shows 10, page 2 the last 2,
        // and coming back must drop back to 10 rather than keep 12.
        copies("site", "site_id", "1", 9);
        AddWaterStationAty find = start(AddWaterStationAty.class, null);
        SwipeToLoadRecyclerView list = find.findViewById(R.id.srv_list);
        waitUntil("page 1", () -> list.getRecyclerView().getAdapter().getItemCount() == 10);
        loadMore(list, "Site/siteList");
        waitUntil("page 2", () -> list.getRecyclerView().getAdapter().getItemCount() == 12);
        comeBack(find);
        waitUntil("page 1 alone", () -> list.getRecyclerView().getAdapter().getItemCount() == 10);
    }

    @Test
    public void aShorterFirstPageAfterAnExpandedRowStillExpands() {
        // Row 2 is expanded, then the activities filter leaves only two rows, so the expanded
        // position is past the new end; row 0 must still expand.
        AddWaterStationAty find = start(AddWaterStationAty.class, null);
        SwipeToLoadRecyclerView list = find.findViewById(R.id.srv_list);
        click(row(list, 2, R.id.station_name, "滨江好水站").findViewById(R.id.station_more));
        click(find, R.id.addwaterstation_activities);
        rows(list, R.id.station_name, 0, "清泉送水站", "西湖水站");
        click(row(list, 0, R.id.station_name, "清泉送水站").findViewById(R.id.station_more));
        // Index 2 of getCompoundDrawables is the right-hand drawable, whose resource turns to
        // flag_up when the row is expanded.
        waitUntil("row 0 expanded", () -> R.drawable.flag_up == shadowOf(((TextView) row(list, 0, R.id.station_name, "清泉送水站")
                .findViewById(R.id.station_more)).getCompoundDrawables()[2]).getCreatedFromResId());
    }
}
