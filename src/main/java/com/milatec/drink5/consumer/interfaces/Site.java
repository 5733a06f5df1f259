/*
 * Builds GET requests for site and goods actions, putting every argument into the query string and
 * passing the request to a fresh ApiTool whose result reaches the caller's ApiListener. The
 * segment after the API base comes from the runtime class name, so here it is "Site". Coordinates
 * are forwarded as the strings received, while int arguments such as p and type become decimal
 * text, for example p = 2 becomes "2".
 */
package com.milatec.drink5.consumer.interfaces;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

import org.xutils.http.RequestParams;

public class Site {

    String module = this.getClass().getSimpleName();

    /**
     * Sends the member id together with the lon/lat pair and the page number p to mySite.
     */
    public void mySite(ApiListener apiListener,String m_id,String lon,String lat,int p){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"mySite");
        params.addQueryStringParameter("m_id",m_id);
        params.addQueryStringParameter("lon",lon);
        params.addQueryStringParameter("lat",lat);
        params.addQueryStringParameter("p",p+"");

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    /**
     * Adds six query parameters in the order type, keyword, lon, lat, p, m_id; type and p are
     * turned into strings by concatenation.
     */
    public void siteList(ApiListener apiListener,int type,String keyword,String lon,String lat,int p,String m_id){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"siteList");
        params.addQueryStringParameter("type",type+"");
        params.addQueryStringParameter("keyword",keyword);
        params.addQueryStringParameter("lon",lon);
        params.addQueryStringParameter("lat",lat);
        params.addQueryStringParameter("p",p+"");
        params.addQueryStringParameter("m_id",m_id);

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    /**
     * Sends site_id with the caller's coordinates and member id; the query order is lon, lat,
     * site_id, m_id.
     */
    public void detail(ApiListener apiListener,String site_id,String lon,String lat,String m_id){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"detail");
        params.addQueryStringParameter("lon",lon);
        params.addQueryStringParameter("lat",lat);
        params.addQueryStringParameter("site_id",site_id);
        params.addQueryStringParameter("m_id",m_id);


        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    public void goodsDetail(ApiListener apiListener,String goods_id){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"goodsDetail");
        params.addQueryStringParameter("goods_id",goods_id);

        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }

    /**
     * Price, volume and level are passed as strings without local checks, and the page number p is
     * appended as text.
     */
    public void goodsList(ApiListener apiListener,String goods_name,String price,String volume,String level,String cate_id,int p){
        /**通过xUtil框架访问网络*/
        RequestParams params = new RequestParams("http://api.water-app.example/index.php/"+module+"/"+"goodsList");
        params.addQueryStringParameter("goods_name",goods_name);
        params.addQueryStringParameter("price",price);
        params.addQueryStringParameter("volume",volume);
        params.addQueryStringParameter("level",level);
        params.addQueryStringParameter("cate_id",cate_id);
        params.addQueryStringParameter("p",p+"");


        ApiTool apiTool = new ApiTool();
        apiTool.getApi(params,apiListener);
    }




}
