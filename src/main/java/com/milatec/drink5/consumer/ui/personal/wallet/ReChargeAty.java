/*
 * First step of a recharge. The user enters an amount, the button sends it with the current user's
 * m_id through Pay, and onComplete passes the amount and the returned order_sn to ReChargeStyleAty
 * before closing this screen.
 */
package com.milatec.drink5.consumer.ui.personal.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Pay;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ReChargeAty extends BaseAty {

	@ViewInject(R.id.recharge_money)
	private EditText edt_money;

	private Pay pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("充值");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_recharge;
	}

	@Override
	protected void initialized() {
		pay = new Pay();
	}

	@Override
	protected void requestData() {

	}

	@Event({ R.id.recharge_btn })
	private void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_btn:
			// Only empty text is rejected; any other text goes to the server unchanged, because no
			// numeric check is made here.
			if (StringUtils.isEmpty(edt_money.getText().toString())) {
				showToast("充值不能为空！");
				break;
			}
			showProgressDialog();
			pay.pay(this, (String) application.getUserInfo().get("m_id"), edt_money.getText().toString());
			break;
		}
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		Bundle bundle = new Bundle();
		bundle.putString("money", edt_money.getText().toString());
		bundle.putString("order_sn", (String) JSONUtils.parseDataToMap(result).get("order_sn"));
		startActivity(ReChargeStyleAty.class, bundle);
		finish();
	}

}
