/*
 * Paged list of the user's saved addresses, with pull-to-refresh, load-more, per-row edit and
 * delete, and a footer button that adds one. The page field is shared by requestData, onResume,
 * onRefresh, onLoadMore and onError: page 1 replaces maplist, later pages append to it, and errors
 * step the counter back. When launched with reset_address equal to "reset_address", tapping a row
 * returns its id, address, name and mobile as the result and finishes. The footer passes
 * reset_address on to AddAddressAty so that a newly added address can go back to the order flow.
 */
package com.milatec.drink5.consumer.ui.personal.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.milatec.drink5.consumer.ui.waterstation.AddWaterStationAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的地址
 */

public class MyAddressAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    private Member member;
    /**
     * Page of the next or last request; 1 means the response replaces the list rather than
     * extending it.
     */
    private int page = 1;
    /**
     * Rows from the address responses, read by the adapter by position; null until the first page
     * arrives.
     */
    private ArrayList<Map<String, String>> maplist;

    private MyAdapter myAdapter;

    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    // 请求数据
    private boolean requestData = false;

    /**
     * Launch extra handed on to AddAddressAty by the footer button; stays null when the screen was
     * opened without extras.
     */
    private String reset_address;
    
    
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的地址");
        // Footer added to the recycler view so the add button scrolls below the rows.
        View footView = View.inflate(this, R.layout.address_footview, null);
        footView.findViewById(R.id.myaddress_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("reset_address",reset_address);
                startActivity(AddAddressAty.class,bundle);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(params);
        swipeToLoadRecyclerView.addFooterView(footView);

        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(View itemView, int position) {
               // Only in pick mode, when the launch extra equals "reset_address", does a tap
               // return the row to the caller. Otherwise taps do nothing.
               if(getIntent().getExtras()!=null&&getIntent().getStringExtra("reset_address").equals("reset_address")){
                   Intent intent = new Intent();
                   intent.putExtra("address_id",maplist.get(position).get("address_id"));
                   intent.putExtra("address",maplist.get(position).get("address"));
                   intent.putExtra("name",maplist.get(position).get("name"));
                   intent.putExtra("mobile",maplist.get(position).get("mobile"));
                   setResult(RESULT_OK,intent);
                   finish();
               }
            }
        });
        swipeToLoadRecyclerView.setOnKeyListener(new AddWaterStationAty());

        myAdapter = new MyAdapter();
        // setFirstOnly(false) plays the 500 ms scale-in animation on every bind, not only on first
        // appearance.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(myAdapter);
        animationAdapter.setDuration(500);
        animationAdapter.setFirstOnly(false);
        swipeToLoadRecyclerView.setAdapter(animationAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_myaddress;
    }

    @Override
    protected void initialized() {
        member = new Member();
        if(getIntent().getExtras()!=null){
            reset_address = getIntent().getStringExtra("reset_address");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume only sets the flag. Later resumes, such as returning from the add or
        // edit screen, reload the list from page 1.
        if (requestData) {
            showProgressContent();
            page = 1;
            member.myAddress(this, application.getUserInfo().get("m_id"), page);
        }
        requestData = true;

    }

    @Override
    protected void requestData() {
        showProgressContent();
        // First load uses page, which is 1 at this point, so onComplete replaces the list.
        member.myAddress(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onComplete(RequestParams params, String result) {

        super.onComplete(params, result);

        if (params.getUri().contains("myAddress")) {
            // Page 1 replaces maplist and redraws. The adapter made in onCreate already exists, so
            // the redraw goes through notifyDataSetChanged.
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

            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // The empty view is hidden once rows exist. It is shown only by onError on a "暂无数据"
            // reply.
            if(!ListUtils.isEmpty(maplist)){
            	
            	relay_empty.setVisibility(View.GONE);
            }
        }

        // The row was already removed from maplist when delete was tapped, so this only redraws.
        if (params.getUri().contains("deleteAddress")) {
            myAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(Map<String, String> error) {

        // On "暂无数据" page is stepped back so the next load-more asks for the same page again, and it
        // never goes below 1. Other errors go to the base handler, and page is stepped back likewise.
        if ("暂无数据".equals(error.get("message"))) {
            if (page > 1) {
                page--;
            }
            // The empty view appears only when no rows have loaded at all; an empty later page
            // leaves the list visible.
            if(ListUtils.isEmpty(maplist)){
            	relay_empty.setVisibility(View.VISIBLE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // This path skips super.onError, so the progress views are removed here directly.
            removeProgressContent();
            removeProgressDialog();
        } else {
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

        // Only the indicators are stopped; page is not stepped back here, so after an exception
        // during load-more the next request skips a page.
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onComplete replace the list instead of appending.
        page = 1;
        member.myAddress(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onError rolls it back if the page is empty or fails.
        page++;
        member.myAddress(this, application.getUserInfo().get("m_id"), page);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyAddressAty.this).inflate(
                    R.layout.listitems_address, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Listeners are rebound on every bind and capture this row's position at bind time.
            holder.image_reset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("address_id", maplist.get(position).get("address_id"));
                    startActivity(AddAddressAty.class, bundle);
                }
            });

            holder.image_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showProgressDialog();
                    member.deleteAddress(MyAddressAty.this, maplist.get(position).get("address_id"));
                    // The row is removed from the list before the server answers; onComplete's
                    // deleteAddress branch then redraws.
                    maplist.remove(position);
                }
            });

            // A province equal to the city is shown once, so "上海", "上海", "浦东新区" plus detail gives
            // "上海市浦东新区" followed by the detail text.
            if (maplist.get(position).get("province").equals(maplist.get(position).get("city"))) {
                holder.tv_address.setText(maplist.get(position).get("city") + "市" + maplist.get(position).get("area") + maplist.get(position).get("address"));
            } else {
                holder.tv_address.setText(maplist.get(position).get("province") + "省" + maplist.get(position).get("city") + "市"
                        + maplist.get(position).get("area") + maplist.get(position).get("address"));
            }

            holder.tv_name.setText(maplist.get(position).get("name"));
            holder.tv_number.setText(maplist.get(position).get("mobile"));

            // is_default is parsed as an integer; 1 shows the default badge and any other value
            // hides it, which matters because views are reused.
            if (Integer.parseInt(maplist.get(position).get("is_default")) == 1) {
                holder.tv_default.setVisibility(View.VISIBLE);
            } else {
                holder.tv_default.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {

            // Row count follows maplist, including before the first response sets it.
            return ListUtils.getSize(maplist);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.myaddress_address)
            private TextView tv_address;
            @ViewInject(R.id.myaddress_default)
            private TextView tv_default;
            @ViewInject(R.id.myaddress_name)
            private TextView tv_name;
            @ViewInject(R.id.myaddress_nnumber)
            private TextView tv_number;
            @ViewInject(R.id.myaddress_imgbtn_reset)
            private ImageButton image_reset;
            @ViewInject(R.id.myaddress_imgbtn_delete)
            private ImageButton image_delete;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject fields from the item view, then AutoUtils scales
                // the item for the screen.
                x.view().inject(ViewHolder.this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }
}
