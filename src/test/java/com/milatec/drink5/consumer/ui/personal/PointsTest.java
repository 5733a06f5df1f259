/*
 * Checks the points screen for a member who invited one new member and had two units of goods 101
 * delivered. It then checks the rules screen and the toast for an unknown member.
 */
package com.milatec.drink5.consumer.ui.personal;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.personal.jingcode.JingCodeAty;
import com.milatec.drink5.consumer.ui.personal.jingcode.JingCodeRuleAty;

import java.util.Map;

import org.junit.Test;

public class PointsTest extends PersonalCase {

    @Test
    public void pointsFromAnInviteAndADeliveredOrderAreListedWithTheTotal() throws Exception {
        Map<String, String> u = loginNewMember("secret1");
        newMember("secret1", u.get("my_code"));
        setMember("m_id", u.get("m_id"), "balance", "100.00");
        // Two units paid from the 100.00 balance and delivered give +40, and the invite gives +10,
        // so the total shows 50.
        deliver(buy(u, "101", 2, ""));
        JingCodeAty a = start(JingCodeAty.class, null);
        see(a.findViewById(R.id.srv_list), "邀请会员奖励", "+10", "消费奖励", "+40");
        waitUntil("the total", () -> "50".equals(text(a, R.id.jingcode_money)));
        click(a, R.id.jingcode_receive);
        see(follow(a, JingCodeRuleAty.class).findViewById(R.id.lv_list), "如何获得积分", "如何使用积分");
        // Member id 0 is unknown to the server, so the reopened screen shows the error toast.
        app().setUserInfoItem("m_id", "0");
        start(JingCodeAty.class, null);
        waitForToast("用户不存在");
    }
}
