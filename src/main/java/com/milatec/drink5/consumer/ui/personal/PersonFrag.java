/*
 * Shows the personal page header and the entries that open the other personal screens. onResume
 * redraws the header from Config.isLogin and the cached user info, and when logged in it requests
 * Member/info. onComplete then shows or hides the red unread marker from that reply's is_no_read.
 * A single onTabClick routes every entry to its activity.
 */
package com.milatec.drink5.consumer.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.shapeimageview.CircularImageView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.login.LoginAty;
import com.milatec.drink5.consumer.ui.personal.address.MyAddressAty;
import com.milatec.drink5.consumer.ui.personal.invite.InviteAty;
import com.milatec.drink5.consumer.ui.personal.jingcode.JingCodeAty;
import com.milatec.drink5.consumer.ui.personal.news.NewsAty;
import com.milatec.drink5.consumer.ui.personal.promocode.PromoCodeAty;
import com.milatec.drink5.consumer.ui.personal.setting.PersonSettingAty;
import com.milatec.drink5.consumer.ui.personal.setting.SettingAty;
import com.milatec.drink5.consumer.ui.personal.wallet.WalletAty;
import com.milatec.drink5.consumer.ui.personal.watertickts.WaterTicketsAty;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressWarnings("ResourceType")
public class PersonFrag extends BaseFragment{


    @ViewInject(R.id.person_login_pressed)
    private CircularImageView circularImageView;
    @ViewInject(R.id.person_login_nomal)
    private ImageButton tv_login;
    @ViewInject(R.id.person_name)
    private TextView tv_name;
    private ImageLoader imageLoader;
    private Member mMember;
    private boolean requestData = false;
    @ViewInject(R.id.red_img)
    ImageView red_img;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_person;
    }

    @Override
    protected void initialized() {
        imageLoader=new ImageLoader();
        mMember=new Member();
    }

    /**
     * Runs on every return to this page, so logging in or out elsewhere shows here without
     * rebuilding the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Config.isLogin())
        {
            // Logged out: the tap-to-login button replaces the avatar, and the unread marker is
            // hidden because there is no member to ask about.
            tv_login.setVisibility(View.VISIBLE);
            circularImageView.setVisibility(View.GONE);
            tv_login.setEnabled(true);
            tv_name.setText("点击登录");
            red_img.setVisibility(View.GONE);
        }else
        {
            // Logged in: the login button is disabled and hidden, so taps go to the avatar
            // instead.
            tv_login.setEnabled(false);
            tv_login.setVisibility(View.GONE);
            circularImageView.setVisibility(View.VISIBLE);
            // Avatar and nickname come from cached user info; only the unread marker waits for the
            // server.
            imageLoader.disPlay(circularImageView, application.getUserInfo().get("head"));
            tv_name.setText(application.getUserInfo().get("nickname"));
            showProgressDialog();
            // Sends m_id, login_type and openid from the cached user info; the reply reaches
            // onComplete, whose URI check picks out Member/info.
            mMember.info(PersonFrag.this, application.getUserInfo().get("m_id"),application.getUserInfo().get("login_type"),application.getUserInfo().get("openid"));
        }
        requestData = true;
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        if (params.getUri().contains("Member/info")){
            // Only the value "1" shows the marker; any other value, or a missing key, hides it,
            // since TextUtils.equals accepts null.
            if (TextUtils.equals("1",JSONUtils.parseDataToMap(result).get("is_no_read"))) {
                red_img.setVisibility(View.VISIBLE);
            }else {
                red_img.setVisibility(View.GONE);
            }
        }
        // The base handling runs after the marker has been updated.
        super.onComplete(params, result);
    }

    @Override
    protected void requestData() {
    }

    /**
     * Every entry starts its screen with no extras. The two header views split by login state: the
     * button goes to LoginAty and the avatar goes to PersonSettingAty.
     */
    @Event({R.id.person_login_nomal, R.id.person_watter_tickets, R.id.person_walletl, R.id.person_gold, R.id.person_owe_barel,
            R.id.person_location, R.id.person_promo_cade, R.id.person_invite, R.id.person_feedback, R.id.person_setting,R.id.person_login_pressed,R.id.person_news
    })
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.person_login_nomal:
                startActivity(LoginAty.class, null);
                break;
            case R.id.person_news:
                startActivity(NewsAty.class, null);
                break;
            case R.id.person_login_pressed:
                startActivity(PersonSettingAty.class,null);
                break;
            case R.id.person_watter_tickets:
                startActivity(WaterTicketsAty.class, null);
                break;
            case R.id.person_walletl:
                startActivity(WalletAty.class, null);
                break;
            case R.id.person_gold:
                startActivity(JingCodeAty.class, null);
                break;
            // The owed-barrel entry opens BucketAty, which loads its own data.
            case R.id.person_owe_barel:
                startActivity(BucketAty.class, null);
                break;
            case R.id.person_location:
                startActivity(MyAddressAty.class, null);
                break;
            case R.id.person_promo_cade:
                startActivity(PromoCodeAty.class, null);
                break;
            case R.id.person_invite:
                startActivity(InviteAty.class, null);
                break;
            case R.id.person_feedback:
                startActivity(FeedBackAty.class, null);
                break;
            case R.id.person_setting:
                startActivity(SettingAty.class, null);
                break;
        }
    }
}
