/*
 * Builds the requests for the Order module, from pre-submit info and submission through detail,
 * confirmation, cancellation, comments and logistics. Each method makes RequestParams for the base
 * URL plus Order/ and the action, copies its arguments in under keys of the same name, and hands
 * them with the caller's listener to a new ApiTool. beforeSubmit, myOrder, detail and comment use
 * query parameters and getApi; submitOrder, confirmOrder, cancelOrder and logistical use body
 * parameters and postApi.
 */
package com.milatec.drink5.consumer.interfaces;

import android.util.Log;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Order {
	/**
	 * Resolves to "Order", the path segment placed before every action name; it is
	 * package-private, so other classes in this package can read it.
	 */
	String module = this.getClass().getSimpleName();

	/**
	 * 提交之前的信息
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param goods_id
	 * @param order_id
	 */
	public void beforeSubmit(ApiListener apiListener, String m_id,
			String goods_id, String order_id) {

		// Logs the three identifiers at error level under the tag log before the request is built.
		Log.e("log", "beforeSubmit:" + m_id+"/"+goods_id+"/"+order_id);
		
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/beforeSubmit");
		// All three identifiers are sent unchanged in the query string.
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("goods_id", goods_id);
		params.addQueryStringParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}
	/**
	 * 我的订单
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myOrder(ApiListener apiListener, String m_id,int p) {

		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myOrder");
		params.addQueryStringParameter("m_id", m_id);
		// p goes as decimal text in the query string, for example 2 as p=2.
		params.addQueryStringParameter("p", p + "");
        
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 提交订单
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param address_id
	 * @param goods_id
	 * @param buy_num
	 * @param ticket_id
	 * @param score
	 * @param pay_type
	 * @param goods_amount
	 * @param invoice_type
	 * @param invoice_head
	 * @param remarks
	 * @param shipping_time
	 * @param ticket_pay
	 * @param pay_fee
	 * @param lon
	 * @param lat
	 * @param reward
	 * @param ticket_num
	 * @param pay_fee_diff
	 */
	public void submitOrder(ApiListener apiListener, String m_id,
			String address_id, String goods_id, String buy_num,
			String ticket_id, String score, int pay_type, String goods_amount,
			String invoice_type, String invoice_head, String remarks,
			String shipping_time, String ticket_pay, String pay_fee,
			String lon, String lat, String reward, String ticket_num,String pay_fee_diff) {

		// Only pay_type is logged before the request is built.
		Log.e("log", "submitOrder:pay_type"+pay_type);
		
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/submitOrder");
		// Every amount and count arrives as text and is forwarded unparsed, so goods_amount,
		// pay_fee, ticket_pay and pay_fee_diff keep whatever format the caller produced; only
		// pay_type is an int, sent as decimal text. No totals are computed or checked here.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("buy_num", buy_num);
		params.addBodyParameter("ticket_id", ticket_id);
		params.addBodyParameter("score", score);
		params.addBodyParameter("pay_type", pay_type+"");
		params.addBodyParameter("goods_amount", goods_amount);
		params.addBodyParameter("invoice_type", invoice_type);
		params.addBodyParameter("invoice_head", invoice_head);
		params.addBodyParameter("remarks", remarks);
		params.addBodyParameter("shipping_time", shipping_time);
		params.addBodyParameter("ticket_pay", ticket_pay);
		params.addBodyParameter("pay_fee", pay_fee);
		params.addBodyParameter("lon", lon);
		params.addBodyParameter("lat", lat);
		params.addBodyParameter("reward", reward);
		params.addBodyParameter("ticket_num", ticket_num);
		params.addBodyParameter("pay_fee_diff", pay_fee_diff);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);

	}

	/**
	 * 订单详情
	 * 
	 * @param apiListener
	 * @param order_id
	 */
	public void detail(ApiListener apiListener, String order_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/detail");
		params.addQueryStringParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 确认订单
	 * 
	 * @param apiListener
	 * @param order_id
	 */
	public void confirmOrder(ApiListener apiListener, String order_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/confirmOrder");
		// order_id is the only field, sent in the body.
		params.addBodyParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}
	/**
	 * 取消订单
	 * @param apiListener
	 * @param order_id
	 * @param refuse_desc
	 */
	public void cancelOrder(ApiListener apiListener, String order_id,
			String refuse_desc) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/cancelOrder");
		// refuse_desc is sent as given, as a body field alongside order_id.
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("refuse_desc", refuse_desc);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}
	/**
	 * 评论信息
	 * 
	 * @param apiListener
	 * @param order_id
	 * @param m_id
	 * @param level_1
	 * @param level_2
	 * @param level_3
	 * @param content
	 */
	public void comment(ApiListener apiListener, String order_id, String m_id,
			int level_1, int level_2, int level_3, String content) {

		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/comment");
		// The three ratings level_1 to level_3 are ints sent as decimal text, and content also
		// goes in the query string, so review text becomes part of the URL rather than a body
		// field.
		params.addQueryStringParameter("order_id", order_id);
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("level_1", level_1 + "");
		params.addQueryStringParameter("level_2", level_2 + "");
		params.addQueryStringParameter("level_3", level_3 + "");
		params.addQueryStringParameter("content", content);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}
    /**
     * 物流信息
     * @param apiListener
     * @param order_id
     */
	public void logistical(ApiListener apiListener, String order_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/logistical");
		// Unlike detail, which sends order_id in the query string through getApi, logistical sends
		// it as a body field through postApi.
		params.addBodyParameter("order_id", order_id);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}


}
