package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.personal.invite.InviteAty;

import java.util.Map;

import org.junit.Test;

public class InviteTest extends PersonalCase {

    private static String totals(InviteAty a) {
        return text(a, R.id.invite_person) + " " + text(a, R.id.invite_account) + " " + text(a, R.id.invite_person_receive)
                + " " + text(a, R.id.invite_station) + " " + text(a, R.id.invite_station_receive);
    }

    @Test
    public void invitedMembersAndStationsShowWithTheirTotals() {
        Map<String, String> u = loginNewMember("secret1");
        String first = newMember("secret1", u.get("my_code")).get("nickname"), second = newMember("secret1", u.get("my_code")).get("nickname");
        InviteAty a = start(InviteAty.class, null);
        View list = a.findViewById(R.id.srv_list), empty = a.findViewById(R.id.relay_empty);
        see(list, first, second, "+10");
        assertEquals("2 2 20 0 0", totals(a));
        a.onLoadMore();
        waitUntil("page 2 answered", () -> server.requests().toString().contains("myInviteA {m_id=" + u.get("m_id") + ", p=2}"));
        see(list, first, second);

        click(a, R.id.invite_water_station);
        waitUntil("the empty station tab", () -> empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        assertEquals("2 2 20 0 0", totals(a));
        click(a, R.id.invite_buy_water);
        see(list, first, second);
    }
}
