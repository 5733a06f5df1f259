/*
 * Drives the messages list and the message detail screen against the test server. The first test
 * reads a station invitation, agrees to it for one member and refuses it for a second. It checks
 * the read flag, the binding and the invitation state in the server tables. The second test checks
 * that a return reloads page 1 alone, and that an unknown member id gets the error toast.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.personal.news.NewsAty;
import com.milatec.drink5.consumer.ui.personal.news.NewsDetailAty;

import java.util.Map;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;

public class NewsTest extends PersonalCase {

    /**
     * Returns the member's first message of type 4, the type also passed to the detail bundle
     * below, or null when there is none.
     */
    private static Map<String, Object> invitation(String mId) {
        for (Map<String, Object> m : server.table("message")) if (mId.equals(m.get("m_id")) && "4".equals(m.get("type"))) return m;
        return null;
    }

    /**
     * True when the member has a binding to station 2. The test expects agreeing to add one and
     * refusing not to.
     */
    private static boolean bound(String mId) {
        for (Map<String, Object> b : server.table("binding")) if (mId.equals(b.get("m_id")) && "2".equals(b.get("site_id"))) return true;
        return false;
    }

    @Test
    public void aStationInvitationIsReadThenAgreedOrRefused() {
        Map<String, String> u = loginNewMember("secret1");
        NewsAty a = start(NewsAty.class, null);
        View list = ((SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView();
        see(list, "【水站邀请】", "【欢迎加入】");
        // A new invitation is unread, so its row shows the red mark.
        assertEquals(View.VISIBLE, row(list, "【水站邀请】").findViewById(R.id.red_img).getVisibility());
        a.onLoadMore();
        // The wait matches the logged request for page 2. The see that follows proves the first
        // rows are still listed.
        waitUntil("page 2 answered", () -> server.requests().toString().contains("messageList {m_id=" + u.get("m_id") + ", p=2}"));
        see(list, "【水站邀请】", "【欢迎加入】");

        row(list, "【水站邀请】").performClick();
        NewsDetailAty d = follow(a, NewsDetailAty.class);
        see(d.findViewById(R.id.newsdetail_style_special), "【水站邀请】", "西湖水站");
        // Opening the detail sets is_read to "1" on the server.
        assertEquals("1", invitation(u.get("m_id")).get("is_read"));
        // Agreeing closes the detail and binds the member to station 2.
        click(d, R.id.newsdetail_agree);
        waitUntil("the detail closes", d::isFinishing);
        assertTrue(bound(u.get("m_id")));
        comeBack(a);
        // The invitation is now read, so back on the list its mark goes.
        waitUntil("the mark goes", () -> row(list, "【水站邀请】").findViewById(R.id.red_img).getVisibility() == View.GONE);

        // A second member gets an invitation of its own. Its detail is opened directly from its
        // msg_id and type 4.
        Map<String, String> other = loginNewMember("secret1");
        Bundle b = new Bundle();
        b.putString("msg_id", (String) invitation(other.get("m_id")).get("msg_id"));
        b.putString("type", "4");
        NewsDetailAty r = start(NewsDetailAty.class, b);
        see(r.findViewById(R.id.newsdetail_style_special), "西湖水站");
        click(r, R.id.newsdetail_disagree);
        waitUntil("the detail closes", r::isFinishing);
        // Refusing sets the state to "refused" and adds no binding.
        assertEquals("refused", invitation(other.get("m_id")).get("state"));
        assertTrue(!bound(other.get("m_id")));
    }

    @Test
    public void aReturnShowsNoMessageTwiceAndErrorsAreTold() {
        Map<String, String> u = loginNewMember("secret1");
        setMember("m_id", u.get("m_id"), "balance", "1000.00");
        // The nine delivered orders add enough messages that page 1 holds 10 rows and page 2 adds
        // one more, 11 in all.
        for (int k = 0; k < 9; k++) deliver(buy(u, "101", 1, ""));
        NewsAty a = start(NewsAty.class, null);
        RecyclerView list = ((SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView();
        waitUntil("page 1", () -> list.getAdapter().getItemCount() == 10);
        a.onLoadMore();
        waitUntil("page 2", () -> list.getAdapter().getItemCount() == 11);
        comeBack(a);
        // The wait only sees the count leave 11. The assert then needs exactly 10, so a reload
        // that kept page 2 rows or appended page 1 again would fail.
        waitUntil("the reload", () -> list.getAdapter().getItemCount() != 11);
        assertEquals("a return reloads page 1 alone", 10, list.getAdapter().getItemCount());
        app().setUserInfoItem("m_id", "0");
        start(NewsAty.class, null);
        waitForToast("用户不存在");
    }
}
