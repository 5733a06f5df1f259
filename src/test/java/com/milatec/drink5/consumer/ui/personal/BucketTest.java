/*
 * Tests BucketAty, which lists, per station, the barrels a member still owes after delivered
 * orders. held summarises the server's barrel table for one member as goods:count pairs, so each
 * return can be checked against stored counts. The first test returns part of one row and then
 * everything. The second checks that the select-all box tracks the row boxes and that a return
 * touches only ticked rows.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.milatec.drink5.consumer.R;

import java.util.Map;

import org.junit.Test;

public class BucketTest extends PersonalCase {

    /**
     * Joins the member's rows as goods_id:number separated by spaces, for example "101:1 103:1",
     * and skips other members' rows.
     */
    private static String held(String mId) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : server.table("barrel")) if (mId.equals(r.get("m_id"))) b.append(r.get("goods_id")).append(':').append(r.get("number")).append(' ');
        return b.toString().trim();
    }

    @Test
    public void deliveredBarrelsAreReturnedOneRowThenAll() throws Exception {
        Map<String, String> u = loginNewMember("secret1");
        // Sets a balance before the two purchases; once delivered they leave 3 and 1 barrels owed,
        // as the list shows.
        setMember("m_id", u.get("m_id"), "balance", "1000.00");
        deliver(buy(u, "101", 3, ""));
        deliver(buy(u, "103", 1, ""));
        BucketAty a = start(BucketAty.class, null);
        View list = a.findViewById(R.id.lv_list);
        see(list, "清泉送水站", "农夫山泉桶装水18.9L", "欠桶3桶", "西湖水站", "娃哈哈纯净水18.9L", "欠桶1桶");

        View barrel = row(row(list, "清泉送水站").findViewById(R.id.lv_list), "欠桶3桶");
        // One tap on reduce lowers the amount to return from 3 to 2, so returning this row leaves
        // 1 owed.
        barrel.findViewById(R.id.bucket_reduce).performClick();
        assertEquals("2", ((android.widget.TextView) barrel.findViewById(R.id.bucket_dispaly_account)).getText().toString());
        barrel.findViewById(R.id.bucket_btn_top).performClick();
        waitForToast("还桶成功！");
        assertEquals("101:1 103:1", held(u.get("m_id")));
        // After the return the list reloads, so the row is matched again by its new count.
        waitUntil("the list reloaded", () -> !shown(list).contains("欠桶3桶|") && shown(list).contains("农夫山泉桶装水18.9L|欠桶1桶|"));

        // Select-all followed by return clears every row, which leaves zero counts and the empty
        // view.
        a.findViewById(R.id.bucket_cb).performClick();
        click(a, R.id.bucket_btn);
        waitUntil("the empty view", () -> a.findViewById(R.id.relay_empty).getVisibility() == View.VISIBLE);
        assertEquals("101:0 103:0", held(u.get("m_id")));
    }

    /** The checkbox of the goods row under the site's row (rows are laid out anew on each change). */
    private static CheckBox box(BucketAty a, String site) {
        // The row is looked up again on each call because the list is rebuilt on every change.
        return (CheckBox) row(a.findViewById(R.id.lv_list), site).findViewById(R.id.bucket_cb_gname);
    }

    @Test
    public void masterBoxFollowsTheRowsItsUserTicks() {
        Map<String, String> u = loginNewMember("secret1");
        setMember("m_id", u.get("m_id"), "balance", "1000.00");
        deliver(buy(u, "101", 3, ""));
        deliver(buy(u, "103", 1, ""));
        BucketAty a = start(BucketAty.class, null);
        see(a.findViewById(R.id.lv_list), "清泉送水站", "西湖水站");
        CheckBox all = a.findViewById(R.id.bucket_cb);

        // Ticking and unticking a row first checks that select-all still ticks both rows
        // afterwards.
        box(a, "清泉送水站").performClick();
        box(a, "清泉送水站").performClick();
        all.performClick();
        assertTrue("select-all after a row was ticked and unticked", box(a, "清泉送水站").isChecked() && box(a, "西湖水站").isChecked());
        box(a, "西湖水站").performClick();
        assertFalse(all.isChecked());
        box(a, "西湖水站").performClick();
        assertTrue("every row ticked again", all.isChecked());

        // After clear-all, ticking one row leaves the master box unticked, and the return touches
        // only that station, so goods 103 stays at 1.
        all.performClick();
        box(a, "清泉送水站").performClick();
        assertFalse("one of two rows ticked after clear-all", all.isChecked() || box(a, "西湖水站").isChecked());
        click(a, R.id.bucket_btn);
        waitForToast("还桶成功！");
        assertEquals("101:0 103:1", held(u.get("m_id")));
    }
}
