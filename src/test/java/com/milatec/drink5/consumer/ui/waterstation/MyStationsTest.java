/*
 * Checks WaterStationFrag, the main activity's water tab, against the member's bound stations:
 * rows sorted by distance from the placed host, each row's goods and what a tap opens, pull to
 * refresh, a new default chosen through a confirm dialog, and unbinding. The other tests load past
 * the last page and meet a refused page; in both cases the rows stay and page 2 is asked for
 * again.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.drink5.consumer.ui.details.SpecialWaterStationDetailAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** WaterStationFrag: the member's stations by distance, refresh, default, unbind, and what the rows open. */
public class MyStationsTest extends StationTestCase {

    @Test
    public void listsBoundStationsByDistanceSetsDefaultUnbindsAndOpens() {
        placeHost(30.21, 120.21, "浙江省", "杭州市", "滨江区", "浙江省杭州市滨江区江南大道280号");
        // Stations 1, 2 and 4 are bound, and station 1 is expected as the default, shown by its
        // checked box and default mark.
        bind("1", "2", "4");
        ActivityController<MainAty> c = home();
        MainAty main = c.get();
        click(main, R.id.main2_water);
        SwipeToLoadRecyclerView list = frag(main, WaterStationFrag.class).getView().findViewById(R.id.srv_list);
        // By distance from the host, 西湖水站 (5.9km) leads, then 清泉送水站 (10.0km) and 高山泉特饮馆 (10.1km).
        assertEquals("5.9km", text(row(list, 0, R.id.station_name, "西湖水站"), R.id.station_distance));
        View first = row(list, 1, R.id.station_name, "清泉送水站");
        assertEquals("10.0km", text(first, R.id.station_distance));
        assertTrue(((CheckBox) first.findViewById(R.id.station_cb)).isChecked());
        assertEquals(View.VISIBLE, first.findViewById(R.id.station_default).getVisibility());
        // Child 1 of the row's goods list is its second goods, priced ￥15.00, which opens goods
        // 102.
        View goods = ((ViewGroup) first.findViewById(R.id.lv_list)).getChildAt(1);
        assertEquals("￥15.00", text(goods, R.id.station_price));
        click(goods);
        assertEquals("102", opened(main, GoodsDetailAty.class).getStringExtra("goods_id"));
        click(first);
        assertEquals("1", opened(main, WaterStationDetailAty.class).getStringExtra("site_id"));
        View special = row(list, 2, R.id.station_name, "高山泉特饮馆");
        assertEquals("10.1km", text(special, R.id.station_distance));
        click(special);
        // 高山泉特饮馆 opens the special detail page instead of WaterStationDetailAty, with water_type
        // "2".
        Intent opened = opened(main, SpecialWaterStationDetailAty.class);
        assertEquals("4", opened.getStringExtra("site_id"));
        assertEquals("2", opened.getStringExtra("water_type"));

        int asked = count("Site/mySite");
        list.startRefreshing();
        waitUntil("a refresh", () -> count("Site/mySite") > asked);
        // A pull to refresh asks Site/mySite for page 1 again; the count taken before tells the
        // new request apart.
        assertEquals("1", last("Site/mySite").get("p"));

        click(row(list, 2, R.id.station_name, "高山泉特饮馆").findViewById(R.id.station_cb));
        // Ticking a row's box first shows a dialog; dialog_tvy confirms, and the wait reads the
        // server's binding for site 4.
        click(dialog().findViewById(R.id.dialog_tvy));
        waitUntil("the new default", () -> "1".equals(binding("4").get("is_default")));
        waitUntil("the default shown", () -> ((CheckBox) row(list, 2, R.id.station_name, "高山泉特饮馆").findViewById(R.id.station_cb)).isChecked()
                && !((CheckBox) row(list, 1, R.id.station_name, "清泉送水站").findViewById(R.id.station_cb)).isChecked());
        // After pause and resume the home page shows the new default station.
        c.pause().resume();
        View index = frag(main, IndexFrag.class).getView();
        waitUntil("the home page's station", () -> "高山泉特饮馆".equals(text(index, R.id.index_station_name)));

        click(row(list, 0, R.id.station_name, "西湖水站").findViewById(R.id.station_delete));
        waitUntil("the unbinding", () -> binding("2") == null);
        // With 西湖水站 unbound, the other two keep their order.
        rows(list, R.id.station_name, 1, "清泉送水站", "高山泉特饮馆");
    }

    @Test
    public void aPagePastTheEndStepsBackAndKeepsTheRows() {
        // No host is placed here, so the order differs from the first test; the three stations fit
        // on one page, and page 2 comes back empty.
        bind("1", "2", "4");
        MainAty main = home().get();
        click(main, R.id.main2_water);
        SwipeToLoadRecyclerView list = frag(main, WaterStationFrag.class).getView().findViewById(R.id.srv_list);
        rows(list, R.id.station_name, 1, "清泉送水站", "高山泉特饮馆", "西湖水站");
        loadMore(list, "Site/mySite");
        assertEquals("2", last("Site/mySite").get("p"));
        loadMore(list, "Site/mySite");
        // After an empty page the page counter steps back, so the next load-more asks for page 2
        // again instead of 3.
        assertEquals("the empty page 2 is asked for again", "2", last("Site/mySite").get("p"));
        rows(list, R.id.station_name, 1, "清泉送水站", "高山泉特饮馆", "西湖水站");
    }

    @Test
    public void aShorterListAfterAnExpandedRowAndARefusedPage() {
        bind("1", "2", "4");
        MainAty main = home().get();
        click(main, R.id.main2_water);
        SwipeToLoadRecyclerView list = frag(main, WaterStationFrag.class).getView().findViewById(R.id.srv_list);
        click(row(list, 2, R.id.station_name, "西湖水站").findViewById(R.id.station_more));
        // Deleting row 0 while row 2 is expanded shortens the list so the expanded position falls
        // past the end; the new row 0 must still expand and show its 5 goods.
        click(row(list, 0, R.id.station_name, "清泉送水站").findViewById(R.id.station_delete));
        rows(list, R.id.station_name, 1, "高山泉特饮馆", "西湖水站");
        click(row(list, 0, R.id.station_name, "高山泉特饮馆").findViewById(R.id.station_more));
        waitUntil("its 5 goods", () -> ((ViewGroup) row(list, 0, R.id.station_name, "高山泉特饮馆").findViewById(R.id.lv_list)).getChildCount() == 5);

        // With an m_id no member has, the next page is refused with a toast; as after an empty
        // page, the following load-more still asks for page 2.
        app().setUserInfoItem("m_id", "999999");
        loadMore(list, "Site/mySite");
        waitForToast("用户不存在");
        loadMore(list, "Site/mySite");
        assertEquals("page 2 is asked for again", "2", last("Site/mySite").get("p"));
    }
}
