/*
 * Opens GoodsDetailAty for two goods and checks what each water type shows. Bottled water (type 1)
 * shows price, spec, monthly sales, notes, the promotion block and two ticket offers, and its
 * buttons open the comment list and DownOrderAty, closing the detail screen. Special water (type
 * 2) hides the top block, shows its station and brand, and links to that station's page.
 */
package com.milatec.drink5.consumer.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.downorder.DownOrderAty;

import org.junit.Test;

/** GoodsDetailAty for bottled water (tickets) and special water (its station), buying and the comments. */
public class GoodsDetailTest extends StationTestCase {

    /**
     * Waits until the price text starts with the yuan sign, which happens only once the goods
     * answer has been bound to the views.
     */
    private static GoodsDetailAty open(String goodsId, String waterType) {
        Bundle b = new Bundle();
        b.putString("goods_id", goodsId);
        b.putString("water_type", waterType);
        GoodsDetailAty a = start(GoodsDetailAty.class, b);
        waitUntil("the goods", () -> text(a, R.id.goodsdetail_price).startsWith("￥"));
        return a;
    }

    @Test
    public void showsTheGoodsByWaterTypeAndBuyingOpensTheOrder() {
        GoodsDetailAty water = open("101", "1");
        assertEquals("农夫山泉桶装水", text(water, R.id.goodsdetail_name));
        assertEquals("￥20.00", text(water, R.id.goodsdetail_price));
        assertEquals("规格：18.9L", text(water, R.id.goodsdetail_attr));
        assertEquals("月销：120", text(water, R.id.goodsdetail_account));
        assertEquals("空桶押金30元，退桶时退还。", text(water, R.id.goodsdetail_detail));
        assertEquals("天然水源，弱碱性。", text(water, R.id.goodsdetail_special));
        assertEquals(View.VISIBLE, water.findViewById(R.id.goodsdetail_promo).getVisibility());
        assertEquals(View.GONE, water.findViewById(R.id.goodsdetail_down_lilay).getVisibility());
        // Three rows in lv_list1, and in lv_list two ticket offers, the first being 买10送1 at
        // ￥200.00.
        assertEquals(3, ((ViewGroup) water.findViewById(R.id.lv_list1)).getChildCount());
        ViewGroup tickets = water.findViewById(R.id.lv_list);
        assertEquals(2, tickets.getChildCount());
        assertEquals("买10送1", text(tickets.getChildAt(0), R.id.goodsdetail_ticket_detail));
        assertEquals("￥200.00", text(tickets.getChildAt(0), R.id.goodsdetail_ticket_price));
        click(water, R.id.goodsdetail_assess);
        assertEquals("101", opened(water, AssessDetailAty.class).getStringExtra("goods_id"));
        click(water, R.id.goodsdetail_btn);
        Bundle order = opened(water, DownOrderAty.class).getExtras();
        assertEquals("101", order.getString("goods_id"));
        assertEquals("1", order.getString("water_type"));
        // Buying first asks Order/beforeSubmit for the logged-in member, then passes the goods id
        // and water type on to DownOrderAty.
        assertEquals(user.get("m_id"), last("Order/beforeSubmit").get("m_id"));
        // The detail screen finishes itself once the order screen is opened.
        assertTrue(water.isFinishing());

        GoodsDetailAty special = open("201", "2");
        assertEquals("昆仑山雪山矿泉水", text(special, R.id.goodsdetail_name));
        assertEquals(View.GONE, special.findViewById(R.id.goodsdetail_top_lilay).getVisibility());
        assertEquals("高山泉特饮馆", text(special, R.id.goodsdetail_sname));
        assertEquals("昆仑山", text(special, R.id.goodsdetail_brand));
        click(special, R.id.goodsdetail_into_markets);
        // Goods 201 belongs to station 4, whose id reaches SpecialWaterStationDetailAty as
        // site_id.
        assertEquals("4", opened(special, SpecialWaterStationDetailAty.class).getStringExtra("site_id"));
    }
}
