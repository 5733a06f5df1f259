/*
 * Builds the requests for the Message module. messageList sends m_id and p, and detail sends
 * msg_id with lon and lat, all as query parameters on the base URL plus Message/ and the action.
 * Each request goes with the caller's listener to a new ApiTool through getApi.
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Message {
	private String module = this.getClass().getSimpleName();

	/**
	 * 我的消息
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void messageList(ApiListener apiListener, String m_id, int p) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/messageList");
		params.addQueryStringParameter("m_id", m_id);
		// p is sent as decimal text, for example 1 as "1".
		params.addQueryStringParameter("p", p + "");
		
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}
	/**
	 * 消息内容
	 * @param apiListener
	 * @param msg_id
	 * @param lon
	 * @param lat
	 */
	public void detail(ApiListener apiListener, String msg_id,String lon,String lat) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/detail");
		params.addQueryStringParameter("msg_id", msg_id);
		params.addQueryStringParameter("lon", lon);
		params.addQueryStringParameter("lat", lat);
		
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}


}
