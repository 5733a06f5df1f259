/*
 * Shows the paged review list for one item in a pull-to-refresh RecyclerView. initialized reads
 * c_id and goods_id from the launching intent. requestData, onRefresh, onLoadMore and the empty
 * view's retry all send the same comment request with the current page. The shared page counter
 * decides whether a reply replaces maplist (page 1) or is appended to it, and onError and
 * onException step page back after a failed later page. The adapter binds each map in maplist to
 * one row by key.
 */
package com.milatec.drink5.consumer.ui.details;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.milatec.drink5.consumer.interfaces.Courier;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AssessDetailAty extends BaseAty implements OnRefreshListener, OnLoadMoreListener {
	
	/**
	 * Sent unchanged with every request; when the intent has extras it takes their value, which is
	 * null if the key is absent.
	 */
	private String c_id = "";
	private String goods_id = "";
	/**
	 * 1-based page of the latest request; onLoadMore raises it before asking, and the failure
	 * paths lower it again.
	 */
	private int page = 1;
	
	@ViewInject(R.id.srv_list) private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
	@ViewInject(R.id.relay_empty) private RelativeLayout relay_empty;
	
	private MyAdapter myAdapter;
	
	private Courier courier;
	/**
	 * Holds every loaded row; a page-1 reply replaces it and later pages append to it.
	 */
	private ArrayList<Map<String, String>> maplist;
	
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("评价");
		
		swipeToLoadRecyclerView.setOnRefreshListener(this);
		swipeToLoadRecyclerView.setOnLoadMoreListener(this);
		swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
			}
		});
		
		// Created before any data arrives, so onComplete normally only notifies it.
		myAdapter = new MyAdapter();
		swipeToLoadRecyclerView.setAdapter(myAdapter);
		
		relay_empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry from the empty view restarts at page 1, with a blocking dialog instead
				// of the full-content progress.
				page = 1;
				showProgressDialog();
				courier.comment(AssessDetailAty.this, c_id, page, goods_id);
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_assessdetail;
	}

	@Override
	protected void initialized() {
		courier = new Courier();
		
		imageLoader = new ImageLoader();
		
		// With no extras both ids stay empty strings.
		if (getIntent().getExtras() != null) {
			c_id = getIntent().getStringExtra("c_id");
			goods_id = getIntent().getStringExtra("goods_id");
		}
		
	}

	@Override
	protected void requestData() {
		showProgressContent();
		courier.comment(this, c_id, page, goods_id);
	}
	
	@Override
	public void onComplete(RequestParams requestParams, String result) {
		super.onComplete(requestParams, result);
		// Only replies whose URI contains comment are handled here.
		if (requestParams.getUri().contains("comment")) {
			if (page == 1) {
				// Page 1 replaces the list, so a refresh drops rows loaded from earlier pages.
				maplist = JSONUtils.parseDataToMapList(result);
				if (myAdapter == null) {
					myAdapter = new MyAdapter();
					swipeToLoadRecyclerView.setAdapter(myAdapter);
				}else{
					myAdapter.notifyDataSetChanged();
				}
			}else{
				// Later pages append, so maplist must already hold page 1 at this point.
				maplist.addAll(JSONUtils.parseDataToMapList(result));
				myAdapter.notifyDataSetChanged();
			}
			
			// Stopping both covers whichever of refresh or load-more started the request.
			swipeToLoadRecyclerView.stopRefreshing();
			swipeToLoadRecyclerView.stopLoadingMore();
			// The list is shown once it holds rows; the empty view is only brought back in
			// onError.
			if (!ListUtils.isEmpty(maplist)) {
				relay_empty.setVisibility(View.GONE);
				swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	public void onError(Map<String, String> errorResult) {
		// "暂无数据" is an empty page; any other message is shown and handled below.
		if ("暂无数据".equals(errorResult.get("message"))) {
			// The empty view appears only for a first page with nothing held, so a refresh that
			// finds no data keeps the old rows on screen.
			if (page == 1 && ListUtils.isEmpty(maplist)) {
				relay_empty.setVisibility(View.VISIBLE);
				swipeToLoadRecyclerView.setVisibility(View.GONE);
			}
			// E.g. load-more raised page from 2 to 3 and found nothing: page returns to 2, so the
			// next load-more asks for page 3 again.
			if (page > 1) {
				page--;
			}
			swipeToLoadRecyclerView.stopRefreshing();
			swipeToLoadRecyclerView.stopLoadingMore();
			// This branch skips super.onError and removes both progress indicators here.
			removeProgressContent();
			removeProgressDialog();
		} else {
			// The error is shown, the spinners stop and a failed later page is asked again.
			super.onError(errorResult);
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
		// As for an error: a failed later page is asked again and the spinners stop.
		if (page > 1) {
			page--;
		}
		swipeToLoadRecyclerView.stopRefreshing();
		swipeToLoadRecyclerView.stopLoadingMore();
	}

	@Override
	public void onRefresh() {
		// A pull-down restarts at page 1 without a dialog, and its reply replaces maplist.
		page = 1;
		courier.comment(this, c_id, page, goods_id);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request; an empty or failed reply lowers it again.
		page++;
		courier.comment(this, c_id, page, goods_id);
	}
	
	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View convertView = LayoutInflater.from(AssessDetailAty.this).inflate(R.layout.listitems_assess, viewGroup,false);			
			return new ViewHolder(convertView);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			// Each row reads its map by key: nickname, create_time, content, path and level.
			viewHolder.tv_name.setText(maplist.get(position).get("nickname"));
			viewHolder.tv_time.setText(maplist.get(position).get("create_time"));
			viewHolder.tv_detail.setText(maplist.get(position).get("content"));

			imageLoader.disPlay(viewHolder.imageView, maplist.get(position).get("path"));

			// level must be an integer string or parseInt throws; 0 to 5 each pick a star image,
			// and any other value leaves the image the holder already had.
			int level = Integer.parseInt(maplist.get(position).get("level"));
			switch (level) {
			case 0:
				viewHolder.img.setImageResource(R.drawable.ic_white);
				break;
			case 1:
				viewHolder.img.setImageResource(R.drawable.ic_start_1);
				break;
			case 2:
				viewHolder.img.setImageResource(R.drawable.ic_start_2);
				break;
			case 3:
				viewHolder.img.setImageResource(R.drawable.ic_start_3);
				break;
			case 4:
				viewHolder.img.setImageResource(R.drawable.ic_start_4);
				break;
			case 5:
				viewHolder.img.setImageResource(R.drawable.ic_start_5);
				break;
			}
		}
		
		@Override
		public int getItemCount() {
			return ListUtils.getSize(maplist);
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder{
			
			@ViewInject(R.id.assessdetail_sname) private TextView tv_name;
			@ViewInject(R.id.assessdetail_time) private TextView tv_time;
			@ViewInject(R.id.assessdetail_detail) private TextView tv_detail;
			@ViewInject(R.id.assessdetail_simage) private ImageView imageView;
			@ViewInject(R.id.assessdetail_image_starts) private ImageView img;

			public ViewHolder(View view) {
				super(view);
				// xUtils fills the @ViewInject fields from this row before onBindViewHolder uses
				// them.
				x.view().inject(this,view);
				AutoUtils.autoSize(view);
			}
			
		}
		
	}
	
}
