/*
 * Lists the user's messages with pull-to-refresh and paging, and opens NewsDetailAty for a tapped
 * message. Loading starts in onResume rather than in requestData, resetting to page 1 each time,
 * so read markers and new messages are current after returning from a detail. Replies from
 * message.messageList replace or extend maplist, which the adapter reads directly. The error
 * handlers step back a failed page and show the empty placeholder only when no rows have loaded.
 */
package com.milatec.drink5.consumer.ui.personal.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Message;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的消息
 */
public class NewsAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;

    private Message message;
    /**
     * 1-based page last requested; onResume and onRefresh reset it to 1, onLoadMore raises it, and
     * onError lowers it after a failed later page.
     */
    private int page = 1;
    private MyAdapter myAdapter;
    /**
     * Rows from all loaded pages in order, each a map read for msg_id, type, title, content,
     * create_time and is_read; unset before the first reply.
     */
    private ArrayList<Map<String, String>> maplist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的消息");
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The detail screen reads msg_id to load the message and type to choose its
                // layout.
                bundle.putString("msg_id", maplist.get(position).get("msg_id"));
                bundle.putString("type", maplist.get(position).get("type"));
                startActivity(NewsDetailAty.class, bundle);
            }
        });
        myAdapter = new MyAdapter();
        swipeToLoadRecyclerView.setAdapter(myAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on message having been created in initialized() before the first resume; going
        // back to page 1 drops earlier extra pages once the reply arrives.
        showProgressContent();
        page = 1;
        message.messageList(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_news;
    }

    @Override
    protected void initialized() {
        message = new Message();
    }

    /**
     * Left empty because onResume does the loading.
     */
    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("messageList")) {
            // Page 1 replaces the list and later pages append; either way the adapter is told the
            // whole set changed.
            if (page == 1) {
                maplist = JSONUtils.parseDataToMapList(result);
            } else {
                maplist.addAll(JSONUtils.parseDataToMapList(result));
            }
            myAdapter.notifyDataSetChanged();
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            if (!ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // An empty page comes back as this error message and is handled here without the base
        // error handling.
        if ("暂无数据".equals(error.get("message"))) {
            // Steps back from a page with no rows so the next load-more asks for it again, e.g.
            // page 3 empty gives 2, and the next pull requests 3.
            if (page > 1) {
                page--;
            }
            // The placeholder replaces the list only when nothing has loaded, that is when page 1
            // had no rows.
            if (ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            removeProgressContent();
            removeProgressDialog();
        } else {
            // Other failures go to the base handler; the counter is still stepped back so a retry
            // asks for the same page.
            super.onError(error);
            if (page > 1) {
                page--;
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }
    }

    @Override
    public void onException(Throwable ex) {
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        page = 1;
        message.messageList(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onLoadMore() {
        page++;
        message.messageList(this, application.getUserInfo().get("m_id"), page);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NewsAty.this).inflate(R.layout.listitems_news, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.tv_detail.setText(maplist.get(position).get("content"));
            // The title is wrapped in 【 】 brackets, e.g. "Notice" shows as "【Notice】".
            holder.tv_titles.setText("【" + maplist.get(position).get("title") + "】");
            holder.tv_time.setText(maplist.get(position).get("create_time"));
            // The red dot marks unread messages: it is shown only when is_read is exactly "0" and
            // hidden for any other value or a missing key.
            if (TextUtils.equals("0", maplist.get(position).get("is_read"))) {
                holder.red_img.setVisibility(View.VISIBLE);
            } else {
                holder.red_img.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(maplist);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.news_detail)
            private TextView tv_detail;
            @ViewInject(R.id.news_titless)
            private TextView tv_titles;
            @ViewInject(R.id.news_time)
            private TextView tv_time;
            @ViewInject(R.id.red_img)
            private ImageView red_img;

            public MyViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }
}
