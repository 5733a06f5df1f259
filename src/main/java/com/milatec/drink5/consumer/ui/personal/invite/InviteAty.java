/*
 * Shows the signed-in member's invite records in two tabs that share one SwipeToLoadRecyclerView.
 * requestData loads the first page of tab 0. onRefresh and onLoadMore set the active tab's page
 * counter and send myInviteA or myInviteB. Responses come back through onComplete, onError or
 * onException. Those callbacks refresh the summary figures and then either replace or extend
 * userList or stationList, depending on whether the page is 1. Tab clicks change type, rebind the
 * adapter, slide the underline and start a refresh. MyAdapter reads type at bind time, so the row
 * layout follows the current tab.
 */
package com.milatec.drink5.consumer.ui.personal.invite;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.config.Settings;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Invite screen with two tabs sharing one list view: tab 0 pages myInviteA with userPage, tab 1 pages
 * myInviteB with stationPage; type says which tab is active.
 */
public class InviteAty extends BaseAty implements OnRefreshListener,OnLoadMoreListener {
    /**
     * The one adapter on the shared list. It is replaced whenever a tab is switched or a first
     * page arrives, and each new one is bound to the list of the tab that caused it.
     */
    private MyAdapter myAdapter;
    /**
     * Sends the invite requests with this activity as callback, so their results arrive in
     * onComplete, onError or onException.
     */
    private Member member;
    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.invite_back)
    private ImageButton img_back;
    /**
     * Rows for tab 0, each a map of strings read by key such as nickname, award and confirm_time.
     * A page-1 response replaces the whole list, and later pages are appended.
     */
    private ArrayList<Map<String, String>> userList;
    /**
     * Rows for tab 1, handled like userList but read with station keys such as site_name, m_count,
     * days and time.
     */
    private ArrayList<Map<String, String>> stationList;
    @ViewInject(R.id.invite_flag)
    private View underline;
    @ViewInject(R.id.invite_person)
    private TextView tv_person;
    @ViewInject(R.id.invite_account)
    private TextView tv_account;
    @ViewInject(R.id.invite_person_receive)
    private TextView tv_preceive;
    @ViewInject(R.id.invite_station)
    private TextView tv_station;
    @ViewInject(R.id.invite_station_receive)
    private TextView tv_sreceive;
    private int type = 0;//显示哪个一个recyclerview的标识符
    /**
     * Page counters start at 1. In onComplete, page 1 replaces the tab's list and any higher page
     * appends to it.
     */
    private int userPage = 1;
    private int stationPage = 1;
    /**
     * True until the station tab is first opened; that first visit fetches list B, later visits
     * reuse stationList.
     */
    private boolean firstStationVisit = true;
    /**
     * X position of the underline under the left tab. It is set once in onCreate and is the base
     * for each startTranslate target.
     */
    private int leftTabX;
    /**
     * Shown in place of the list when the active tab has no rows.
     */
    @ViewInject(R.id.relay_empty)private RelativeLayout relay_empty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already in place when BaseAty's onCreate runs.
        titleColorType = 1;
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        // Underline is 120 wide and 2 high in AutoUtils percent units, pinned to the bottom of its
        // FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AutoUtils.getPercentWidthSize(120),AutoUtils.getPercentHeightSize(2));
        params.gravity = Gravity.BOTTOM;
        underline.setLayoutParams(params);
        // Centres the underline in the left half of the screen. Example: displayWidth 1080 and a
        // scaled underline width of 120 give (540 - 120) / 2 = 210.
        leftTabX = (Settings.displayWidth/2 - AutoUtils.getPercentWidthSize(120))/2;
        underline.setX(leftTabX);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        // The list gets a vertical layout manager here; without one the RecyclerView lays out no
        // rows.
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_invite;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.invite_top;
    }

    @Override
    protected void initialized() {
        // Created here so it already exists when requestData sends the first request.
        member = new Member();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Initial load is always tab A, at userPage.
        member.myInviteA(this,application.getUserInfo().get("m_id"), userPage);
    }

    @Event(R.id.invite_back)
    private void onBackClick(View v){
        // Only invite_back is bound to this handler, so the default branch is not reached through
        // the annotation.
        switch (v.getId()) {
            case R.id.invite_back:
                finish();
                break;
            default:
                break;
        }
    }
    @Event({R.id.invite_buy_water, R.id.invite_water_station})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.invite_buy_water:
                type = 0;
                // Rebinding to the rows already held for tab 0 shows them without waiting for the
                // refresh started at the end of this method.
                myAdapter = new MyAdapter(userList);
                swipeToLoadRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
                break;
            case R.id.invite_water_station:
                type =1;
                if(firstStationVisit){
                    firstStationVisit = false;
                    // The adapter stays on its current list until myInviteB answers and onComplete
                    // binds stationList.
                    member.myInviteB(this,application.getUserInfo().get("m_id"), stationPage);
                }else {
                    myAdapter = new MyAdapter(stationList);
                    swipeToLoadRecyclerView.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // Target is leftTabX for tab 0 and half a screen further for tab 1. With displayWidth 1080
        // and leftTabX 210, tab 1 targets 210 + 540 = 750.
        startTranslate(underline, leftTabX+Settings.displayWidth/ 2 * type);
        swipeToLoadRecyclerView.startRefreshing();
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Both requests return "info", holding the summary figures, and "list", holding the rows.
        // The five summary views are rewritten on every response, whichever tab made the request.
        Map<String,String> map = JSONUtils.parseDataToMap(result);
        Map<String,String> myMap = JSONUtils.parseKeyAndValueToMap(map.get("info"));
        tv_person.setText(myMap.get("member_num"));
        tv_account.setText(myMap.get("total_num"));
        tv_preceive.setText(myMap.get("member_award"));//一级我的邀请总收益
        tv_station.setText(myMap.get("site_member_num"));
        tv_sreceive.setText(myMap.get("site_award"));//二级
        // Both tabs share this callback, so the request path tells the results apart.
        if(params.getUri().contains("myInviteA")){
            if(userPage == 1){
                if (!ListUtils.isEmpty(userList)) {
                    // Clearing before reassigning also empties the list that any older adapter
                    // still refers to.
                    userList.clear();
                }
                userList = JSONUtils.parseKeyAndValueToMapList(map.get("list"));
                myAdapter = new MyAdapter(userList);
                swipeToLoadRecyclerView.setAdapter(myAdapter);
            }else{
                // Appending to the list the current adapter already holds means
                // notifyDataSetChanged is enough to show the new rows.
                userList.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("list")));
            }
            myAdapter.notifyDataSetChanged();
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // An empty page leaves visibility as it was; switching to the empty view happens in
            // onError.
            if(!ListUtils.isEmpty(userList)){
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        if(params.getUri().contains("myInviteB")){
            if(stationPage == 1){
                if (!ListUtils.isEmpty(stationList)) {
                    stationList.clear();
                }
                stationList = JSONUtils.parseKeyAndValueToMapList(map.get("list"));
                myAdapter = new MyAdapter(stationList);
                swipeToLoadRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
            }else{
                stationList.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("list")));
            }
            myAdapter.notifyDataSetChanged();
            if(!ListUtils.isEmpty(stationList)){
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // An empty page arrives as an error with this message, not as an empty list. Other errors go
        // to the base handler, and userPage and stationPage are stepped back as below.
        if("暂无数据".equals(error.get("message"))){
            // Rebinding the adapter to stationList makes the station tab show its list even when its
            // first fetch came back empty.
            if(type == 1){
                myAdapter = new MyAdapter(stationList);
                swipeToLoadRecyclerView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
            }
            switch (type) {
                case 0:
                    if(ListUtils.isEmpty(userList)){
                        swipeToLoadRecyclerView.setVisibility(View.GONE);
                        relay_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if(ListUtils.isEmpty(stationList)){
                        swipeToLoadRecyclerView.setVisibility(View.GONE);
                        relay_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // userPage and stationPage above 1 are each stepped back so the next load-more asks again for the page
            // that came back empty.
            if(userPage > 1){
                userPage--;
            }
            if(stationPage > 1){
                stationPage--;
            }
            // The error carries the usual payload under "data", so the summary figures still
            // update when there are no rows.
            Map<String,String> map = JSONUtils.parseKeyAndValueToMap(error.get("data"));
            Map<String,String> myMap = JSONUtils.parseKeyAndValueToMap(map.get("info"));
            tv_person.setText(myMap.get("member_num"));
            tv_account.setText(myMap.get("total_num"));
            tv_preceive.setText(myMap.get("member_award"));//一级我的邀请总收益
            tv_station.setText(myMap.get("site_member_num"));
            tv_sreceive.setText(myMap.get("site_award"));//二级
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // This branch does not call super.onError, so both progress indicators are removed
            // here.
            removeProgressContent();
            removeProgressDialog();
        }else{
            // Any other error goes to BaseAty first. The refresh and load-more animations are
            // still ended so the list can be pulled again.
            super.onError(error);
            if(userPage > 1){
                userPage--;
            }
            if(stationPage > 1){
                stationPage--;
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }
    }

    @Override
    public void onException(Throwable ex) {
        // Ends any refresh or load-more animation. Unlike onError, this path leaves userPage and
        // stationPage unchanged.
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    /**
     * Holds a reference to one of userList or stationList, so appends to that list show after
     * notifyDataSetChanged.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{
        /**
         * Refers to the caller's list rather than a copy, so the adapter follows later addAll
         * calls on it.
         */
        private ArrayList<Map<String, String>> maplist;
        public MyAdapter(ArrayList<Map<String,String>> maplist){
            this.maplist = maplist;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(InviteAty.this).inflate(R.layout.listitems_invite,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // type is read when each row is bound, not stored per adapter. Rows redrawn after a
            // tab switch therefore take the new tab's layout.
            if(type ==1){
                holder.tv_introduce.setVisibility(View.GONE);
                holder.lilay_station.setVisibility(View.VISIBLE);
                // Station rows are filled only while stationList has entries.
                if(!ListUtils.isEmpty(stationList)){
                    holder.tv_account.setText("发展客户" + maplist.get(position).get("m_count")+"人");
                    holder.tv_sintroduce.setText("+"+maplist.get(position).get("award"));
                    holder.tv_over_time.setText("距离截止日期还剩"+maplist.get(position).get("days")+"天");
                    holder.tv_name.setText(maplist.get(position).get("site_name"));
                    holder.tv_time.setText(maplist.get(position).get("time"));
                }
            }else{
                // User rows show the award text and hide the station block, so a recycled view
                // from the other tab is reset.
                holder.tv_introduce.setVisibility(View.VISIBLE);
                holder.lilay_station.setVisibility(View.GONE);
                holder.tv_time.setText(maplist.get(position).get("confirm_time"));
                holder.tv_name.setText(maplist.get(position).get("nickname"));
                holder.tv_introduce.setText("+"+maplist.get(position).get("award"));
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the size of the list the adapter was built with.
            return ListUtils.getSize(maplist);
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.invite_time)private TextView tv_time;
            @ViewInject(R.id.jingcode_introduction)private TextView tv_name;
            @ViewInject(R.id.invite_introduce)private TextView tv_introduce;
            @ViewInject(R.id.invite_customer)private TextView tv_account;
            @ViewInject(R.id.invite_over_time)private TextView tv_over_time;
            @ViewInject(R.id.invite_introduce_station)private TextView tv_sintroduce;
            @ViewInject(R.id.invite_lilay_station) private LinearLayout lilay_station;
            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the @ViewInject fields from the row view, then scales the row with
                // AutoUtils.
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }


    /**
     * 下划线跟随滑动时的动画
     */
    private void startTranslate(final View underline, int endX) {
        // Animates from the underline's current X, so a click during a running slide continues
        // from wherever the underline is.
        float startx =  underline.getX();
        final ValueAnimator animator = ValueAnimator.ofFloat(startx, endX);
        animator.setTarget(underline);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value is written as translationX, moving the underline toward endX
                // over 500 ms.
                underline.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void onRefresh() {
        // Only the active tab's counter is reset to 1. onComplete then replaces that tab's list
        // instead of appending to it.
        if(type == 0){
            userPage = 1;
            member.myInviteA(this,application.getUserInfo().get("m_id"), userPage);
        }else{
            stationPage = 1;
            member.myInviteB(this,application.getUserInfo().get("m_id"), stationPage);
        }
    }

    @Override
    public void onLoadMore() {
        if(type == 0){
            // The counter is advanced before the request; onError steps it back if the page is
            // empty or fails.
            userPage++;
            member.myInviteA(this,application.getUserInfo().get("m_id"), userPage);
        }else{
            // The station counter is handled the same way: it is advanced first and stepped back
            // by onError.
            stationPage++;
            member.myInviteB(this,application.getUserInfo().get("m_id"), stationPage);
        }
    }
}
