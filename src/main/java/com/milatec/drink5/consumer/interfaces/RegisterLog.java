/*
 * Builds account-related requests for the server's RegisterLog actions and hands each one to
 * ApiTool, which sends it and reports the reply through the caller's ApiListener. Every method
 * forms its URL as the API base, then the module name, then the action name, so the path segment
 * comes from the runtime class name. The methods share no state besides module and create a fresh
 * ApiTool for each call, so results arrive only through the listener passed in.
 */
package com.milatec.drink5.consumer.interfaces;

import android.util.Log;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class RegisterLog {
    /**
     * Taken from the runtime class's simple name, so for this class the URL segment is
     * "RegisterLog"; a subclass would put its own name there instead.
     */
    private String module = this.getClass().getSimpleName();
    /**
     * Posts account and pwd as form fields to the toLogin action; the outcome is delivered to
     * apiListener.
     */
    public void toLogin(ApiListener apiListener,String account,String pwd){
        RequestParams params = new RequestParams("https://api.water-app.example/index.php/"+module+"/"+ "toLogin");
        params.addBodyParameter("account",account);
        params.addBodyParameter("pwd",pwd);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(params,apiListener);
    }

    public void sendVerify(int type,String mobile,ApiListener apiListener){

        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"sendVerify");
        // Form fields are text, so the int is sent as its decimal string, for example type 1
        // becomes "1".
        params.addBodyParameter("type",type+"");
        params.addBodyParameter("mobile",mobile);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(params,apiListener);
    }

    /**
     * Unlike the other actions in this class, checkVerify puts its three values in the query
     * string and is sent as a GET through getApi.
     */
    public void checkVerify(ApiListener apiListener, int type, String account,String verify){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"checkVerify");
        params.addQueryStringParameter("type",type+"");
        params.addQueryStringParameter("account",account);
        params.addQueryStringParameter("verify",verify);

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    /**
     * Posts seven form fields to toRegister, sending the third-party values openid, login_type and
     * nickname alongside the account credentials and code.
     */
    public void toRegister(ApiListener apiListener,String account,String pwd,String re_pwd,String code,String openid,String login_type,String nickname){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("https://api.water-app.example/index.php/"+module+"/"+"toRegister");
        params.addBodyParameter("account",account);
        params.addBodyParameter("pwd",pwd);
        params.addBodyParameter("re_pwd",re_pwd);
        params.addBodyParameter("code",code);
        params.addBodyParameter("openid",openid);
        params.addBodyParameter("login_type",login_type);
        params.addBodyParameter("nickname",nickname);

        ApiTool apiTool = new ApiTool();
        apiTool.postApi(params,apiListener);
    }

    public void savePwd(ApiListener apiListener,int type,String basis,String pwd,String re_pwd,String m_id ){
        // Writes type, basis and m_id at error level under the tag "log" before the request is
        // built; pwd and re_pwd are left out of the log line.
        Log.e("log","savePwd:"+type+"/"+basis+"/"+m_id);
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("https://api.water-app.example/index.php/"+module+"/"+"savePwd");
        params.addBodyParameter("type",type+"");
        params.addBodyParameter("pwd",pwd);
        params.addBodyParameter("basis",basis);
        params.addBodyParameter("re_pwd",re_pwd);
        params.addBodyParameter("m_id",m_id);
        ApiTool apiTool = new ApiTool();
        apiTool.postApi(params,apiListener);
    }

    /**
     * Posts openid, login_type and nickname to otherLogin; here the listener is the last
     * parameter, whereas toLogin takes it first.
     */
    public void otherLogin(String openid,String login_type,String nickname,ApiListener listener){
        Log.e("log","otherLogin:"+openid+"/"+login_type+"/"+nickname);
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"otherLogin");
        params.addBodyParameter("openid",openid);
        params.addBodyParameter("login_type",login_type);
        params.addBodyParameter("nickname",nickname);

        ApiTool apiTool = new ApiTool();
        apiTool.postApi(params,listener);
    }

}
