/*
 * Wallet screen that shows the user's balance and a list of wallet records loaded through
 * Member.myWallet. The balance is first taken from the cached user info, and every onResume then
 * requests Member.info; that reply updates the label and writes balance back into the cached user
 * info. onComplete tells the replies apart by substrings of the request URI. A myWallet reply
 * replaces mapList, which MyAdapter reads directly. The pull-to-refresh and load-more gestures
 * only stop their indicators and fetch nothing.
 */
package com.milatec.drink5.consumer.ui.personal.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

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

public class WalletAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {
	@ViewInject(R.id.wallet_money)
	private TextView tv_money;

	private Member member;

	@ViewInject(R.id.srv_list)
	private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
	@ViewInject(R.id.relay_empty)
	private RelativeLayout relay_empty;
	private MyAdapter myAdapter;
	private ArrayList<Map<String, String>> mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的钱包");

		swipeToLoadRecyclerView.setOnRefreshListener(this);
		swipeToLoadRecyclerView.setOnLoadMoreListener(this);

		swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		myAdapter = new MyAdapter();
		swipeToLoadRecyclerView.setAdapter(myAdapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_wallet;
	}

	@Override
	protected void initialized() {
		member = new Member();

		// The balance is shown from cached user info so the label has a value before the info
		// reply arrives.
		tv_money.setText(application.getUserInfo().get("balance"));
	}

	@Override
	protected void requestData() {
		showProgressContent();
		member.myWallet(this, application.getUserInfo().get("m_id"));
		// 余额
		tv_money.setText(application.getUserInfo().get("balance"));
	}

	/**
	 * False until the first onResume, so the first resume skips the myWallet reload. Every later
	 * resume, such as coming back from ReChargeAty, reloads the list and shows a progress dialog.
	 */
	private boolean requestData = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (requestData) {
			showProgressDialog();
			member.myWallet(this, application.getUserInfo().get("m_id"));
		}
		requestData = true;

		// 刷新余额
		member.info(this, application.getUserInfo().get("m_id"),
				application.getUserInfo().get("login_type"), application.getUserInfo().get("openid"));

	}

	@Event({ R.id.wallet_btn })
	private void onTabClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_btn:
			startActivity(ReChargeAty.class, null);
			break;
		}
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		if (params.getUri().contains("myWallet")) {
			// The parsed list replaces the old one. This branch only hides the empty view; in the
			// code shown, only onError makes it visible.
			mapList = JSONUtils.parseDataToMapList(result);
			myAdapter.notifyDataSetChanged();
			if (!ListUtils.isEmpty(mapList)) {
				relay_empty.setVisibility(View.GONE);
				swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
			}
		}
		if (params.getUri().contains("info")) {
			// The fresh balance is shown and also stored back into the cached user info that
			// initialized and requestData read.
			Map<String, String> map = JSONUtils.parseDataToMap(result);
			tv_money.setText(map.get("balance"));
			application.setUserInfoItem("balance", map.get("balance"));
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// The empty view is shown only when no records have been loaded, so an error after a
		// successful load keeps the existing list on screen.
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
		// Both indicators are stopped because either gesture may be in progress when the request
		// fails.
		swipeToLoadRecyclerView.stopRefreshing();
		swipeToLoadRecyclerView.stopLoadingMore();
	}

	@Override
	public void onRefresh() {
		swipeToLoadRecyclerView.stopRefreshing();
	}

	@Override
	public void onLoadMore() {
		swipeToLoadRecyclerView.stopLoadingMore();
	}

	/**
	 * 钱包明细列表适配器
	 * 
	 */
	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		/**
		 * Binds the three row views through xUtils injection and then scales the row with
		 * AutoUtils.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.wallet_pie_money)
			private TextView tv_pmoney;
			@ViewInject(R.id.wallet_style)
			private TextView tv_style;
			@ViewInject(R.id.wallet_time)
			private TextView tv_time;

			public ViewHolder(View itemView) {
				super(itemView);
				x.view().inject(this, itemView);
				AutoUtils.autoSize(itemView);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(WalletAty.this).inflate(R.layout.listitems_wallet, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The amount is sign followed by pay_fee, so sign "+" and pay_fee "10.00" give
			// "+10.00"; if a key is missing, string concatenation prints "null" in its place.
			holder.tv_pmoney.setText(mapList.get(position).get("sign") + mapList.get(position).get("pay_fee"));
			holder.tv_style.setText(mapList.get(position).get("pay_name"));
			holder.tv_time.setText(mapList.get(position).get("create_time"));
		}

		@Override
		public int getItemCount() {
			return ListUtils.getSize(mapList);
		}
	}

}
