/*
 * Checks the water tickets screens. It covers tickets bought with offers, listed and paged, and
 * the rules screen. It covers transfers through the transfer screen or the API, and how the list
 * reacts to a server refusal or to a transfer with nothing chosen. buy pays orders from a set
 * balance, held reads a ticket count from the server table, and ticketsOf returns a screen already
 * showing one bought row.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.personal.watertickts.WaterTicketsAty;
import com.milatec.drink5.consumer.ui.personal.watertickts.WaterTicketsRuleAty;
import com.milatec.drink5.consumer.ui.personal.watertickts.WaterTicketsTotAty;

import java.util.Map;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TicketsTest extends PersonalCase {

    /**
     * Returns the number on the member's first ticket row for the goods, or "none" when no such
     * row exists.
     */
    private static String held(String mId, String goodsId) {
        for (Map<String, Object> t : server.table("ticket")) if (mId.equals(t.get("m_id")) && goodsId.equals(t.get("goods_id"))) return (String) t.get("number");
        return "none";
    }

    @Test
    public void boughtTicketsAreListedAndTransferredToAnotherMember() throws Exception {
        Map<String, String> u = loginNewMember("secret1"), friend = newMember("secret1", "");
        setMember("m_id", u.get("m_id"), "balance", "1000.00");
        // Goods 101 with offer 301 yields 11 tickets, and goods 103 with offer 304 yields 12, as
        // the list below shows.
        buy(u, "101", 1, "301");
        buy(u, "103", 1, "304");
        WaterTicketsAty a = start(WaterTicketsAty.class, null);
        View list = ((cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView();
        see(list, "农夫山泉桶装水", "剩余：11张", "清泉送水站", "娃哈哈纯净水", "剩余：12张", "西湖水站");
        a.onLoadMore();
        waitUntil("page 2 answered", () -> server.requests().toString().contains("myTicket {m_id=" + u.get("m_id") + ", p=2}"));
        see(list, "农夫山泉桶装水", "娃哈哈纯净水");

        shadowOf(a).clickMenuItem(R.id.menu_watter_ticket);
        WaterTicketsRuleAty rules = follow(a, WaterTicketsRuleAty.class);
        see(rules.findViewById(R.id.lv_list), "什么是水票", "水票转让");

        // Ticks the 101 row, so the transfer screen moves that row.
        row(list, "农夫山泉桶装水").findViewById(R.id.waterticket_cb).performClick();
        click(a, R.id.watterticket_btn);
        WaterTicketsTotAty tot = follow(a, WaterTicketsTotAty.class);
        type(tot, R.id.water_tot_edt, friend.get("mobile"));
        click(tot, R.id.watter_tot_btn);
        waitForToast("转让成功！");
        // After the transfer the member holds 0 of goods 101 and the friend 11. The untouched 103
        // row stays at 12.
        assertEquals("0 11 12", held(u.get("m_id"), "101") + " " + held(friend.get("m_id"), "101") + " " + held(u.get("m_id"), "103"));
    }

    /** A new member with one bought ticket row, on the tickets screen once it shows the row. */
    private static WaterTicketsAty ticketsOf(Map<String, String> u) {
        // The 1000.00 balance covers the order that buy pays from the wallet.
        setMember("m_id", u.get("m_id"), "balance", "1000.00");
        buy(u, "101", 1, "301");
        WaterTicketsAty a = start(WaterTicketsAty.class, null);
        see(((SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView(), "农夫山泉桶装水");
        return a;
    }

    @Test
    public void ticketsUsedUpElsewhereLeaveTheListOnReload() {
        Map<String, String> u = loginNewMember("secret1"), friend = newMember("secret1", "");
        WaterTicketsAty a = ticketsOf(u);
        RecyclerView list = ((SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView();
        row(list, "农夫山泉桶装水").findViewById(R.id.waterticket_cb).performClick();
        String tl = "";
        // Keeps the tl_id of the member's last ticket row; with one bought row, it is that row.
        for (Map<String, Object> t : server.table("ticket")) if (u.get("m_id").equals(t.get("m_id"))) tl = (String) t.get("tl_id");
        String id = tl;
        // The transfer goes through the API, so the open screen's list stays stale until it
        // reloads.
        call(x -> new Member().transferTicket(x, friend.get("mobile"), id, u.get("m_id")));
        comeBack(a);
        // Its only row is gone, so the reload shows the empty view and the adapter holds no rows.
        waitUntil("the empty view", () -> a.findViewById(R.id.relay_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedListStopsItsSpinnersAndKeepsThePage() {
        Map<String, String> u = loginNewMember("secret1");
        WaterTicketsAty a = ticketsOf(u);
        SwipeToLoadRecyclerView srv = a.findViewById(R.id.srv_list);
        app().setUserInfoItem("m_id", "0"); // a member id the server doesn't know
        // The refresh reloads page 1 with the unknown id, so the server refuses it.
        srv.startRefreshing();
        waitForToast("用户不存在");
        // The refusal must still stop the refresh spinner; the view's first child is the
        // SwipeRefreshLayout.
        assertFalse(((SwipeRefreshLayout) srv.getChildAt(0)).isRefreshing());
        // The toast count is taken before paging, so the wait below sees a new toast from the
        // refused page 2.
        int toasts = ShadowToast.shownToastCount();
        a.onLoadMore();
        waitUntil("page 2 refused", () -> ShadowToast.shownToastCount() > toasts);
        app().setUserInfoItem("m_id", u.get("m_id"));
        a.onLoadMore();
        // With the real id back, the next load asks for page 2 again, so the refused page did not
        // advance the page number.
        waitUntil("page 2 asked again", () -> u.get("m_id").equals(last("Member/myTicket").get("m_id")));
        assertEquals("2", last("Member/myTicket").get("p"));
    }

    @Test
    public void transferWithNoTicketChosenIsRefusedNotCrashed() {
        loginNewMember("secret1");
        Map<String, String> friend = newMember("secret1", "");
        // Opens the transfer screen with no bundle, so no ticket is chosen.
        WaterTicketsTotAty tot = start(WaterTicketsTotAty.class, null);
        type(tot, R.id.water_tot_edt, friend.get("mobile"));
        click(tot, R.id.watter_tot_btn);
        waitForToast("请选择要转让的水票");
        // After the refusal the screen stays open.
        assertFalse(tot.isFinishing());
    }
}
