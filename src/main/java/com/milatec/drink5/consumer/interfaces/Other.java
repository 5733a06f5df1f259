/*
 * Builds the single Other module request: about sends no parameters to the base URL plus
 * Other/about through getApi, reporting to the caller's listener.
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Other {
	String module = this.getClass().getSimpleName();

	/**
	 * 关于我们
	 * 
	 * @param apiListener
	 */
	public void about(ApiListener apiListener) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/about");
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}
}
