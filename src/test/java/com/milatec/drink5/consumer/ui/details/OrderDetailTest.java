/*
 * Checks OrderDeatilAty against orders moved through their states on the server. One test reads
 * every field of a delivered cash-on-delivery order and tries its actions: calling and locating
 * the courier, confirming receipt, the second button, the station link and paying an unpaid order.
 * Another follows the cancel menu item through a menu rebuild and a payment. A third tabulates, by
 * status and water type, which buttons, sections and cancel item show; rule and shown turn a
 * screen into one line so that each state is a single assertion.
 */
package com.milatec.drink5.consumer.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Pay;
import com.milatec.drink5.consumer.ui.downorder.OrderTestCase;
import com.milatec.drink5.consumer.ui.downorder.PayStyleAty;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order detail screen. */
public class OrderDetailTest extends OrderTestCase {

    @Test
    public void detailShowsTheOrderAndItsActions() {
        String address = memberWithAddress();
        String id = cod(address, "101");
        // Two advances move the cash-on-delivery order to delivered.
        server.advance(id);
        server.advance(id);
        Map<String, Object> o = order(id);
        OrderDeatilAty d = detail(id, "1").get();
        assertEquals("订单编号：" + o.get("order_sn"), text(d, R.id.orderdetail_onumbers));
        assertEquals("已配送", text(d, R.id.orderdetail_ostate));
        assertEquals(o.get("courier_name"), text(d, R.id.orderdetail_wname));
        assertEquals(o.get("courier_mobile"), text(d, R.id.orderdetail_wphone));
        assertEquals("王小明", text(d, R.id.orderdetail_pname));
        assertEquals("13812345678", text(d, R.id.orderdetail_pphone));
        assertEquals("浙江杭州西湖区文三路200号", text(d, R.id.orderdetail_plocation));
        assertEquals("清泉送水站", text(d, R.id.orderdetail_sname));
        // Four views are joined with spaces so the goods line is compared as one string. With 2
        // units at ￥20.00 each, the totals below are ￥40.00.
        assertEquals("农夫山泉桶装水 规格：18.9L X2 ￥20.00", text(d, R.id.orderdetail_gname) + " " + text(d, R.id.orderdetail_gattr)
                + " " + text(d, R.id.orderdetail_gnumber) + " " + text(d, R.id.orderdetail_gprice));
        assertEquals("今天 尽快送达", text(d, R.id.orderdetail_osendtime));
        assertEquals("不开发票", text(d, R.id.orderdetail_ohead));
        assertEquals("货到付款", text(d, R.id.orderdetail_opaystyle));
        assertEquals("￥40.00 (货到付款)", text(d, R.id.orderdetail_oaccount_now));
        assertEquals("￥40.00", text(d, R.id.orderdetail_oaccount_all));
        assertEquals("下单时间：" + o.get("create_time"), text(d, R.id.orderdetail_otime));
        assertEquals(o.get("receipt_time"), text(d, R.id.sdsj_tv));

        // call the courier: CALL_PHONE, then the dialog's 确定 dials
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(d, R.id.orderdetail_wphone);
        // The dialog's confirm choice is wired to its negative button. idle then runs the work the
        // click posted, including the dial.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + o.get("courier_mobile"), call.getDataString());
        click(d, R.id.orderdetail_wlocation);
        // The location button passes the order's courier id as c_id.
        assertEquals(o.get("c_id"), shadowOf(d).getNextStartedActivity().getStringExtra("c_id"));
        click(d, R.id.orderdetail_btn);
        // Confirming receipt finishes the screen once the server has answered, and the stored
        // status then reads 1.
        waitUntil("the confirmation", d::isFinishing);
        assertEquals("1", order(id).get("status"));

        // A fresh detail screen for the now completed order: its second button passes the order id
        // on, and the station name opens WaterStationDetailAty for station 1.
        OrderDeatilAty done = detail(id, "1").get();
        click(done, R.id.orderdetail_btn1);
        assertEquals(id, shadowOf(done).getNextStartedActivity().getStringExtra("order_id"));
        OrderDeatilAty station = detail(id, "1").get();
        click(station, R.id.orderdetail_sname);
        Intent site = shadowOf(station).getNextStartedActivity();
        assertEquals(WaterStationDetailAty.class.getName(), site.getComponent().getClassName());
        assertEquals("1", site.getStringExtra("site_id"));

        // An unpaid order: its main button reopens PayStyleAty with the order number and the price
        // written with two decimals, so 20.0 becomes 20.00.
        String unpaid = submit(address, "101", 1, "", 0, "0", 1, "20.0").get("order_id");
        OrderDeatilAty pay = detail(unpaid, "1").get();
        click(pay, R.id.orderdetail_btn);
        PayStyleAty again = follow(pay, PayStyleAty.class);
        assertEquals("20.00", again.getIntent().getStringExtra("accountprice"));
        assertEquals(order(unpaid).get("order_sn"), again.getIntent().getStringExtra("order_sn"));
    }

    /** The cancel item keeps its state when the menu is prepared or made again, and shows again once the order may be cancelled. */
    @Test
    public void cancelItemKeepsItsStateWhenTheMenuIsPreparedAgain() {
        String unpaid = submit(memberWithAddress(), "101", 1, "", 0, "0", 1, "20.0").get("order_id");
        ActivityController<OrderDeatilAty> c = detail(unpaid, "1");
        OrderDeatilAty d = c.get();
        Menu menu = shadowOf(d).getOptionsMenu();
        // Called by hand because opening the menu would call it; the menu holds one item.
        d.onPrepareOptionsMenu(menu); // as opening the menu does
        assertEquals(1, menu.size());
        // Rebuilding the menu must keep the cancel item disabled for the unpaid order.
        d.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(d).getOptionsMenu().findItem(R.id.menu_disorder).isEnabled());

        // A balance of 20.00, exactly the order's price, lets balancePay settle it.
        setMember("mobile", user.get("mobile"), "balance", "20.00");
        call(a -> new Pay().balancePay(a, mId(), unpaid));
        // Pause and resume make the screen load the order again, after which it reads 待配送 and the
        // cancel item is enabled.
        c.pause().resume();
        waitUntil("the paid order", () -> text(d, R.id.orderdetail_ostate).equals("待配送"));
        MenuItem cancel = shadowOf(d).getOptionsMenu().findItem(R.id.menu_disorder);
        assertEquals("取消订单 true", cancel.getTitle() + " " + cancel.isEnabled());
    }

    private static String shown(OrderDeatilAty d, int id) {
        View v = d.findViewById(id);
        // A visible text view yields its text, another visible view yields +, and a hidden view
        // yields -.
        return v.isShown() ? v instanceof android.widget.TextView ? text(d, id) : "+" : "-";
    }

    /** Which bottom buttons, sections and cancel menu show, by status and order_type (state, btn, btn1, courier, tracking, reason, menu). */
    private static void rule(String orderId, String waterType, String expected) {
        OrderDeatilAty d = detail(orderId, waterType).get();
        MenuItem cancel = shadowOf(d).getOptionsMenu().findItem(R.id.menu_disorder);
        assertEquals(expected, String.join(" ", text(d, R.id.orderdetail_ostate), shown(d, R.id.orderdetail_btn), shown(d, R.id.orderdetail_btn1),
                shown(d, R.id.orderdetail_oworker_lilay), shown(d, R.id.orderdetail_transportioninfor), shown(d, R.id.orderdetail_odisresons_lilay),
                cancel.isEnabled() ? "cancel" : "-"));
    }

    @Test
    public void statusRulesDecideButtonsSectionsAndCancel() {
        // Asserts that these two generated ids keep exactly these values.
        assertEquals(2131558769, R.id.orderdetail_btn);
        assertEquals(2131558807, R.id.orderdetail_wlocation);
        String address = memberWithAddress();
        String unpaid = submit(address, "101", 1, "", 0, "0", 1, "20.0").get("order_id");
        // Fields in order: status text, main button, second button, courier section, tracking,
        // cancel-reason section, cancel menu. An unpaid order shows only its pay button.
        rule(unpaid, "1", "待支付 去支付 - - - - -");
        String id = cod(address, "101");
        rule(id, "1", "待配送 - - - - - cancel");
        server.advance(id);
        // Each advance moves the order one state: waiting, then in delivery with the courier
        // section shown, then delivered with the confirm button and no cancel.
        rule(id, "1", "配送中 - - + - - cancel");
        server.advance(id);
        rule(id, "1", "已配送 确认收货 - + - - -");
        confirm(id);
        rule(id, "1", "已完成 去评价 查看二维码 + - - -");
        // Advanced once, then cancelled with a reason: the courier and reason sections show, with
        // no buttons and no cancel item.
        String cancelled = cod(address, "101");
        server.advance(cancelled);
        Answer a = new Answer();
        new com.milatec.drink5.consumer.interfaces.Order().cancelOrder(a, cancelled, "不要了");
        a.await();
        rule(cancelled, "1", "已取消 - - + - + -");

        // Special water has its own rules: no courier section, tracking shown once shipped, and
        // cancel still offered while in delivery.
        String special = paidSpecial(address);
        rule(special, "2", "待发货 - - - - - cancel");
        server.advance(special);
        rule(special, "2", "配送中 确认收货 - - 查看物流信息 - cancel");
        confirm(special);
        rule(special, "2", "已完成 去评价 查看二维码 - 查看物流信息 - -");
    }
}
