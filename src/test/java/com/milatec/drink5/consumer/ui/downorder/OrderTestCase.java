package com.milatec.drink5.consumer.ui.downorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.interfaces.Pay;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;

import java.time.Duration;
import java.util.Map;

import cn.zero.android.common.util.JSONUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Orders placed by a member logged in through the API, for the ordering and my-orders screens. */
public abstract class OrderTestCase extends AppTestCase {
    protected Map<String, String> user;

    protected String mId() {
        return user.get("m_id");
    }

    /** Logs a new member in and gives them a default address through the API; returns its id. */
    protected String memberWithAddress() {
        user = loginNewMember("secret1");
        Answer a = new Answer();
        new Member().addAddress(a, mId(), "王小明", "家庭", "13812345678", "文三路200号", "杭州市", "西湖区", 1, "浙江省", "120.14", "30.27");
        return JSONUtils.parseKeyAndValueToMap(a.await().result).get("data");
    }

    /** Submits an order as DownOrderAty would (19 fields); returns the server's data map. */
    protected Map<String, String> submit(String addressId, String goodsId, int n, String ticketId, int ticketNum,
                                         String score, int payType, String payFee) {
        Answer a = new Answer();
        new Order().submitOrder(a, mId(), addressId, goodsId, "" + n, ticketId, score, payType, "", "0", "", "",
                "", ticketNum > 0 ? "1" : "0", payFee, "120.14", "30.27", "0", "" + ticketNum, "0");
        a.await();
        if (a.result == null) throw new AssertionError("submitOrder: " + a.error + a.exception);
        return JSONUtils.parseDataToMap(a.result);
    }

    /** An order paid on delivery: 待配送 at once. */
    protected String cod(String addressId, String goodsId) {
        return submit(addressId, goodsId, 2, "", 0, "0", 3, "").get("order_id");
    }

    /** A special-water order paid from the wallet (funded for it): 待发货. */
    protected String paidSpecial(String addressId) {
        String id = submit(addressId, "202", 2, "", 0, "0", 1, "25.0").get("order_id");
        setMember("mobile", user.get("mobile"), "balance", "25.00");
        Answer a = new Answer();
        new Pay().balancePay(a, mId(), id);
        a.await();
        return id;
    }

    /** OrderDeatilAty opened with the extras OrderFrag gives it, once it shows the order. */
    protected static ActivityController<OrderDeatilAty> detail(String orderId, String waterType) {
        Intent i = new Intent(app(), OrderDeatilAty.class).putExtra("order_id", orderId).putExtra("water_type", waterType);
        ActivityController<OrderDeatilAty> c;
        // On a device the action bar's menu (the cancel item the answer sets) is made at the first frame, before the
        // network answers; the in-process server answers first unless it waits for that frame.
        synchronized (serverState()) {
            c = Robolectric.buildActivity(OrderDeatilAty.class, i).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitUntil("the order", () -> !text(c.get(), R.id.orderdetail_ostate).isEmpty());
        return c;
    }

    protected static void confirm(String orderId) {
        Answer a = new Answer();
        new Order().confirmOrder(a, orderId);
        a.await();
    }

    protected static Map<String, Object> order(String orderId) {
        for (Map<String, Object> o : server.table("order")) if (orderId.equals(o.get("order_id"))) return o;
        return null;
    }

    /** A view with that text in the latest dialog (ConfirmPopup's 取消/确定, AlertDialog buttons). */
    protected static View dialogText(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no " + label + " in the dialog");
        return v;
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = find(((ViewGroup) v).getChildAt(k), label);
                if (f != null) return f;
            }
        return null;
    }
}
