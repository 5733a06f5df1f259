/*
 * Shows one message picked by the msg_id and type passed in the intent, using two layouts: a site
 * card for type "4" and a plain title and body for any other type. requestData sends the message
 * id with the current location to message.detail, and onComplete fills the layout that matches the
 * reply's own type. The agree and disagree buttons send a bind answer through Member and close the
 * screen once that request completes.
 */
package com.milatec.drink5.consumer.ui.personal.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Message;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息详情
 */
public class NewsDetailAty extends BaseAty {

    @ViewInject(R.id.newsdetail_time)
    private TextView tv_time;
    @ViewInject(R.id.newsdetail_name)
    private TextView tv_name;
    @ViewInject(R.id.newsdetail_length)
    private TextView tv_length;
    @ViewInject(R.id.newsdetail_title)
    private TextView tv_title;
    @ViewInject(R.id.newsdetail_brand)
    private TextView tv_brand;
    @ViewInject(R.id.newsdetail_location)
    private TextView tv_location;
    @ViewInject(R.id.newsdetail_agree)
    private TextView tv_agree;
    @ViewInject(R.id.newsdetail_disagree)
    private TextView tv_disagree;
    @ViewInject(R.id.newsdetail_title1)
    private TextView tv_title1;
    @ViewInject(R.id.newsdetail_detail)
    private TextView tv_detail;
    @ViewInject(R.id.newsdetail_image)
    private ImageView imageView;
    @ViewInject(R.id.newsdetail_style_special)
    private LinearLayout lilay_special;
    @ViewInject(R.id.newsdetail_style_comon)
    private LinearLayout lilay_comon;

    private Message message;
    private Member member;
    private String msg_id;
    private String type;
    private ImageLoader imageLoader;
    private String site_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("消息详情");

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_newdetail;
    }

    @Override
    protected void initialized() {
        message = new Message();
        member = new Member();
        imageLoader=new ImageLoader();
        // Both extras come from NewsAty's item click; type has to be present, because the layout
        // choice below reads it.
        if (getIntent().getExtras() != null) {
            msg_id = getIntent().getStringExtra("msg_id");
            type=getIntent().getStringExtra("type");
        }
        // Picks the layout before the detail arrives, so the matching section is already visible
        // when it is filled.
        if (type.equals("4")) {//专场
            lilay_comon.setVisibility(View.GONE);
            lilay_special.setVisibility(View.VISIBLE);
        }else{
            lilay_comon.setVisibility(View.VISIBLE);
            lilay_special.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Longitude and latitude are sent as strings taken from the MyBaiduLocation singleton at
        // request time.
        message.detail(this, msg_id, MyBaiduLocation.getInstance().longitude+"", MyBaiduLocation.getInstance().latitude+"");
    }

    @Event(value = {R.id.newsdetail_agree, R.id.newsdetail_disagree})
    private void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.newsdetail_disagree:
                // refuseBind needs only the message id, while agreeBind also sends the member id
                // from the cached user info.
                showProgressDialog();
                member.refuseBind(this,msg_id);
                break;
            case R.id.newsdetail_agree:
                showProgressDialog();
                member.agreeBind(this,msg_id, application.getUserInfo().get("m_id"));
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("detail")) {
            Map<String,String>map= JSONUtils.parseDataToMap(result);
            tv_time.setText(map.get("create_time"));
            // The reply's own type decides which views are filled; for type "4" the site details
            // arrive as a nested JSON string that is parsed a second time.
            if (map.get("type").equals("4")) {//专场
                tv_title.setText("【" + map.get("title") + "】");
                Map<String,String>mapsite=JSONUtils.parseDataToMap(map.get("site"));
                tv_name.setText(mapsite.get("site_name"));
                tv_brand.setText(mapsite.get("brand"));
                tv_location.setText(mapsite.get("address"));
                // The distance is shown with an "m" suffix, e.g. "350" becomes "350m".
                tv_length.setText(mapsite.get("distance")+"m");
                imageLoader.disPlay(imageView,mapsite.get("cover"));
                site_id=mapsite.get("site_id");
            }else{
                tv_title1.setText("【"+map.get("title")+"】");
                tv_detail.setText(map.get("content"));
            }
        }
        // Either bind answer closes the screen once its request completes, and NewsAty then
        // reloads its list on resume.
        if (params.getUri().contains("refuseBind")){
            finish();
        }
        if (params.getUri().contains("agreeBind")){
            finish();
        }
    }

}
