/*
 * Covers WorkerDetailAty and AssessDetailAty against the server. rateADelivery places, delivers,
 * confirms and rates an order through the API, so that courier 401 and goods 101 each gain one
 * comment with the given text. The test then opens the courier page, its image and comment list,
 * and the comment list filtered by goods, by a courier with no comments, and by an empty courier
 * id.
 */
package com.milatec.drink5.consumer.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.StationTestCase;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;

/** WorkerDetailAty (Courier/detail) and the comment list AssessDetailAty (Courier/comment by courier or by goods). */
public class CouriersTest extends StationTestCase {

    /**
     * Waits for the answer, fails if no result came, and returns the raw response body.
     */
    private static String ok(Answer a) {
        assertNotNull(a.await().result);
        return a.result;
    }

    /** A delivered order of goods 101, confirmed and rated through the API; station 1's courier 401 delivers it. */
    private void rateADelivery(String content) {
        String m = user.get("m_id");
        Answer address = new Answer(), placed = new Answer(), confirmed = new Answer(), rated = new Answer();
        new Member().addAddress(address, m, "王五", "家", "13900001111", "文三路90号", "杭州市", "西湖区", 1, "浙江省", "120.1551", "30.2741");
        // The new address id is read from the data field of addAddress's answer and passed as the
        // order's address.
        new Order().submitOrder(placed, m, JSONUtils.parseKeyAndValueToMap(ok(address)).get("data"), "101", "1", "", "0", 3,
                "20.00", "0", "", "", "", "0", "20.00", "", "", "0", "0", "0");
        String orderId = JSONUtils.parseDataToMap(ok(placed)).get("order_id");
        // Two advances take the order to delivered, the state it is in when it is confirmed.
        server.advance(orderId);
        server.advance(orderId);
        new Order().confirmOrder(confirmed, orderId);
        ok(confirmed);
        new Order().comment(rated, orderId, m, 5, 4, 5, content);
        ok(rated);
    }

    private static AssessDetailAty comments(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return start(AssessDetailAty.class, b);
    }

    @Test
    public void courierDetailAndCommentsByCourierAndByGoods() {
        rateADelivery("送水很快，态度很好");
        Bundle b = new Bundle();
        b.putString("c_id", "401");
        WorkerDetailAty w = start(WorkerDetailAty.class, b);
        // The page fills asynchronously. Waiting for the name first means the courier's answer has
        // been bound before the other fields are read.
        waitUntil("the courier", () -> "张师傅".equals(text(w, R.id.worker_name)));
        assertEquals("321", text(w, R.id.worker_account));
        assertEquals("25", text(w, R.id.worker_avg));
        assertEquals("86", text(w, R.id.worker_forme));
        assertEquals("清泉送水站", text(w, R.id.worker_station));
        click(w, R.id.worker_image_heeath);
        // The image button opens ImageDispLayDetailAty with the image address in the cover extra.
        assertEquals("http://api.water-app.example/img/courier401_health.png", opened(w, ImageDispLayDetailAty.class).getStringExtra("cover"));
        click(w, R.id.worker_assess);
        AssessDetailAty byCourier = follow(w, AssessDetailAty.class);
        SwipeToLoadRecyclerView list = byCourier.findViewById(R.id.srv_list);
        View row = row(list, 0, R.id.assessdetail_detail, "送水很快，态度很好");
        assertEquals(user.get("nickname"), text(row, R.id.assessdetail_sname));
        // Exactly one row: the comment rateADelivery made for this member.
        assertEquals(1, list.getRecyclerView().getAdapter().getItemCount());

        row(comments("goods_id", "101").findViewById(R.id.srv_list), 0, R.id.assessdetail_detail, "送水很快，态度很好");
        // The goods list asks Courier/comment with goods_id rather than c_id.
        assertEquals("101", last("Courier/comment").get("goods_id"));
        // Courier 402 has no comments, so the list must switch to its empty view.
        AssessDetailAty none = comments("c_id", "402");
        waitUntil("the empty view", () -> none.findViewById(R.id.relay_empty).getVisibility() == View.VISIBLE);
        // An empty c_id is rejected by the server, and its error message comes back as a toast.
        comments("c_id", "");
        waitForToast("参数错误：c_id");
    }
}
