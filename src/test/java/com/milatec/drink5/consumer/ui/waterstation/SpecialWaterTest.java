/*
 * Drives SpecialWaterAty's goods list: each category, price, sales or level control and the name
 * search ask Site/goodsList again with their own parameter, and the assertions check the row order
 * and the last request's parameters. pick() chooses a category from the dropdown. The second test
 * checks that load-more keeps the sort and search of page 1.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;

/** SpecialWaterAty: Site/goodsList by category, price, sales and name, and a goods opening as special water. */
public class SpecialWaterTest extends StationTestCase {

    /**
     * Opens the category dropdown and clicks the entry at that position; position 0 brings back
     * every category.
     */
    private static void pick(SpecialWaterAty a, int position) {
        click(a, R.id.special_all_sorts);
        click((ListView) a.findViewById(R.id.lv_list), position);
    }

    @Test
    public void filtersAndSortsTheGoodsAndOpensOne() {
        SpecialWaterAty a = start(SpecialWaterAty.class, null);
        SwipeToLoadRecyclerView list = a.findViewById(R.id.srv_list);
        rows(list, R.id.special_gname, 1, null, "昆仑山雪山矿泉水", "巴黎水含气矿泉水", "苏打水", "依云矿泉水", "西藏冰川水");
        assertEquals("￥45.00", text(row(list, 1, R.id.special_gname, "昆仑山雪山矿泉水"), R.id.special_price));
        assertEquals("月销：80", text(row(list, 1, R.id.special_gname, "昆仑山雪山矿泉水"), R.id.special_number));

        pick(a, 3);
        rows(list, R.id.special_gname, 1, null, "巴黎水含气矿泉水", "依云矿泉水");
        assertEquals("3", last("Site/goodsList").get("cate_id"));
        pick(a, 0);
        rows(list, R.id.special_gname, 1, null, "昆仑山雪山矿泉水", "巴黎水含气矿泉水", "苏打水", "依云矿泉水", "西藏冰川水");

        click(a, R.id.special_price);
        rows(list, R.id.special_gname, 1, null, "苏打水", "巴黎水含气矿泉水", "依云矿泉水", "西藏冰川水", "昆仑山雪山矿泉水");
        assertEquals("asc", last("Site/goodsList").get("price"));
        // A second click on the price control reverses the order, most expensive first.
        click(a, R.id.special_price);
        rows(list, R.id.special_gname, 1, null, "昆仑山雪山矿泉水", "西藏冰川水", "依云矿泉水", "巴黎水含气矿泉水", "苏打水");
        click(a, R.id.special_numbers);
        // The sales control sorts by monthly sales and sends volume "asc".
        rows(list, R.id.special_gname, 1, null, "西藏冰川水", "昆仑山雪山矿泉水", "依云矿泉水", "巴黎水含气矿泉水", "苏打水");
        assertEquals("asc", last("Site/goodsList").get("volume"));
        click(a, R.id.special_assess);
        rows(list, R.id.special_gname, 1, null, "苏打水", "巴黎水含气矿泉水", "依云矿泉水", "昆仑山雪山矿泉水", "西藏冰川水");

        search(a, R.id.special_search, "椰子水");
        // A search with no match hides the list and shows the empty view.
        waitUntil("the empty view", () -> a.findViewById(R.id.relay_empty).getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        search(a, R.id.special_search, "矿泉水");
        rows(list, R.id.special_gname, 1, null, "巴黎水含气矿泉水", "依云矿泉水", "昆仑山雪山矿泉水");
        // The level sort chosen before the search still applies and is sent with the name.
        assertEquals("asc", last("Site/goodsList").get("level"));
        click(row(list, 3, R.id.special_gname, "昆仑山雪山矿泉水"));
        Intent goods = opened(a, GoodsDetailAty.class);
        assertEquals("201", goods.getStringExtra("goods_id"));
        // A goods opened from this list carries water_type "2".
        assertEquals("2", goods.getStringExtra("water_type"));
    }

    @Test
    public void laterPagesKeepTheOrderAndTheSearch() {
        copies("goods", "goods_id", "201", 9); // 14 special goods, 12 named 矿泉水
        SpecialWaterAty a = start(SpecialWaterAty.class, null);
        SwipeToLoadRecyclerView list = a.findViewById(R.id.srv_list);
        click(a, R.id.special_price);
        row(list, 1, R.id.special_gname, "苏打水");
        loadMore(list, "Site/goodsList");
        // The load-more request keeps price "asc" from the sort chosen before it.
        assertEquals("asc", last("Site/goodsList").get("price"));
        // The counts include two items that are not goods: 10 goods give 12 and all 14 give 16;
        // under the search, 10 of the 12 matches give 12, and page 2 brings 14.
        waitUntil("page 2", () -> list.getRecyclerView().getAdapter().getItemCount() == 16);

        search(a, R.id.special_search, "矿泉水");
        row(list, 1, R.id.special_gname, "巴黎水含气矿泉水");
        waitUntil("page 1", () -> list.getRecyclerView().getAdapter().getItemCount() == 12);
        loadMore(list, "Site/goodsList");
        // The page-2 request keeps the search text and the level sort.
        assertEquals("矿泉水", last("Site/goodsList").get("goods_name"));
        assertEquals("asc", last("Site/goodsList").get("level"));
        waitUntil("page 2", () -> list.getRecyclerView().getAdapter().getItemCount() == 14);
    }
}
