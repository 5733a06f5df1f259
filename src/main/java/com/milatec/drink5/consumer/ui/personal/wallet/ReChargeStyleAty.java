/*
 * Second recharge step. It lets the user choose WeChat or Alipay for the order created by
 * ReChargeAty, requests the payment parameters from the server and passes them to
 * com.milatec.pay.Pay. On the next resume it asks the server for the payment status through
 * successPayStatus. The radio listener keeps type in step with the selection, and isSecondResum
 * connects the button tap to the resume that follows.
 */
package com.milatec.drink5.consumer.ui.personal.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Pay;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ReChargeStyleAty extends BaseAty {
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.rg)
	private RadioGroup rg;
	/**
	 * 1 stands for rb1 and 2 for rb2, and onTabClick maps these to server payment codes 2 and 1.
	 */
	private int type = 1;//默认微信支付

	private Pay pay;
	private String money;
	private String order_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("充值方式");
		// rb1 is checked before the listener is attached, so no callback fires and type stays at
		// its default of 1.
		rb1.setChecked(true);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb1.getId() == checkedId) {
					type = 1;
				} else if (rb2.getId() == checkedId) {
					type = 2;
				}
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_recharge_style;
	}

	@Override
	protected void initialized() {
		pay = new Pay();
		// If the intent carries no extras, money and order_sn both stay null.
		if (getIntent().getExtras() != null) {
			money = getIntent().getStringExtra("money");
			order_sn = getIntent().getStringExtra("order_sn");
		}
	}

	@Override
	protected void requestData() {

	}

	/**
	 * Set just before the payment-parameter request is sent; the next onResume sends
	 * successPayStatus once and clears the flag, so later resumes do not query the status again.
	 */
	private boolean isSecondResum = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (isSecondResum) {
			isSecondResum = false;
			pay.successPayStatus(this, order_sn);
		}
	}

	@Event({ R.id.rechargestyle_btn })
	private void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.rechargestyle_btn:

			// The screen's type and the server's payment code are reversed: type 1 sends payment 2
			// and type 2 sends payment 1, matching the code list in cardPay.
			switch (type) {
			case (1):// 微信支付
				isSecondResum = true;// 标记从支付管理跳回到本页面了 再通知服务器
				showProgressDialog();
				cardPay(2, "https://api.example/index.php/Pay/wxpayParamS");
				break;
			case (2):// 支付宝支付
				isSecondResum = true;// 标记从支付管理跳回到本页面了 再通知服务器
				showProgressDialog();
				cardPay(1, "https://api.example/index.php/Pay/alipayParamS");
				break;
			}
			break;

		}
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		// One callback handles both request kinds, told apart by substrings of the URI. After a
		// status reply, the server's message is shown in a toast and the screen closes 500 ms
		// later.
		if (params.getUri().contains("successPayStatus")) {
			showToast((CharSequence) JSONUtils.parseKeyAndValueToMap(result).get("message"));
			new Handler().postDelayed(new Runnable() {
				public void run() {
					finish();
				}
			}, 500);

		}
		if (params.getUri().contains("Pay/wxpayParamS") || params.getUri().contains("Pay/alipayParamS")) {
			// The raw response string is passed to the payment library without being parsed.
			com.milatec.pay.Pay.pay(this, result);
		}

	}


	/**
	 * 请求支付参数
	 * 
	 * @param url 支付参数接口地址
	 */
	private void cardPay(int payment, String url) {
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("order_id", order_sn);// 订单号
		params.addBodyParameter("payment", String.valueOf(payment));// 1支付宝，2微信
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, this);
	}
}
