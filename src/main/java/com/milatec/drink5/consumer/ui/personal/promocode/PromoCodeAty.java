/*
 * Shows the user's promo code, lets them copy it or share it, and lists the promo rules. Two
 * requests run through this activity as callback: requestData sends codeRules, and initialized
 * sends about. onComplete tells the replies apart by URI substring. The codeRules reply fills
 * mapList, which MyAdapter reads. The about reply fills web_logo, which showShare uses as the
 * share image. Pull-to-refresh and load-more only stop their indicators.
 */
package com.milatec.drink5.consumer.ui.personal.promocode;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.zero.android.common.recyclerview.adapters.ScaleInAnimationAdapter;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Other;
import com.milatec.drink5.consumer.interfaces.Rules;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.onekeyshare.OnekeyShare;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 优惠码页面
 */
public class PromoCodeAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {
    @ViewInject(R.id.promocode_copy)
    Button prCopy;
    @ViewInject(R.id.promocode_code)
    private TextView tv_code;
    @ViewInject(R.id.promocode_share)
    private TextView tv_share;
    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    private MyAdapter myAdapter;
    /**
     * Rule rows, each read by its "title" and "content" keys; stays null until the first codeRules
     * reply is parsed.
     */
    private ArrayList<Map<String, String>> mapList;
    private Map<String, String> map;
    /**
     * Image URL from the about reply; it is still null if sharing starts before that reply
     * arrives.
     */
    private String web_logo;

    private Rules rules;
    private Other other;

    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_promo_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("优惠码");
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }
        });
        myAdapter = new MyAdapter();
        // Wraps MyAdapter so rows scale in over 500 ms. setFirstOnly(false) lets rows animate
        // again when rebound, not only on first display.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(myAdapter);
        animationAdapter.setDuration(500);
        animationAdapter.setFirstOnly(false);
        swipeToLoadRecyclerView.setAdapter(animationAdapter);

        // Makes the code long-press selectable as well as copyable through the copy button.
        tv_code.setTextIsSelectable(true);
    }

    @Override
    protected void initialized() {
        rules = new Rules();
        other = new Other();
        // The code comes from cached user info under "my_code". The copy button later copies
        // whatever this view shows.
        tv_code.setText(application.getUserInfo().get("my_code"));
        // The reply to this request supplies web_logo for the share card.
        other.about(this);
    }

    @Override
    protected void requestData() {
        showProgressContent();
        rules.codeRules(this);
    }

    @Event({R.id.promocode_copy, R.id.promocode_share})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.promocode_copy:
                ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed code as plain text.
                clipboardManager.setText(tv_code.getText().toString());
                showToast("复制成功！");
                break;
            case R.id.promocode_share:
                showShare();
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Both checks are independent substring tests, so a URI containing both words would run
        // both branches.
        if (params.getUri().contains("codeRules")) {
            mapList = JSONUtils.parseDataToMapList(result);
            // The adapter reads mapList directly, so notifying after the reassignment redraws the
            // new rows.
            myAdapter.notifyDataSetChanged();
            // Only a non-empty result swaps the placeholder for the list; an empty result leaves
            // the visibility unchanged.
            if (!ListUtils.isEmpty(mapList)) {
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        if (params.getUri().contains("about")) {
            map = JSONUtils.parseDataToMap(result);
            web_logo = map.get("web_logo");
            LogUtil.e(web_logo);
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Shows the placeholder only when no rules are loaded yet, so a failure after a good load
        // keeps the old rows on screen.
        if (ListUtils.isEmpty(mapList)) {
            relay_empty.setVisibility(View.VISIBLE);
            swipeToLoadRecyclerView.setVisibility(View.GONE);
        }
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onException(Throwable ex) {
        super.onException(ex);
        // Clears both indicators so a failed request does not leave the list spinning.
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        // No paging or reload happens here; the gesture is ended at once.
        swipeToLoadRecyclerView.stopRefreshing();
    }

    @Override
    public void onLoadMore() {
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    /**
     * 分享通用弹出框
     */
    private void showShare() {
        // The share SDK is initialised before the OnekeyShare dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // The code is appended to the share path, so a code AB12 gives a link ending in
        // /share/code/AB12. The same link is used as title URL, URL and site URL.
        String my_code = application.getUserInfo().get("my_code");
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl("http://share-host.example/index.php/Extra/share/code/" + my_code);
        oks.setText("邀请码：" + application.getUserInfo().get("my_code"));
        oks.setImageUrl(web_logo);
        oks.setUrl("http://share-host.example/index.php/Extra/share/code/" + my_code);
        oks.setComment("邀请码：" + application.getUserInfo().get("my_code"));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://share-host.example/index.php/Extra/share/code/" + my_code);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 设置适配器
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PromoCodeAty.this).inflate(R.layout.listitems_share_code, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds row position to the same index in mapList.
            holder.tv_title.setText(mapList.get(position).get("title"));
            holder.tv_detail.setText(mapList.get(position).get("content"));
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(mapList);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.promocode_title)
            private TextView tv_title;
            @ViewInject(R.id.promocode_detail)
            private TextView tv_detail;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated fields from the row view, then scales the row for the
                // screen.
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }

}
