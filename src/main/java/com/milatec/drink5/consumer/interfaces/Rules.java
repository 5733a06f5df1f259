/*
 * Issues parameterless GET requests to three rule actions on the server, each URL built from the
 * API base, the runtime class name as module and the action name, with the reply handed through a
 * new ApiTool to the caller's ApiListener.
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Rules {
    /**
     * Package-private and derived from the runtime class name, which gives the URL segment "Rules"
     * for this class.
     */
    String module = this.getClass().getSimpleName();
    public void ruleList(ApiListener apiListener){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"ruleList");

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }
    public void codeRules(ApiListener apiListener){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"codeRules");

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    public void ticketRules(ApiListener apiListener){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"ticketRules");

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

}
