/*
 * Requests the home-page data from the Index module. index logs its arguments, then sends m_id,
 * lon and lat as query parameters to the base URL plus Index/index through getApi, with results
 * going to the caller's listener.
 */
package com.milatec.drink5.consumer.interfaces;

import android.util.Log;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Index {
	private String module = this.getClass().getSimpleName();

	/**
	 * 首页
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param lon
	 * @param lat
	 */
	public void index(ApiListener apiListener, final String m_id,
			final String lon, final String lat) {

		Log.e("log", "index:" + m_id+"/"+lon+"/"+lat);

		RequestParams params = new RequestParams(
				AppConfig.BASE_URL_DRINK5 + module + "/index");
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("lon", lon);
		params.addQueryStringParameter("lat", lat);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);

	}

}
