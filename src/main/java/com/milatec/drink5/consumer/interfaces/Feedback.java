package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Feedback {
	/**
	 * The class name forms the URL module segment: BASE_URL_DRINK5 + "Feedback/" + action.
	 */
	private String module = this.getClass().getSimpleName();

	/**
	 * 意见反馈
	 *
	 * @param apiListener
	 * @param phone
	 * @param content
	 */
	public void feedback(ApiListener apiListener, String phone, String content) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/feedback");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("content", content);
		new ApiTool().postApi(params, apiListener);
	}
}
