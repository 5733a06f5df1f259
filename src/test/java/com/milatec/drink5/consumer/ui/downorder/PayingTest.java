/*
 * Tests PayStyleAty, the payment screen opened after an online order or from BuyWaterTicketsAty.
 * unpaidOrder submits an unpaid order of 2 × 15.00 through the API and builds the extras
 * DownOrderAty passes. payStyle opens the screen and waits for the member's balance to load.
 * showsUnpaid checks the order detail the screen moves to after an external payment returns
 * unpaid. The tests cover the balance threshold, the Alipay order string and its server signature,
 * and WeChat when it is not installed.
 */
package com.milatec.drink5.consumer.ui.downorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.frame.web.ApiTool;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xutils.http.RequestParams;

/** Paying an order on PayStyleAty. */
public class PayingTest extends OrderTestCase {

    /** An unpaid order of 2 × 15.00 and the extras DownOrderAty opens PayStyleAty with. */
    private Bundle unpaidOrder() {
        // Pay type 1 with a fee of "30.0" records the order without paying it; accountprice
        // carries the same amount the screen shows and compares with the balance.
        Map<String, String> placed = submit(memberWithAddress(), "102", 2, "", 0, "0", 1, "30.0");
        Bundle b = new Bundle();
        b.putString("accountprice", "30.0");
        b.putString("order_id", placed.get("order_id"));
        b.putString("order_sn", placed.get("order_sn"));
        b.putString("water_type", "1");
        return b;
    }

    private static PayStyleAty payStyle(Bundle b, String balance) {
        PayStyleAty pay = start(PayStyleAty.class, b);
        // The balance label is filled by an asynchronous member request, and the balance check
        // uses that value, so no payment is tried before it shows.
        waitUntil("the balance", () -> text(pay, R.id.rb_balance).equals("可用金额" + balance + "元"));
        return pay;
    }

    private static void showsUnpaid(PayStyleAty pay) {
        OrderDeatilAty detail = follow(pay, OrderDeatilAty.class);
        waitUntil("the order", () -> !text(detail, R.id.orderdetail_ostate).isEmpty());
        assertEquals("未支付", toast());
        assertEquals("待支付", text(detail, R.id.orderdetail_ostate));
    }

    @Test
    public void buyWaterTicketsOpensPaymentWithTheBalance() {
        loginNewMember("secret1");
        BuyWaterTicketsAty buy = start(BuyWaterTicketsAty.class, null);
        click(buy, R.id.buy_water_ticket_btn);
        PayStyleAty pay = follow(buy, PayStyleAty.class);
        waitUntil("the balance", () -> text(pay, R.id.rb_balance).equals("可用金额0.00元"));
    }

    /** The balance must cover the price (a balance not known yet covers nothing); a balance equal to it pays. */
    @Test
    public void balancePayNeedsAWalletThatCoversThePrice() {
        Bundle b = unpaidOrder();
        // Inside the lock the member info has not answered, so the balance is unknown and counts
        // as zero against the 30.00 due.
        synchronized (serverState()) { // the member info has not answered yet
            PayStyleAty early = start(PayStyleAty.class, b);
            click(early, R.id.rb_s3);
            click(early, R.id.pay_btn);
            assertEquals("余额不足", toast());
        }
        setMember("mobile", user.get("mobile"), "balance", "29.99");
        // 29.99 is one cent short of 30.00 and is refused the same way.
        PayStyleAty short_ = payStyle(b, "29.99");
        click(short_, R.id.rb_s3);
        click(short_, R.id.pay_btn);
        assertEquals("余额不足", toast());

        setMember("mobile", user.get("mobile"), "balance", "30.00");
        PayStyleAty pay = payStyle(b, "30.00");
        click(pay, R.id.rb_s3);
        click(pay, R.id.pay_btn);
        OrderDeatilAty detail = follow(pay, OrderDeatilAty.class);
        waitUntil("the order", () -> !text(detail, R.id.orderdetail_ostate).isEmpty());
        assertEquals("支付成功", toast());
        assertEquals("待配送", text(detail, R.id.orderdetail_ostate));
        assertEquals("0.00", server.member(user.get("mobile")).get("balance"));
        // Exactly one balancePay request was sent for this order, so a successful payment is not
        // submitted twice.
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("Pay/balancePay") && b.getString("order_id").equals(r.params.get("order_id"))).count());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        Bundle b = unpaidOrder();
        // Built through a controller instead of start so the test can pause and resume it, as when
        // the payment app returns.
        ActivityController<PayStyleAty> ali = Robolectric.buildActivity(PayStyleAty.class, new Intent(app(), PayStyleAty.class).putExtras(b)).setup();
        click(ali.get(), R.id.rb_s2);
        // Cleared so the wait below sees only the string from this tap.
        PayTask.lastPayInfo = null;
        click(ali.get(), R.id.pay_btn);
        waitUntil("Alipay", () -> PayTask.lastPayInfo != null);
        String info = PayTask.lastPayInfo;
        // The order string carries the order_sn as out_trade_no and the amount with two decimals:
        // "30.0" becomes "30.00".
        assertTrue(info, info.contains("out_trade_no=\"" + b.getString("order_sn") + "\"") && info.contains("total_fee=\"30.00\""));
        assertTrue(info, info.matches("(?s).*&sign=\"[^\"]{40,}\"&sign_type=\"RSA\""));
        // the server signs: its answer holds no private key, and the app passes on the server's signature
        Map<String, String> param = call(a -> {
            RequestParams p = new RequestParams("https://api.watershop.example/index.php/Pay/alipayParam");
            p.addQueryStringParameter("order_id", b.getString("order_sn"));
            new ApiTool().getApi(p, a);
        });
        assertEquals("[link_string, sign]", new TreeSet<>(param.keySet()).toString());
        // The app's string must contain the server's sign, URL-encoded as UTF-8.
        assertTrue(info, info.contains("&sign=\"" + URLEncoder.encode(param.get("sign"), "UTF-8") + "\""));
        // Resuming without a payment result makes the screen open the order detail, which still
        // shows the order as unpaid.
        ali.pause().resume();
        showsUnpaid(ali.get());

        ActivityController<PayStyleAty> wx = Robolectric.buildActivity(PayStyleAty.class, new Intent(app(), PayStyleAty.class).putExtras(b)).setup();
        // With no method clicked, the default choice goes to WeChat, which reports that it is not
        // installed.
        click(wx.get(), R.id.pay_btn);
        waitForToast("未安装微信，无法使用微信支付");
        wx.pause().resume();
        showsUnpaid(wx.get());
        // Neither attempt changes the stored status from "0".
        assertEquals("0", order(b.getString("order_id")).get("status"));
    }
}
