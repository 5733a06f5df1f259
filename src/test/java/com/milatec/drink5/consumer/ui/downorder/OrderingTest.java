/*
 * Places orders through DownOrderAty as a member logged in through the API, then checks the
 * amounts shown and the order row the in-process server stores. fromGoodsDetail is the usual way
 * in: it opens goods 101 and follows the buy button to a filled order form. Tests change the
 * quantity, delivery slot, invoice, payment method, address, water tickets and points, then
 * submit. Online payment continues to PayStyleAty, while cash on delivery and orders with nothing
 * due go straight to OrderDeatilAty. The prices used are 20.00 a bottle of goods 101 and 200.00
 * for the first ticket package.
 */
package com.milatec.drink5.consumer.ui.downorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.drink5.consumer.ui.personal.address.AddAddressAty;
import com.milatec.drink5.consumer.ui.personal.address.LocaAty;
import com.milatec.drink5.consumer.ui.personal.address.MyAddressAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Placing an order on DownOrderAty. */
public class OrderingTest extends OrderTestCase {

    /**
     * water_type "1" is passed as the goods screen would get it. The wait on the goods name
     * ensures the order form has its goods and price before any amount is read.
     */
    private DownOrderAty fromGoodsDetail(String goodsId) {
        Bundle b = new Bundle();
        b.putString("goods_id", goodsId);
        b.putString("water_type", "1");
        GoodsDetailAty detail = start(GoodsDetailAty.class, b);
        waitUntil("the goods", () -> !text(detail, R.id.goodsdetail_name).isEmpty());
        click(detail, R.id.goodsdetail_btn);
        DownOrderAty down = follow(detail, DownOrderAty.class);
        waitUntil("the order form", () -> !text(down, R.id.downorder_goods_name).isEmpty());
        return down;
    }

    /**
     * One bottle of 101 costs 20.00, and the plus button raises the quantity to 2, giving 40.00.
     */
    @Test
    public void placeAnOrderFromGoodsDetail() {
        memberWithAddress();
        DownOrderAty down = fromGoodsDetail("101");
        assertEquals("农夫山泉桶装水", text(down, R.id.downorder_goods_name));
        assertEquals("浙江杭州西湖区文三路200号", text(down, R.id.downorder_person_location));
        assertEquals("￥20.00", text(down, R.id.downorder_account_down));
        click(down, R.id.downorder_goods_plus);
        assertEquals("￥40.00", text(down, R.id.downorder_account_down));

        // confirmed without a tap, the picker reports its highlighted first day
        click(down, R.id.downorder_send_time);
        // Confirming without choosing gives the first day and its default slot.
        dialogText("确定").performClick();
        assertEquals("今天 尽快送达", text(down, R.id.downorder_time));
        // delivery time: the third day and the second slot; cancel keeps that choice
        click(down, R.id.downorder_send_time);
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.send_time_left);
        ListView slots = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.send_time_rignt);
        // The left list offers 31 days starting with today.
        assertEquals(31, days.getCount());
        assertEquals("今天", days.getItemAtPosition(0));
        // The expected text is built from the adapters' own items joined by a space, so it matches
        // whatever day labels the picker generates.
        String when = days.getItemAtPosition(2) + " " + slots.getItemAtPosition(1);
        assertEquals("08:00-10:00", slots.getItemAtPosition(1).toString().trim());
        // The view argument is null because the screen's item listeners use only the position.
        days.performItemClick(null, 2, 2);
        slots.performItemClick(null, 1, 1);
        dialogText("确定").performClick();
        assertEquals(when, text(down, R.id.downorder_time));
        click(down, R.id.downorder_send_time);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.send_time_rignt)).performItemClick(null, 3, 3);
        dialogText("取消").performClick();
        assertEquals(when, text(down, R.id.downorder_time));

        click(down, R.id.downorder_crb2);
        type(down, R.id.downorder_write_company_edt, "杭州某某公司");
        type(down, R.id.downorder_pay_write, "放门口");
        // Submitting before any payment method is chosen is refused with a toast, and no order is
        // sent.
        click(down, R.id.downorder_btn);
        assertEquals("请选择支付方式", toast());
        click(down, R.id.downorder_prb1);
        click(down, R.id.downorder_btn);
        PayStyleAty pay = follow(down, PayStyleAty.class);
        String orderId = pay.getIntent().getStringExtra("order_id");
        Map<String, Object> o = order(orderId);
        // Takes the last submitOrder request of this member (reduce keeps the last one) and checks
        // that it carried the same 19 parameters that OrderTestCase.submit sends.
        assertEquals(19, server.requests().stream().filter(r -> r.path.endsWith("Order/submitOrder")
                && o.get("m_id").equals(r.params.get("m_id"))).reduce((a, b) -> b).get().params.size());
        assertEquals("2", o.get("buy_num"));
        assertEquals("40.00", o.get("pay_fee"));
        assertEquals("杭州某某公司", o.get("invoice_head"));
        assertEquals("放门口", o.get("remarks"));
        assertEquals(when, o.get("shipping_time"));
        // Status "0" is unpaid: the order waits for PayStyleAty, and the order form has finished.
        assertEquals("0", o.get("status"));
        assertTrue(down.isFinishing());
    }

    @Test
    public void placeAnOrderFromTheMainScreenPayingOnDelivery() {
        // The member is bound to site 2, so the main screen's order button opens that site's goods
        // instead of 101.
        memberWithAddress();
        Answer bound = new Answer();
        new Member().bindSite(bound, mId(), "2");
        bound.await();
        MainAty main = start(MainAty.class, null);
        click(main, R.id.main2_down_order);
        DownOrderAty down = follow(main, DownOrderAty.class);
        waitUntil("the order form", () -> !text(down, R.id.downorder_goods_name).isEmpty());
        assertEquals("西湖水站", text(down, R.id.downorder_sname));
        assertEquals("娃哈哈纯净水", text(down, R.id.downorder_goods_name));
        // With cash on delivery there is nothing to pay now, so submitting opens the order detail
        // directly, which shows 18.00 and pay_type 3.
        click(down, R.id.downorder_prb2);
        click(down, R.id.downorder_btn);
        OrderDeatilAty detail = follow(down, OrderDeatilAty.class);
        waitUntil("the order", () -> !text(detail, R.id.orderdetail_ostate).isEmpty());
        assertEquals("待配送", text(detail, R.id.orderdetail_ostate));
        assertEquals("￥18.00 (货到付款)", text(detail, R.id.orderdetail_oaccount_now));
        assertEquals("3", order(detail.getIntent().getStringExtra("order_id")).get("pay_type"));
    }

    @Test
    public void changeTheAddressFromMyAddressesOrAddOne() {
        memberWithAddress();
        Answer other = new Answer();
        // The second address is added with the flag 0, unlike the flag 1 of the first, and is
        // picked from row 1 below.
        new Member().addAddress(other, mId(), "李四", "公司", "13987654321", "江南大道88号", "杭州市", "滨江区", 0, "浙江省", "120.2", "30.2");
        other.await();
        DownOrderAty down = fromGoodsDetail("101");
        click(down, R.id.downorder_person_relay);
        MyAddressAty list = follow(down, MyAddressAty.class);
        RecyclerView rows = ((SwipeToLoadRecyclerView) list.findViewById(R.id.srv_list)).getRecyclerView();
        waitUntil("two addresses", () -> rows.getChildCount() >= 2);
        rows.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not route activity results by itself, so the result the address list
        // set is handed back to the form by hand.
        shadowOf(down).receiveResult(shadowOf(down).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李四", text(down, R.id.downorder_person_name));
        assertEquals("江南大道88号", text(down, R.id.downorder_person_location));

        // a member without an address adds one on submit; AddAddressAty's broadcast fills the form
        user = loginNewMember("secret1");
        // A new member has no address, so the form shows its empty view and the submit button
        // opens AddAddressAty instead of submitting.
        DownOrderAty empty = fromGoodsDetail("101");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.downorder_person_default_empty).getVisibility());
        click(empty, R.id.downorder_btn);
        AddAddressAty add = follow(empty, AddAddressAty.class);
        placeHost(30.25, 120.16, "浙江省", "杭州市", "上城区", "解放路18号");
        // The location permission is granted before the picker opens; LocaAty's confirm button is
        // enabled only once a place is shown, hence the wait.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(add, R.id.addaddress_select_display);
        LocaAty loca = follow(add, LocaAty.class);
        waitUntil("the place", () -> loca.findViewById(R.id.loca_confirm).isEnabled());
        click(loca, R.id.loca_confirm);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(loca).getResultCode(), shadowOf(loca).getResultIntent());
        type(add, R.id.addaddress_name, "赵六");
        type(add, R.id.addaddress_number, "13700001111");
        click(add, R.id.addaddress_btn);
        // The form is filled asynchronously after AddAddressAty saves, so the test waits for the
        // name rather than asserting at once.
        waitUntil("the new address", () -> "赵六".equals(text(empty, R.id.downorder_person_name)));
        assertEquals(View.GONE, empty.findViewById(R.id.downorder_person_default_empty).getVisibility());
        click(empty, R.id.downorder_prb2);
        click(empty, R.id.downorder_btn);
        OrderDeatilAty detail = follow(empty, OrderDeatilAty.class);
        assertEquals("赵六", order(detail.getIntent().getStringExtra("order_id")).get("consignee"));
    }

    /** The amount rules: owned tickets are used first, points deduct at score_rate, tickets bought in the order count. */
    @Test
    public void ticketsAndPointsDeductAsTheScreenComputes() {
        String address = memberWithAddress();
        // 10 bottles with the 买10送1 offer, paid on delivery and confirmed: 11 tickets and 200 points
        String first = submit(address, "101", 10, "301", 0, "0", 3, "").get("order_id");
        server.advance(first);
        server.advance(first);
        confirm(first);
        DownOrderAty down = fromGoodsDetail("101");
        // Owned tickets are used first: one bottle costs 0.00, and two still cost 0.00 while
        // leaving 11 − 2 = 9 tickets.
        assertEquals("￥0.00", text(down, R.id.downorder_account_down));
        click(down, R.id.downorder_goods_plus);
        assertEquals("￥0.00", text(down, R.id.downorder_account_down));
        assertEquals("剩余水票9张", text(down, R.id.downorder_waterticktes_numbers));
        click(down, R.id.downorder_btn);
        OrderDeatilAty detail = follow(down, OrderDeatilAty.class);
        Map<String, Object> o = order(detail.getIntent().getStringExtra("order_id"));
        assertEquals("2", o.get("ticket_num"));
        // With 0.00 due the order skips payment, and the server stores status "2" with two tickets
        // used.
        assertEquals("0.00", o.get("pay_fee"));
        assertEquals("2", o.get("status"));

        DownOrderAty points = fromGoodsDetail("101");
        click(points, R.id.downorder_goods_plus);
        click(points, R.id.downorder_goods_plus);
        // Three bottles with the tickets unticked cost 3 × 20 = 60.00, and ticking the 200 points
        // takes off 20.00, leaving 40.00.
        click(points, R.id.downorder_waterticktes_cb);
        assertEquals("￥60.00", text(points, R.id.downorder_account_down));
        assertEquals("京200", text(points, R.id.downorder_pay_score));
        click(points, R.id.downorder_cb_score);
        assertEquals("￥40.00", text(points, R.id.downorder_account_down));
        click(points, R.id.downorder_prb1);
        click(points, R.id.downorder_btn);
        PayStyleAty pay = follow(points, PayStyleAty.class);
        o = order(pay.getIntent().getStringExtra("order_id"));
        assertEquals("200", o.get("score_points"));
        assertEquals("40.00", o.get("pay_fee"));
        // Submitting spends all 200 points from the member's score.
        assertEquals("0", server.member(user.get("mobile")).get("score"));
    }

    /** A quantity change resets the points and the ticket package chosen: neither counts afterwards. */
    @Test
    public void aQuantityChangeDropsThePointsAndThePackage() {
        memberWithAddress();
        setMember("mobile", user.get("mobile"), "score", "200");
        DownOrderAty down = fromGoodsDetail("101");
        click(down, R.id.downorder_buy_water_tickets);
        LinearListView offers = (LinearListView) down.findViewById(R.id.lv1_list);
        ((CheckBox) offers.getChildAt(0).findViewById(R.id.downorder_list_cb)).performClick();
        assertEquals("￥220.00", text(down, R.id.downorder_account_down));
        click(down, R.id.downorder_goods_plus);
        assertEquals("￥40.00", text(down, R.id.downorder_account_down));
        ((CheckBox) offers.getChildAt(1).findViewById(R.id.downorder_list_cb)).performClick();
        // Package 1 on two bottles gives 440.00, so that package adds 400.00.
        assertEquals("￥440.00", text(down, R.id.downorder_account_down));

        DownOrderAty points = fromGoodsDetail("101");
        click(points, R.id.downorder_goods_plus);
        click(points, R.id.downorder_cb_score);
        // 200 points take 20.00 off 40.00. After the next plus press the total is 3 × 20 = 60.00
        // with no deduction, and the stored order shows 0 points.
        assertEquals("￥20.00", text(points, R.id.downorder_account_down));
        click(points, R.id.downorder_goods_plus);
        assertEquals("￥60.00", text(points, R.id.downorder_account_down));
        click(points, R.id.downorder_prb1);
        click(points, R.id.downorder_btn);
        Map<String, Object> o = order(follow(points, PayStyleAty.class).getIntent().getStringExtra("order_id"));
        assertEquals("0", o.get("score_points"));
        assertEquals("60.00", o.get("pay_fee"));
    }

    @Test
    public void ticketsBoughtInTheOrderPayForTheWater() {
        memberWithAddress();
        DownOrderAty down = fromGoodsDetail("101");
        // With no tickets owned, ticking tickets is refused with a toast and the total stays
        // unchanged.
        click(down, R.id.downorder_waterticktes_cb);
        assertEquals("水票不足！", toast());
        click(down, R.id.downorder_buy_water_tickets);
        LinearListView offers = (LinearListView) down.findViewById(R.id.lv1_list);
        assertEquals(View.VISIBLE, down.findViewById(R.id.downorder_tickets_lilay).getVisibility());
        ((CheckBox) offers.getChildAt(0).findViewById(R.id.downorder_list_cb)).performClick();
        assertEquals("￥220.00", text(down, R.id.downorder_account_down));
        // The ticket bought in this order now pays for the bottle: 220.00 − 20.00 = 200.00, stored
        // as one ticket of package 301.
        click(down, R.id.downorder_waterticktes_cb);
        assertEquals("￥200.00", text(down, R.id.downorder_account_down));
        click(down, R.id.downorder_prb1);
        click(down, R.id.downorder_btn);
        PayStyleAty pay = follow(down, PayStyleAty.class);
        Map<String, Object> o = order(pay.getIntent().getStringExtra("order_id"));
        assertEquals("301", o.get("ticket_id"));
        assertEquals("1", o.get("ticket_num"));
        assertEquals("200.00", o.get("pay_fee"));
    }

    /** An m_id extra naming another member: the screen offers that member's balance and checks it. */
    @Test
    public void orderingForAnotherMemberChecksTheirBalance() {
        // memberWithAddress sets user, so other keeps the first member's id before a second member
        // logs in and orders on their behalf.
        String address = memberWithAddress();
        String other = mId();
        String old = cod(address, "101");
        user = loginNewMember("secret1");
        Bundle b = new Bundle();
        b.putString("goods_id", "101");
        b.putString("water_type", "1");
        b.putString("m_id", other);
        DownOrderAty down = start(DownOrderAty.class, b);
        waitUntil("the order form", () -> !text(down, R.id.downorder_goods_name).isEmpty());
        // When ordering for someone else, only the balance option is left, and an empty balance is
        // refused both on choosing it and on submitting.
        assertEquals(View.GONE, down.findViewById(R.id.downorder_prb1).getVisibility());
        assertEquals("余额支付", text(down, R.id.downorder_prb2));
        click(down, R.id.downorder_prb2);
        assertEquals("余额不足！", toast());
        click(down, R.id.downorder_btn);
        assertEquals("提交失败，请重新核对", toast());

        // reordering their order paid on delivery preselects balance payment: it pays, and unticked the price is due again
        setMember("m_id", other, "balance", "100.00");
        // The same extras are reused, still carrying m_id, now with the earlier order to reorder.
        // Balance payment is preselected, so 0.00 is due, and unticking it brings back 20.00.
        b.putString("order_id", old);
        DownOrderAty again = start(DownOrderAty.class, b);
        waitUntil("the order form", () -> !text(again, R.id.downorder_goods_name).isEmpty());
        assertEquals("￥0.00", text(again, R.id.downorder_account_down));
        click(again, R.id.downorder_prb2);
        assertEquals("￥20.00", text(again, R.id.downorder_account_down));
    }
}
