/*
 * Drives the invite screen against the test server. The first test registers two members with a
 * new member's my_code, then checks the invited list, page 2, the station tab and the totals line,
 * and ends with the error toast for an unknown member id. The second test logs in as a mobile the
 * seed links to stations. It derives its expected station counts and rewards from the server's
 * binding table. totals joins the five header fields, so one assertion covers them all.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.personal.invite.InviteAty;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;

public class InviteTest extends PersonalCase {

    /**
     * Joins, with single spaces, the header fields in this order: person, account, person reward,
     * station, station reward. For two invited members earning 10 each and no stations, this gives
     * "2 2 20 0 0".
     */
    private static String totals(InviteAty a) {
        return text(a, R.id.invite_person) + " " + text(a, R.id.invite_account) + " " + text(a, R.id.invite_person_receive)
                + " " + text(a, R.id.invite_station) + " " + text(a, R.id.invite_station_receive);
    }

    @Test
    public void invitedMembersAndStationsShowWithTheirTotals() {
        Map<String, String> u = loginNewMember("secret1");
        // Both members register with the logged-in member's my_code, so each counts as invited by
        // it.
        String first = newMember("secret1", u.get("my_code")).get("nickname"), second = newMember("secret1", u.get("my_code")).get("nickname");
        InviteAty a = start(InviteAty.class, null);
        View list = a.findViewById(R.id.srv_list), empty = a.findViewById(R.id.relay_empty);
        see(list, first, second, "+10");
        assertEquals("2 2 20 0 0", totals(a));
        a.onLoadMore();
        // onLoadMore asks for page 2, and the wait matches the logged request text. The see below
        // then proves that the page 1 rows are still shown.
        waitUntil("page 2 answered", () -> server.requests().toString().contains("myInviteA {m_id=" + u.get("m_id") + ", p=2}"));
        see(list, first, second);

        click(a, R.id.invite_water_station);
        // With no stations brought in, the station tab hides the list and shows the empty view.
        // The totals do not change.
        waitUntil("the empty station tab", () -> empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        assertEquals("2 2 20 0 0", totals(a));
        click(a, R.id.invite_buy_water);
        see(list, first, second);
        // The server knows no member with id 0, so reopening the screen must end in its error
        // toast.
        app().setUserInfoItem("m_id", "0");
        start(InviteAty.class, null);
        waitForToast("用户不存在");
    }

    /** The seed names 13800000088 as the member who brought in stations 1, 2 and 4; members bound there earn 5 each. */
    @Test
    public void theSeededMobileSeesItsStationsWithTheirTotals() {
        register("13800000088", "secret1", "");
        Map<String, String> u = login("13800000088", "secret1");
        // Binds the new member to station 1, which adds a binding row, so the counts below include
        // it.
        call(a -> new Member().bindSite(a, u.get("m_id"), "1"));
        // Bindings are counted after the bind, so the expectations match what the server will
        // report. bound counts station 1 alone; all counts stations 1, 2 and 4. With all at 3, the
        // station reward total is 15.
        int bound = 0, all = 0;
        for (Map<String, Object> b : server.table("binding")) {
            if ("1".equals(b.get("site_id"))) bound++;
            if (Set.of("1", "2", "4").contains(b.get("site_id"))) all++;
        }
        // The countdown is computed from today's date at run time, so the expected text holds on
        // any day the test runs.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-09-01"));
        InviteAty a = start(InviteAty.class, null);
        click(a, R.id.invite_water_station);
        SwipeToLoadRecyclerView list = a.findViewById(R.id.srv_list);
        see(list, "清泉送水站", "2026-09-01", "发展客户" + bound + "人", "+" + bound * 5, "距离截止日期还剩" + days + "天", "西湖水站");
        // Three rows, one for each seeded station.
        assertEquals(3, list.getRecyclerView().getAdapter().getItemCount());
        // The station reward is 5 per binding, summed over all three stations.
        assertEquals("0 3 0 3 " + all * 5, totals(a));
    }
}
