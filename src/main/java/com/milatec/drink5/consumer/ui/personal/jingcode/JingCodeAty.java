/*
 * Shows the user's score balance and a paged, pull-to-refresh list of score records, with a button
 * that opens the rules screen. The balance is first taken from the cached user info and is fetched
 * again on every resume through member.info; the reply updates both the label and the cache. The
 * list is fetched one page at a time through member.myScore, and onComplete either replaces or
 * extends maplist depending on page, which the adapter reads directly. onError and onException
 * stop both swipe indicators, and onError also steps back a page that failed.
 */
package com.milatec.drink5.consumer.ui.personal.jingcode;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.recyclerview.adapters.ScaleInAnimationAdapter;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的京币
 */
public class JingCodeAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.jingcode_money)
    private TextView tv_money;
    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;
    private MyAdapter myAdapter;
    private ArrayList<Map<String, String>> maplist;
    /**
     * 1-based page number last requested; onRefresh resets it to 1, onLoadMore raises it before
     * asking, and onError lowers it again after a failed later page.
     */
    private int page = 1;
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的京币");
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

            }
        });
        myAdapter = new MyAdapter();
        // The RecyclerView gets this wrapper rather than myAdapter itself; with
        // setFirstOnly(false) rows play the 500 ms scale-in each time they are bound, not only
        // when first shown.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(myAdapter);
        scaleInAnimationAdapter.setDuration(500);
        scaleInAnimationAdapter.setFirstOnly(false);
        swipeToLoadRecyclerView.setAdapter(scaleInAnimationAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_jingcode;
    }

    @Override
    protected void initialized() {
        member = new Member();
        // Shows the cached score at once; the fresh value arrives later from the info request sent
        // in onResume.
        tv_money.setText(application.getUserInfo().get("score"));
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Loads whatever page is current, which is 1 unless a refresh or load-more has changed it.
        member.myScore(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen refetches the balance.
        member.info(this, application.getUserInfo().get("m_id"), application.getUserInfo().get("login_type"), application.getUserInfo().get("openid"));
    }
    @Event(value = {R.id.jingcode_receive})
    private void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.jingcode_receive:
                startActivity(JingCodeRuleAty.class,null);
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // The request URI tells which call finished: myScore replies feed the list and info
        // replies update the balance.
        if (params.getUri().contains("myScore")) {
            // Page 1, from the first load or a refresh, replaces the whole list; later pages
            // append, e.g. pages of 10, 10 and 4 rows leave 24 rows.
            if (page == 1) {
                maplist = JSONUtils.parseDataToMapList(result);
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                    swipeToLoadRecyclerView.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            } else {
                maplist.addAll(JSONUtils.parseDataToMapList(result));
                myAdapter.notifyDataSetChanged();
            }
            // Both indicators are stopped because this reply may answer either a refresh or a
            // load-more.
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // Only switches to the list here; the empty placeholder is shown by onError when the
            // server reports no data and nothing is loaded.
            if (!ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        if (params.getUri().contains("info")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            tv_money.setText(map.get("score"));
            // Writes the new score back into the shared user info so later reads of "score" get
            // it.
            application.setUserInfoItem("score", map.get("score"));
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // An empty page arrives as this error message rather than as an empty result, so it is
        // handled here without the base error handling.
        if ("暂无数据".equals(error.get("message"))) {
            // A load-more past the last page ends here; stepping back means the next load-more
            // asks for the same page again, e.g. page 4 empty gives page 3, and the next pull
            // requests 4.
            if (page > 1) {
                page--;
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // The placeholder replaces the list only when nothing is loaded at all, that is when
            // page 1 came back empty.
            if (ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            removeProgressContent();
            removeProgressDialog();
        } else {
            super.onError(error);
            // Other failures go to the base handler, and the counter is still stepped back so a
            // retry asks for the same page.
            if (page > 1) {
                page--;
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }
    }

    @Override
    public void onException(Throwable ex) {
        // Stops the indicators so a failed request does not leave a spinner running; the page is
        // not stepped back on this path.
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        page = 1;
        member.myScore(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onLoadMore() {
        // Advances before the request; onError undoes this if the page fails.
        page++;
        member.myScore(this, application.getUserInfo().get("m_id"), page);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(JingCodeAty.this).inflate(R.layout.listitems_jingcode, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_style.setText(maplist.get(position).get("pay_name"));
            holder.tv_time.setText(maplist.get(position).get("create_time"));
            // The amount is the sign and fee joined, e.g. sign "-" and pay_fee "5" show "-5".
            holder.tv_price.setText(maplist.get(position).get("sign") + maplist.get(position).get("pay_fee"));

        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(maplist);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.jingcode_introduction)
            private TextView tv_style;
            @ViewInject(R.id.jingcode_time)
            private TextView tv_time;
            @ViewInject(R.id.jingcode_price)
            private TextView tv_price;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated TextViews from the row view, then scales the row to the
                // screen.
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }
}
