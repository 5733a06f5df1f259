/*
 * Builds the requests for the Courier module of the API. Each method creates xUtils RequestParams
 * for the base URL plus the class's simple name and an action, adds its arguments, and hands them
 * with the caller's listener to a new ApiTool. detail and comment put their arguments in the query
 * string and go through getApi, while location sends c_id as a body parameter through postApi.
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Courier {
	/**
	 * Resolved from the runtime class, so a subclass would change every path prefix.
	 */
	private String module = this.getClass().getSimpleName();

	/**
	 * 商家信息
	 * 
	 * @param apiListener
	 * @param c_id
	 * @param m_id
	 */
	public void detail(ApiListener apiListener, String c_id, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/detail");
		params.addQueryStringParameter("c_id", c_id);
		params.addQueryStringParameter("m_id", m_id);
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 评论列表
	 * 
	 * @param apiListener
	 * @param c_id
	 * @param p
	 * @param goods_id
	 */
	public void comment(ApiListener apiListener, String c_id, int p,
			String goods_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/comment");
		params.addQueryStringParameter("c_id", c_id);
		params.addQueryStringParameter("p", "" + p);
		params.addQueryStringParameter("goods_id", goods_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}
	/**
	 * 样货店位置(地图显示商家)
	 * @param apiListener
	 * @param c_id
	 */
	public void location(ApiListener apiListener, String c_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/location");
		params.addBodyParameter("c_id", c_id);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

}
