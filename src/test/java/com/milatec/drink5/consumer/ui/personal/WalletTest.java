/*
 * Checks the wallet and the recharge flow against the test server. An order paid from the wallet
 * shows as a payment and lowers the balance. A recharge creates an unpaid order, and the WeChat
 * and Alipay attempts leave it unpaid. The recharge screen finishes on handing over to the
 * payment-style screen, which on return reports the order unpaid and closes.
 */
package com.milatec.drink5.consumer.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.personal.wallet.ReChargeAty;
import com.milatec.drink5.consumer.ui.personal.wallet.ReChargeStyleAty;
import com.milatec.drink5.consumer.ui.personal.wallet.WalletAty;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class WalletTest extends PersonalCase {

    @Test
    public void walletListsThePaymentsAndShowsTheBalance() throws Exception {
        Map<String, String> u = loginNewMember("secret1");
        setMember("m_id", u.get("m_id"), "balance", "100.00");
        // Two units of goods 101 cost 40.00, so the 100.00 balance drops to 60.00.
        buy(u, "101", 2, "");
        WalletAty w = start(WalletAty.class, null);
        see(w.findViewById(R.id.srv_list), "订单支付", "-40.00");
        waitUntil("the balance", () -> "60.00".equals(text(w, R.id.wallet_money)));
        // The new balance is also kept in the app's user info.
        assertEquals("60.00", app().getUserInfo().get("balance"));
        click(w, R.id.wallet_btn);
        follow(w, ReChargeAty.class);
    }

    @Test
    public void rechargeHandsTheOrderToBillingAndStaysUnpaid() {
        Map<String, String> u = loginNewMember("secret1");
        ReChargeAty r = start(ReChargeAty.class, null);
        type(r, R.id.recharge_money, "50");
        click(r, R.id.recharge_btn);
        ReChargeStyleAty s = follow(r, ReChargeStyleAty.class);
        // The recharge screen finishes once it hands over to the payment-style screen.
        assertTrue(r.isFinishing());
        Map<String, Object> rc = null;
        for (Map<String, Object> x : server.table("recharge")) if (u.get("m_id").equals(x.get("m_id"))) rc = x;
        // The member's recharge row holds 50.00 with status 0 before any payment.
        assertEquals("50.00 0", rc.get("money") + " " + rc.get("status"));

        click(s, R.id.rechargestyle_btn);
        // The first press uses the screen's default choice and is refused with a toast.
        waitForToast("未安装微信，无法使用微信支付");
        // rb2 is the choice that leads to the Alipay request below.
        s.findViewById(R.id.rb2).performClick();
        click(s, R.id.rechargestyle_btn);
        // Waits until the last line logged under the Alipay tag contains 6001.
        waitUntil("Alipay's answer", () -> !ShadowLog.getLogsForTag("Alipay").isEmpty()
                && ShadowLog.getLogsForTag("Alipay").get(ShadowLog.getLogsForTag("Alipay").size() - 1).msg.contains("6001"));
        // The order number sent for Alipay parameters is the recharge row's order_sn.
        assertTrue(server.requests().toString().contains("Pay/alipayParamS {order_id=" + rc.get("order_sn")));
        comeBack(s);
        // Coming back without payment gives the unpaid toast, then the screen closes.
        waitForToast("未支付");
        waitUntil("the screen closes", s::isFinishing);
        // Nothing was paid, so the balance stays at 0.00.
        assertEquals("0.00", server.member(u.get("mobile")).get("balance"));
    }
}
