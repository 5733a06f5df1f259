/*
 * Lets the user pay an order by WeChat Pay, Alipay or account balance. Order details arrive as
 * intent extras, and the member's balance arrives from an info request started in onCreate. The
 * radio group keeps type in step with the chosen method. The pay button either fetches gateway
 * parameters and hands them to the payment library, or pays by balance after a local check. All
 * network replies come back through onComplete, which tells them apart by URI, and onResume asks
 * for the order's payment status once the user returns from a gateway.
 */
package com.milatec.drink5.consumer.ui.downorder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Pay;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.frame.web.ApiTool;
import com.zero.autolayout.widget.AutoRadioGroup;

import java.math.BigDecimal;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 支付方式
 */

public class PayStyleAty extends BaseAty {
    @ViewInject(R.id.rg_s)
    private AutoRadioGroup rg;
    @ViewInject(R.id.rb_s1)
    private RadioButton rb1;
    @ViewInject(R.id.rb_s2)
    private RadioButton rb2;
    @ViewInject(R.id.rb_s3)
    private RadioButton rb3;
    @ViewInject(R.id.rb_balance)
    private TextView tv_balance;
    /**
     * Selected method: 1 is WeChat Pay, 2 is Alipay, 3 is balance. It starts at 1 because rb1 is
     * checked before the change listener is attached, so that first check never reaches the
     * listener.
     */
    private int type = 1;
    /**
     * Set when a gateway payment starts; the next onResume consumes it to query the payment result
     * once.
     */
    private boolean isSecondResum = false;
    private Pay pay;
    private Member mMember = new Member();

    private String accountprice;
    private String order_id;
    private String order_sn;
    private String water_type;
    /**
     * Balance text from the member info response. Balance payment parses it as a number; while it
     * is empty (the response has not arrived) or missing, choice 3 counts as not enough balance.
     */
    private String yue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("支付方式");

        // Its reply is handled in the info branch of onComplete, which fills yue and the balance
        // label.
        mMember.info(this, application.getUserInfo().get("m_id"), application.getUserInfo().get("login_type"), application.getUserInfo().get("openid"));

        rb1.setChecked(true);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == rb1.getId()) {
                    type = 1;
                } else if (checkedId == rb2.getId()) {
                    type = 2;
                } else {
                    // Any other checked id, including rb3, selects balance payment.
                    type = 3;
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_paystyle;
    }

    @Override
    protected void initialized() {
        pay = new Pay();
        if (getIntent().getExtras() != null) {
            accountprice = getIntent().getStringExtra("accountprice");
            order_id = getIntent().getStringExtra("order_id");
            order_sn = getIntent().getStringExtra("order_sn");
            water_type = getIntent().getStringExtra("water_type");
        }
        LogUtils.error("order_id" + order_id + "order_sn" + order_sn);
        // Until the info reply rewrites the label, it shows whatever yue holds now, which is empty
        // at first.
        tv_balance.setText("可用金额" + yue + "元");
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isSecondResum) {
            // The flag is cleared before the query so that later resumes do not repeat it.
            isSecondResum = false;
            pay.successStatus(this, order_id);
        }
    }

    @Override
    protected void requestData() {

    }

    @Event(value = {R.id.pay_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn:
                switch (type) {
                    case 1:
                        // Set before the request so that coming back from the payment app triggers
                        // the status check in onResume.
                        isSecondResum = true;
                        showProgressDialog();
                        cardPay("https://api.watershop.example/index.php/Pay/wxpayParam");
                        break;
                    case 2:
                        isSecondResum = true;
                        showProgressDialog();
                        cardPay("https://api.watershop.example/index.php/Pay/alipayParam");

                        break;
                    case 3:
                        // An order price equal to the balance is allowed. Only a strictly larger
                        // price, or a balance not known yet, is refused.
                        if (TextUtils.isEmpty(yue) || Double.parseDouble(accountprice) > Double.parseDouble(yue)) {
                            showToast("余额不足");
                        } else {
                            showProgressDialog();
                            pay.balancePay(PayStyleAty.this, application.getUserInfo().get("m_id"), order_id);
                        }
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Each check below is independent, so a URI containing more than one of these substrings
        // runs every matching branch.
        if (params.getUri().contains("balancePay")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));

            // The locally stored balance is updated without refetching, in exact money. For example,
            // balance 50.00 and price 12.50 store "37.50".
            BigDecimal newaccount = new BigDecimal(yue).subtract(new BigDecimal(accountprice));
            application.setUserInfoItem("balance", newaccount.toPlainString());
            Bundle bundle = new Bundle();
            bundle.putString("water_type", water_type);
            bundle.putString("order_id", order_id);
            startActivity(OrderDeatilAty.class, bundle);
            // Finishing removes the payment screen, so going back from the order detail does not
            // return here.
            finish();
        }
        if (params.getUri().contains("successStatus")) {
            showToast(JSONUtils.parseKeyAndValueToMap(result).get("message"));
            Bundle bundle = new Bundle();
            bundle.putString("water_type", water_type);
            bundle.putString("order_id", order_id);
            startActivity(OrderDeatilAty.class, bundle);
            finish();
        }

        if (params.getUri().contains("info")) {
            // Both yue and the label take the balance field of the reply's data object.
            yue = JSONUtils.parseDataToMap(result).get("balance");
            tv_balance.setText("可用金额" + JSONUtils.parseDataToMap(result).get("balance") + "元");
        }

        if (params.getUri().contains("Pay/wxpayParam") || params.getUri().contains("Pay/alipayParam")) {
            // The gateway reply body goes unchanged to the payment library, which starts the
            // chosen payment flow.
            com.milatec.pay.Pay.pay(PayStyleAty.this, result);
        }
    }

    private void cardPay(String URLADD) {
        RequestParams params = new RequestParams(URLADD);
        // The request carries the order serial number under the query key order_id, while
        // balancePay and successStatus are given order_id.
        params.addQueryStringParameter("order_id", order_sn);
        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params, this);
    }


}
