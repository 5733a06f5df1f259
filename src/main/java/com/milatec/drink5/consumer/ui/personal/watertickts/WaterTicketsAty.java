/*
 * Shows the signed-in member's water tickets in a swipe-to-refresh list, loading them one page at
 * a time through Member.myTicket with the user's "m_id" and the current page. Each response
 * arrives in onComplete, onError or onException, which merge rows into maplist, keep selectedIds
 * the same length as maplist and stop the refresh and load-more spinners. Ticking a row's checkbox
 * records its "tl_id", and the transfer button passes the whole selectedIds list to
 * WaterTicketsTotAty under "slist". Tapping the empty panel, pulling to refresh and every return
 * to the screen after the first resume all restart from page 1.
 */
package com.milatec.drink5.consumer.ui.personal.watertickts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.recyclerview.adapters.ScaleInAnimationAdapter;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the user's water tickets page by page. selectedIds runs parallel to maplist, one entry per row:
 * the row's "tl_id" when its checkbox is ticked, otherwise "".
 */
public class WaterTicketsAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {

    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;
    /**
     * Transfer button; it is shown once rows exist and hidden when page 1 comes back empty.
     */
    @ViewInject(R.id.watterticket_btn)
    private TextView tv_btn;

    private ImageLoader imageLoader;
    private MyAdapter myAdapter;
    private Member member;
    /**
     * Null until the first successful response; holds the rows in response order, each a map of
     * one ticket's string fields.
     */
    private ArrayList<Map<String, String>> maplist;
    private ArrayList<String> selectedIds;
    /**
     * Page sent with the latest request; while it is 1, the next response replaces the rows
     * instead of appending.
     */
    private int page = 1;
    /**
     * False until the first onResume, so that resume sends no request; each later resume reloads
     * page 1.
     */
    private boolean requestData = false;
    /**
     * Kept as a field, so it carries the result of the previous button press into the next one.
     */
    private boolean anyChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的水票");
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        // Row clicks do nothing; in this class only a row's checkbox reacts to the user.
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }
        });
        myAdapter = new MyAdapter();
        // setFirstOnly(false) lets rows animate each time they are bound, not only on their first
        // appearance.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(myAdapter);
        animationAdapter.setDuration(500);
        animationAdapter.setFirstOnly(false);
        swipeToLoadRecyclerView.setAdapter(animationAdapter);
        // Retries from page 1 behind a progress dialog; onError removes the dialog when the result
        // is still empty.
        relay_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                page = 1;
                member.myTicket(WaterTicketsAty.this, application.getUserInfo().get("m_id"), page);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_waterticktes;
    }

    @Override
    protected void initialized() {
        imageLoader = new ImageLoader();
        member = new Member();
        selectedIds = new ArrayList<>();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // page is still 1 here unless it was changed before, so this is the first page.
        member.myTicket(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requestData) {
            showProgressContent();
            page = 1;
            member.myTicket(this, application.getUserInfo().get("m_id"), page);
        }
        requestData = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is shown; clearing first keeps the inflated
        // items from piling up.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_watter_tickets, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_watter_ticket:
                startActivity(WaterTicketsRuleAty.class, null);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Event({R.id.watterticket_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.watterticket_btn:
                // anyChecked ends true when at least one entry is non-empty, meaning at least one ticket
                // is checked.
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (!StringUtils.isEmpty(selectedIds.get(i))) {
                        anyChecked = true;
                        break;
                    } else {
                        anyChecked = false;
                    }
                }
                // With a checked row, the rows are emptied before leaving; on return, onResume
                // reloads page 1, which rebuilds selectedIds with every row unchecked.
                if (anyChecked) {
                    if (!ListUtils.isEmpty(maplist))
                        maplist.clear();
                    myAdapter.notifyDataSetChanged();
                    Bundle bundle = new Bundle();
                    // The full list goes across, empty entries included; WaterTicketsTotAty drops
                    // the empty ones.
                    bundle.putSerializable("slist", selectedIds);
                    startActivity(WaterTicketsTotAty.class, bundle);
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Page 1 replaces the data and unchecks every row. Later pages append their rows plus the
        // same number of "" entries, so index i in selectedIds still matches row i.
        if (page == 1) {
            // Example: a first page of 3 rows gives selectedIds ["", "", ""]; a second page of 2
            // rows then brings it to 5 entries.
            maplist = JSONUtils.parseDataToMapList(result);
            selectedIds.clear();
            for (int i = 0; i < maplist.size(); i++) {
                selectedIds.add("");
            }
        } else {
            ArrayList<Map<String, String>> mapslist = JSONUtils.parseDataToMapList(result);
            maplist.addAll(mapslist);
            if (!ListUtils.isEmpty(mapslist)) {
                ArrayList<String> emptyEntries = new ArrayList<>();
                for (int i = 0; i < mapslist.size(); i++) {
                    emptyEntries.add("");
                }
                selectedIds.addAll(emptyEntries);
            }
        }
        myAdapter.notifyDataSetChanged();
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
        // Only the shown state is set here; the empty state is set in onError when the empty-data
        // message arrives.
        if(!ListUtils.isEmpty(maplist)) {
            relay_empty.setVisibility(View.GONE);
            swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            tv_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // This message marks an empty page. On a later page, page is stepped back so the next
        // load-more asks for the same page again. Example: onLoadMore moves page from 3 to 4, page 4
        // comes back empty, and page returns to 3. An empty page 1 drops the rows and selections.
        if ("暂无数据".equals(error.get("message"))) {
            if (page > 1) {
                page--;
            } else if (!ListUtils.isEmpty(maplist)) {
                maplist.clear();
                selectedIds.clear();
                myAdapter.notifyDataSetChanged();
            }
            // An empty later page leaves the earlier rows on screen, so this only switches to the
            // empty panel when no rows remain.
            if(ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
                tv_btn.setVisibility(View.GONE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            removeProgressContent();
            removeProgressDialog();
        } else {
            // Any other error is shown by the base class; a later page is stepped back as above.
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
        // Only the spinners are stopped; page keeps the value the request was sent with.
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes onComplete replace the rows and reset every selection to "".
        page = 1;
        member.myTicket(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request. onError undoes this when the page comes back empty or
        // with an error.
        page++;
        member.myTicket(this, application.getUserInfo().get("m_id"), page);
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(WaterTicketsAty.this).inflate(R.layout.listitems_water_ticktes, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The row reads the "cover", "number", "goods_name", "site_name" and "address" fields
            // of the map at this position.
            imageLoader.disPlay(holder.img, maplist.get(position).get("cover"));
            holder.tv_account.setText("剩余：" + maplist.get(position).get("number") + "张");
            holder.tv_gname.setText(maplist.get(position).get("goods_name"));
            holder.tv_wname.setText(maplist.get(position).get("site_name"));
            holder.tv_location.setText(maplist.get(position).get("address"));
            /**
             *选中状态设置
             */
            // detach the recycled holder's old listener so it does not overwrite another row's selection
            holder.cb.setOnCheckedChangeListener(null);
            // The checked state is taken from selectedIds rather than from the view, so a recycled
            // holder shows this row's own selection.
            if (!TextUtils.isEmpty(selectedIds.get(position).toString())) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }

            // position is captured at bind time. Checking a row stores its "tl_id" in that slot of
            // selectedIds, and unchecking it puts back "".
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.set(position, maplist.get(position).get("tl_id"));
                    } else {
                        selectedIds.set(position, "");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows maplist, so the list empties when maplist is cleared before a transfer.
            return ListUtils.getSize(maplist);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.waterticket_name)
            private TextView tv_wname;
            @ViewInject(R.id.waterticket_detail)
            private TextView tv_gname;
            @ViewInject(R.id.waterticket_account)
            private TextView tv_account;
            @ViewInject(R.id.waterticket_location)
            private TextView tv_location;
            @ViewInject(R.id.waterticket_image)
            private ImageView img;
            @ViewInject(R.id.waterticket_cb)
            private CheckBox cb;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills the @ViewInject fields from itemView; every holder is injected
                // once, when it is created.
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }

}
