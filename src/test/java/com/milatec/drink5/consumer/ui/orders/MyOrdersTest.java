/*
 * Exercises the order list in OrderFrag, the order detail menu and the screens it opens, against
 * the stub server of OrderTestCase. Orders are made with helpers such as cod and submit, and
 * server.advance moves an order one status on; completed advances twice and confirms. row scrolls
 * a RecyclerView position into view and idles the looper so its holder exists. rowText reduces a
 * row to its status plus button label. Each test checks server tables after the taps to confirm
 * the stored effect.
 */
package com.milatec.drink5.consumer.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.details.AssessDetailAty;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.drink5.consumer.ui.downorder.OrderTestCase;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** My orders: the list, cancel, rate, logistics and pickup code. */
public class MyOrdersTest extends OrderTestCase {

    /** Row k of the list, scrolled into view. */
    private static View row(SwipeToLoadRecyclerView list, int k) {
        RecyclerView rv = list.getRecyclerView();
        // findViewHolderForAdapterPosition only finds laid-out rows, so the row is scrolled to and
        // the looper idled for 50 ms first.
        rv.scrollToPosition(k);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(k).itemView;
    }

    private static String rowText(SwipeToLoadRecyclerView list, int k) {
        // Joins status and button label with a space, for example "已配送 确认收货". A hidden button
        // gives "-" after the status.
        View r = row(list, k), btn = r.findViewById(R.id.order_goods_btn);
        return ((TextView) r.findViewById(R.id.order_station_state)).getText() + " "
                + (btn.getVisibility() == View.VISIBLE ? ((TextView) btn).getText() : "-");
    }

    private String completed(String address) {
        // A cash order of goods "101" is advanced twice and then confirmed.
        String id = cod(address, "101");
        server.advance(id);
        server.advance(id);
        confirm(id);
        return id;
    }

    @Test
    public void orderListPagesAndShowsEachRowsButton() {
        String address = memberWithAddress();
        ActivityController<MainAty> c = org.robolectric.Robolectric.buildActivity(MainAty.class).setup();
        MainAty main = c.get();
        click(main, R.id.main2_order);
        // The fragment is looked up by its class name as tag after the order tab tap.
        OrderFrag frag = (OrderFrag) main.getFragmentManager().findFragmentByTag(OrderFrag.class.getName());
        waitUntil("the empty view", () -> frag.getView().findViewById(R.id.relay_empty).isShown());

        // This order is commented at once, so its row later shows the pickup-code button rather
        // than the rate button.
        String rated = completed(address);
        Answer a = new Answer();
        new Order().comment(a, rated, mId(), 5, 5, 5, "好");
        a.await();
        // Eight orders of goods "102" bring the total to 11, one more than a page of 10.
        for (int k = 0; k < 8; k++) submit(address, "102", 1, "", 0, "0", 1, "15.0");
        completed(address);
        // The newest order is advanced twice but not confirmed, so row 0 shows the confirm-receipt
        // button.
        String delivered = cod(address, "101");
        server.advance(delivered);
        server.advance(delivered);

        SwipeToLoadRecyclerView list = frag.getView().findViewById(R.id.srv_list);
        list.startRefreshing();
        // Row 0 is the delivered order, row 1 the second completed one, and row 2 one of the eight
        // "102" orders. The first, already rated order is oldest and appears only on page 2, at
        // row 10.
        waitUntil("a page of 10", () -> list.getRecyclerView().getAdapter().getItemCount() == 10);
        assertTrue(list.isShown());
        assertEquals("已配送 确认收货", rowText(list, 0));
        assertEquals("已完成 去评价", rowText(list, 1));
        assertEquals("待支付 -", rowText(list, 2));
        loadMore(list, "Order/myOrder");
        waitUntil("11 rows", () -> list.getRecyclerView().getAdapter().getItemCount() == 11);
        assertEquals("已完成 生成二维码", rowText(list, 10));
        // past the end (暂无数据) the page steps back: the next load asks for page 3 again, and the rows stay
        loadMore(list, "Order/myOrder");
        loadMore(list, "Order/myOrder");
        java.util.List<apistub.ApiServer.Request> asks = server.requests();
        // Reads the p parameter of the last two requests in the server log.
        assertEquals("3 3", asks.get(asks.size() - 2).params.get("p") + " " + asks.get(asks.size() - 1).params.get("p"));
        assertEquals(11, list.getRecyclerView().getAdapter().getItemCount());

        row(list, 10).findViewById(R.id.order_goods_btn).performClick();
        assertEquals(rated, follow(main, SecondCodeAty.class).getIntent().getStringExtra("order_id"));
        row(list, 1).findViewById(R.id.order_goods_btn).performClick();
        // The rating screen gets the goods name, attribute, quantity and person name from the
        // row's order.
        Bundle rate = follow(main, AssessAty.class).getIntent().getExtras();
        assertEquals("农夫山泉桶装水 规格：18.9L X2 王小明", rate.getString("gname") + " " + rate.getString("gattr") + " "
                + rate.getString("gnumber") + " " + rate.getString("pname"));
        row(list, 2).performClick();
        OrderDeatilAty detail = follow(main, OrderDeatilAty.class);
        assertEquals("1", detail.getIntent().getStringExtra("water_type"));
        // back from the detail the list reloads page 1 rather than appending page 2 again
        c.pause().resume();
        waitUntil("page 1 again", () -> "1".equals(last("Order/myOrder").get("p")) && list.getRecyclerView().getAdapter().getItemCount() == 10);
        // a page the server refuses (a member it doesn't know) is shown, and the next load asks for it again
        app().setUserInfoItem("m_id", "0");
        loadMore(list, "Order/myOrder");
        waitForToast("用户不存在");
        app().setUserInfoItem("m_id", mId());
        loadMore(list, "Order/myOrder");
        assertEquals("2", last("Order/myOrder").get("p"));
        // Confirming the delivered order from its row sets its status to "1", and the list redraws
        // row 0 as awaiting a rating.
        row(list, 0).findViewById(R.id.order_goods_btn).performClick();
        waitUntil("the list after confirming", () -> "1".equals(order(delivered).get("status")) && rowText(list, 0).equals("已完成 去评价"));
    }

    @Test
    public void cancelFromTheDetailMenu() {
        String id = cod(memberWithAddress(), "101");
        // The cancel menu item is enabled for this order, which has not been advanced.
        ActivityController<OrderDeatilAty> detail = detail(id, "1");
        assertTrue(shadowOf(detail.get()).getOptionsMenu().findItem(R.id.menu_disorder).isEnabled());
        shadowOf(detail.get()).clickMenuItem(R.id.menu_disorder);
        DisOrderAty dis = follow(detail.get(), DisOrderAty.class);
        // The second preset reason is ticked and a free-text reason is typed. The detail then
        // shows both reasons, and the server stores status "5".
        click(dis, R.id.dis_cb2);
        type(dis, R.id.cancel_case_edt, "临时出差");
        click(dis, R.id.dis_next);
        waitUntil("the cancellation", dis::isFinishing);
        detail.pause().resume();
        waitUntil("the cancelled order", () -> text(detail.get(), R.id.orderdetail_ostate).equals("已取消"));
        assertEquals("不想买了  临时出差 ", text(detail.get(), R.id.orderdetail_odisresons));
        assertEquals("5", order(id).get("status"));
    }

    @Test
    public void rateACompletedOrderAndSeeItAmongTheCouriersComments() {
        String id = completed(memberWithAddress());
        OrderDeatilAty detail = detail(id, "1").get();
        click(detail, R.id.orderdetail_btn);
        AssessAty assess = follow(detail, AssessAty.class);
        assertEquals("农夫山泉桶装水", text(assess, R.id.assess_gname));
        ((RatingBar) assess.findViewById(R.id.room_ratingbar)).setRating(5);
        ((RatingBar) assess.findViewById(R.id.room_ratingbar1)).setRating(4);
        ((RatingBar) assess.findViewById(R.id.room_ratingbar2)).setRating(3);
        type(assess, R.id.assess_ewrite, "水很好，送得快");
        // The counter shows characters typed out of 70; the seven-character comment gives "7/70".
        assertEquals("7/70", text(assess, R.id.assess_legth_edit));
        click(assess, R.id.assess_btn);
        waitUntil("the rating", assess::isFinishing);
        // is_comment becomes "1", and the newest comment row holds the three ratings and the
        // order's c_id.
        assertEquals("1", order(id).get("is_comment"));
        Map<String, Object> c = server.table("comment").get(server.table("comment").size() - 1);
        assertEquals("5 4 3 " + order(id).get("c_id"), c.get("level_1") + " " + c.get("level_2") + " " + c.get("level_3") + " " + c.get("c_id"));

        Bundle b = new Bundle();
        // The comment screen is opened by the c_id that the order and the comment share.
        b.putString("c_id", (String) c.get("c_id"));
        AssessDetailAty comments = start(AssessDetailAty.class, b);
        RecyclerView rows = ((SwipeToLoadRecyclerView) comments.findViewById(R.id.srv_list)).getRecyclerView();
        waitUntil("the comment", () -> rows.getChildCount() > 0);
        assertEquals("水很好，送得快", ((TextView) rows.getChildAt(0).findViewById(R.id.assessdetail_detail)).getText().toString());
    }

    @Test
    public void logisticsOfAShippedOrder() {
        // paidSpecial makes an order that is opened with water type "2", and one advance ships it.
        String id = paidSpecial(memberWithAddress());
        server.advance(id);
        OrderDeatilAty detail = detail(id, "2").get();
        click(detail, R.id.orderdetail_transportioninfor);
        TransportionInforAty track = follow(detail, TransportionInforAty.class);
        Map<String, Object> o = order(id);
        assertEquals("物流公司：" + o.get("logistical"), text(track, R.id.transport_company));
        assertEquals("物流编号：" + o.get("logistical_sn"), text(track, R.id.transport_numbers));
        LinearListView steps = track.findViewById(R.id.lv_list);
        // Three steps are expected: the shipping step at index 0 and the submission step at index
        // 2.
        waitUntil("the steps", () -> steps.getChildCount() == 3);
        assertTrue(text(steps.getChildAt(0), R.id.transport_address_detail).startsWith("商品已发货"));
        assertEquals("订单已提交", text(steps.getChildAt(2), R.id.transport_address_detail));
    }

    @Test
    public void pickupCodeShowsAndSavesTheQrCode() throws Exception {
        String id = completed(memberWithAddress());
        OrderDeatilAty detail = detail(id, "1").get();
        click(detail, R.id.orderdetail_btn1);
        SecondCodeAty code = follow(detail, SecondCodeAty.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.secondcode_image)).getDrawable()).getBitmap();
        // The bitmap's pixels are read into an int array and decoded with ZXing, proving that the
        // image encodes the order id and member id joined by a comma.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(id + "," + mId(), read);
        click(code, R.id.secondcode_btn);
        // The save button writes a non-empty file at the fixed path under external storage and
        // closes the screen.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Boohee/image.png").length() > 0);
        assertTrue(code.isFinishing());
    }
}
