package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Pay {
	/**
	 * The class name forms the URL module segment: BASE_URL_DRINK5 + "Pay/" + action.
	 */
	private String module = this.getClass().getSimpleName();

	/**
	 * 余额支付
	 *
	 * @param apiListener
	 * @param m_id
	 * @param order_id
	 */
	public void balancePay(ApiListener apiListener, String m_id, String order_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/balancePay");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("order_id", order_id);
		new ApiTool().postApi(params, apiListener);
	}

	/**
	 * 订单支付状态（从第三方支付返回后）
	 *
	 * @param apiListener
	 * @param order_id
	 */
	public void successStatus(ApiListener apiListener, String order_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/successStatus");
		params.addBodyParameter("order_id", order_id);
		new ApiTool().postApi(params, apiListener);
	}

	/**
	 * 充值支付状态（从第三方支付返回后）
	 *
	 * @param apiListener
	 * @param order_sn
	 */
	public void successPayStatus(ApiListener apiListener, String order_sn) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/successPayStatus");
		params.addBodyParameter("order_sn", order_sn);
		new ApiTool().postApi(params, apiListener);
	}

	/**
	 * 余额充值：生成充值订单，返回 data.order_sn
	 *
	 * @param apiListener
	 * @param m_id
	 * @param money
	 */
	public void pay(ApiListener apiListener, String m_id, String money) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/pay");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("money", money);
		new ApiTool().postApi(params, apiListener);
	}
}
