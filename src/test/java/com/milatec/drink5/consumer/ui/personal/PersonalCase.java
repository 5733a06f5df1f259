package com.milatec.drink5.consumer.ui.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.interfaces.Pay;

import java.util.Map;

/** Members with a history made by real requests (registration, orders paid from the wallet and delivered). */
public abstract class PersonalCase extends AppTestCase {

    /** Orders n of a goods (with a ticket offer, or "") to a new address, pays it from the wallet; returns the order id. */
    protected static String buy(Map<String, String> user, String goodsId, int n, String ticketId) {
        String m = user.get("m_id");
        call(a -> new Member().addAddress(a, m, "张三", "家", "13800000000", "文三路1号", "杭州市", "西湖区", 1, "浙江省", "120.13", "30.27"));
        String address = "";
        for (Map<String, Object> r : server.table("address")) if (m.equals(r.get("m_id"))) address = (String) r.get("address_id");
        String addressId = address;
        String id = call(a -> new Order().submitOrder(a, m, addressId, goodsId, "" + n, ticketId, "0", 1, "", "0", "", "",
                "", "0", "", "", "", "0", "0", "")).get("order_id");
        call(a -> new Pay().balancePay(a, m, id));
        return id;
    }

    /** The courier delivers the order and the member confirms receipt (barrels and points follow). */
    protected static void deliver(String orderId) {
        server.advance(orderId);
        server.advance(orderId);
        call(a -> new Order().confirmOrder(a, orderId));
    }

    /** Waits until every text is shown under v. */
    protected static void see(View v, String... texts) {
        try {
            waitUntil("texts shown", () -> {
                String all = shown(v);
                for (String t : texts) if (!all.contains(t + "|")) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("want " + String.join(", ", texts) + "; shown: " + shown(v));
        }
    }

    /** The child of list (a row) that shows text. */
    protected static View row(View list, String text) {
        ViewGroup g = (ViewGroup) list;
        for (int k = 0; k < g.getChildCount(); k++) if (shown(g.getChildAt(k)).contains(text + "|")) return g.getChildAt(k);
        throw new AssertionError("no row shows " + text + " in " + shown(list));
    }

    /** The texts of the shown text views under v, joined by "|". */
    protected static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) b.append(shown(((ViewGroup) v).getChildAt(k)));
        return b.toString();
    }
}
