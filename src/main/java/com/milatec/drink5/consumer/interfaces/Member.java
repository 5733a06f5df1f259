/*
 * Builds the requests for the Member module: profile edits, delivery addresses, tickets, score,
 * barrels, invitations, wallet and site binding. Each method keeps no state besides the module
 * prefix; it creates RequestParams for the base URL plus Member/ and its action name, copies its
 * arguments in, and hands them with the caller's listener to a new ApiTool. myAddress,
 * deleteAddress, addressInfo, myBarrel, myInviteA and myInviteB put their arguments in the query
 * string and use getApi; all other methods use body parameters and postApi. Int arguments are sent
 * as decimal text.
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.drink5.consumer.config.AppConfig;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import java.io.File;

import org.xutils.http.RequestParams;

public class Member {
	/**
	 * Evaluates to "Member" from the runtime class name, so every path reads base URL, Member,
	 * slash, action; a subclass would change that prefix.
	 */
	private String module = this.getClass().getSimpleName();

	/**
	 * 修改头像
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param Head
	 */
	public void saveHead(ApiListener apiListener, String m_id, String Head) {
		// Each Member method builds its URL the same way: the base address, the module name and
		// the action, here base URL plus Member/saveHead.
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/saveHead");

		params.addBodyParameter("m_id", m_id);
		// Head is taken as a local file path and wrapped in a File so the file content is attached
		// rather than the path text; the path is not checked for existence here.
		params.addBodyParameter("Head", new File(Head));
		// Multipart encoding carries the file part; the other methods in this class leave it
		// unset.
		params.setMultipart(true);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 获取个人信息
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param login_type
	 * @param openid
	 */
	public void info(ApiListener apiListener, String m_id, String login_type,
			String openid) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/info");
		// All three identifiers go in the body, so info is a lookup that still travels through
		// postApi rather than getApi.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("login_type", login_type);
		params.addBodyParameter("openid", openid);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 修改昵称
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param nickname
	 */
	public void saveName(ApiListener apiListener, String m_id, String nickname) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/saveName");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("nickname", nickname);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 修改性别
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param sex
	 */
	public void saveSex(ApiListener apiListener, String m_id, int sex) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/saveSex");
		params.addBodyParameter("m_id", m_id);
		// sex is an int turned into decimal text, for example 2 becomes "2"; no range is checked
		// here.
		params.addBodyParameter("sex", sex + "");
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 修改年龄
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param age
	 */
	public void saveAge(ApiListener apiListener, String m_id, String age) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/saveAge");
		params.addBodyParameter("m_id", m_id);
		// age stays a String and is forwarded unparsed, so no numeric check happens here.
		params.addBodyParameter("age", age);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 我的配送地址
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myAddress(ApiListener apiListener, String m_id, int p) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myAddress");
		params.addQueryStringParameter("m_id", m_id);
		// p is sent as decimal text in the query string, for example 3 as p=3.
		params.addQueryStringParameter("p", p + "");
		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 删除地址
	 * 
	 * @param apiListener
	 * @param address_id
	 */
	public void deleteAddress(ApiListener apiListener, String address_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/deleteAddress");
		// Although it removes an address, this call sends address_id in the query string through
		// getApi, like the read calls.
		params.addQueryStringParameter("address_id", address_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 添加收货地址
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param name
	 * @param tag
	 * @param mobile
	 * @param address
	 * @param city
	 * @param area
	 * @param is_default
	 * @param province
	 * @param lon
	 * @param lat
	 */
	public void addAddress(ApiListener apiListener, String m_id, String name,
			String tag, String mobile, String address, String city,
			String area, int is_default, String province, String lon,
			String lat) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/addAddress");

		// 去市去省
		String cityNoShi = city.replace("市", "");
		String provinceNoShi = province.replace("市", "");
		String cityName = cityNoShi.replace("省", "");
		String provinceName = provinceNoShi.replace("省", "");
		
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("tag", tag);
		params.addBodyParameter("name", name);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("address", address);
		// Only the stripped names are sent; editAddress forwards city and its province argument
		// unchanged.
		params.addBodyParameter("city", cityName);
		params.addBodyParameter("area", area);
		params.addBodyParameter("is_default", is_default + "");
		params.addBodyParameter("province", provinceName);
		params.addBodyParameter("lon", lon);
		params.addBodyParameter("lat", lat);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 地址信息
	 * 
	 * @param apiListener
	 * @param address_id
	 */
	public void addressInfo(ApiListener apiListener, String address_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/addressInfo");
		// address_id goes in the query string here, the same key that editAddress sends in the
		// body.
		params.addQueryStringParameter("address_id", address_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 修改地址
	 * 
	 * @param apiListener
	 * @param address_id
	 * @param name
	 * @param tag
	 * @param mobile
	 * @param address
	 * @param city
	 * @param area
	 * @param is_default
	 * @param provice
	 * @param m_id
	 * @param lon
	 * @param lat
	 */
	public void editAddress(ApiListener apiListener, String address_id,
			String name, String tag, String mobile, String address,
			String city, String area, int is_default, String provice,
			String m_id, String lon, String lat) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/editAddress");
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("name", name);
		params.addBodyParameter("tag", tag);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("address", address);
		params.addBodyParameter("city", city);
		params.addBodyParameter("area", area);
		params.addBodyParameter("is_default", is_default + "");
		// The province goes under the key provice here, while addAddress uses province; changing
		// either key changes what the server receives.
		params.addBodyParameter("provice", provice);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("lon", lon);
		params.addBodyParameter("lat", lat);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 我的券包(获取)
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myTicket(ApiListener apiListener, String m_id, int p) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myTicket");
		// m_id and p go as body fields through postApi, unlike the query-string paging of
		// myAddress.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p + "");

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 转让水票
	 * 
	 * @param apiListener
	 * @param account
	 * @param ticket_log_id
	 * @param m_id
	 */
	public void transferTicket(ApiListener apiListener, String account,
			String ticket_log_id, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/transferTicket");
		// All three values are forwarded as given, with no checks here.
		params.addBodyParameter("account", account);
		params.addBodyParameter("ticket_log_id", ticket_log_id);
		params.addBodyParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 我的积分
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myScore(ApiListener apiListener, String m_id, int p) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myScore");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("p", p + "");

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 我的桶装水
	 * 
	 * @param apiListener
	 * @param m_id
	 */
	public void myBarrel(ApiListener apiListener, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myBarrel");

		// No paging argument: only m_id is sent, in the query string.
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 我邀请的客户(A)
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myInviteA(ApiListener apiListener, String m_id, int p) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myInviteA");
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("p", p + "");

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 我邀请的客户(B)
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param p
	 */
	public void myInviteB(ApiListener apiListener, String m_id, int p) {
		// Identical to myInviteA except for the action name myInviteB.
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myInviteB");
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("p", p + "");

		ApiTool apiTool = new ApiTool();
		apiTool.getApi(params, apiListener);
	}

	/**
	 * 退桶
	 * 
	 * @param apiListener
	 * @param barrel_id
	 * @param barrel_num
	 * @param m_id
	 */
	public void returnBarrel(ApiListener apiListener, String barrel_id,
			String barrel_num, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/returnBarrel");
		// barrel_num is a String forwarded unparsed, so a count such as 2 must already be text.
		params.addBodyParameter("barrel_id", barrel_id);
		params.addBodyParameter("barrel_num", barrel_num);
		params.addBodyParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 我的钱包
	 * 
	 * @param apiListener
	 * @param m_id
	 */
	public void myWallet(ApiListener apiListener, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/myWallet");
		// Only m_id is sent, as a body field.
		params.addBodyParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 绑定样货店
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param site_id
	 */
	public void bindSite(ApiListener apiListener, String m_id, String site_id) {
		// bindSite and setDefault take m_id then site_id and send the same two body keys,
		// differing only in the action name.
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/bindSite");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("site_id", site_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 解除绑定样货店
	 * 
	 * @param apiListener
	 * @param site_id
	 * @param m_id
	 */
	public void removeBind(ApiListener apiListener, String site_id, String m_id) {
		// Parameters arrive as site_id then m_id, the reverse of bindSite and setDefault; the
		// named keys give the request the same shape, so only callers must mind the argument
		// order.
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/removeBind");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("site_id", site_id);
		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 同意绑定邀请
	 * 
	 * @param apiListener
	 * @param msg_id
	 * @param m_id
	 */
	public void agreeBind(ApiListener apiListener, String msg_id, String m_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/agreeBind");
		// agreeBind sends m_id with msg_id, whereas refuseBind sends msg_id alone.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("msg_id", msg_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);

	}

	/**
	 * 拒绝绑定邀请
	 * 
	 * @param apiListener
	 * @param msg_id
	 */
	public void refuseBind(ApiListener apiListener, String msg_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/refuseBind");
		params.addBodyParameter("msg_id", msg_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

	/**
	 * 设置默认样货店
	 * 
	 * @param apiListener
	 * @param m_id
	 * @param site_id
	 */
	public void setDefault(ApiListener apiListener, String m_id, String site_id) {
		RequestParams params = new RequestParams(AppConfig.BASE_URL_DRINK5
				+ module + "/setDefault");
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("site_id", site_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi(params, apiListener);
	}

}
