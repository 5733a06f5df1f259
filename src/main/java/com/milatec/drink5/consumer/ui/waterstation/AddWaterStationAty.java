/*
 * Lists water stations around the device's Baidu location and lets the user filter, search and
 * page through them. Every load goes through site.siteList with the current type, keyWord, page,
 * coordinates and the user's m_id. The reply comes back to onComplete, onError or onException,
 * which replace or extend maplist and stop the swipe indicators. maplist and the expanded flags
 * must stay the same length, because the adapter indexes both by row position. Tapping a row opens
 * the station detail, tapping a good opens the goods detail, and a row's more label opens or
 * closes its full goods list.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.baidumapview.WaterLocationAty;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Station search and list screen: the filter tabs, the search box, pull to refresh and load more
 * all query the same siteList request, paged by page.
 */
public class AddWaterStationAty extends BaseAty implements View.OnKeyListener, OnRefreshListener, OnLoadMoreListener,
		TextWatcher {

	/**
	 * Each edit copies its text into keyWord through afterTextChanged, and Enter starts a search.
	 */
	@ViewInject(R.id.addwaterstation_search)
	private EditText edit_search;

	@ViewInject(R.id.addwaterstation_all)
	private TextView tv_all;

	@ViewInject(R.id.addwaterstation_activities)
	private TextView tv_activity;

	@ViewInject(R.id.addwaterstation_length)
	private TextView tv_distance;

	@ViewInject(R.id.addwaterstation_levels)
	private TextView tv_level;

	@ViewInject(R.id.srv_list)
	private SwipeToLoadRecyclerView swipeToLoadRecyclerView;

	@ViewInject(R.id.relay_empty)
	private RelativeLayout relay_empty;

	private Site site;

	private MyAdapter myAdapter;
	private GoodsAdapter goodsAdapter;

	private ImageLoader imageLoader;

	/**
	 * One map per station from the siteList reply, in display order; stays null until the first
	 * reply is parsed.
	 */
	private ArrayList<Map<String, String>> maplist;
	/**
	 * Reassigned on each onBindViewHolder for the row being bound and handed to a new
	 * GoodsAdapter, so it carries nothing from one row to the next.
	 */
	private ArrayList<Map<String, String>> goods_list;

	/**
	 * Search text sent with every siteList call; because afterTextChanged keeps it current,
	 * refresh and load more use the typed text even before Enter is pressed.
	 */
	private String keyWord = "";
	/**
	 * Filter code sent with siteList, set by onFilterTabClick: 0 for all, 1 for levels, 2 for
	 * length, 3 for activities; Enter resets it to 0.
	 */
	private int type = 0;
	private boolean flag = true;
	/**
	 * Page of the last siteList request, starting at 1; onComplete and onError read it to choose
	 * between replacing and appending, so it must be set before each request goes out.
	 */
	private int page = 1;
	/**
	 * True while the row last tapped is expanded. It alternates on each tap of that row, so
	 * repeated taps expand it and collapse it in turn.
	 */
	private boolean isExpanded = false;
	/**
	 * One flag per maplist entry telling whether that row shows all of its goods.
	 */
	private List<Boolean> expanded = new ArrayList<>();
	/**
	 * Row last bound while open; the more handler closes this row first, so opening a row closes
	 * the one open before it.
	 */
	private int expandedPosition = 0;
	/**
	 * Set at the end of the first onResume, so only later resumes reload.
	 */
	private boolean requestData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hooks up the search box, the refresh and load more callbacks and the row tap; the All
		// tab starts highlighted to match type 0.
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		edit_search.setOnKeyListener(this);
		edit_search.addTextChangedListener(this);
		tv_all.setTextColor(Color.parseColor("#2c82df"));
		swipeToLoadRecyclerView.setOnRefreshListener(this);
		swipeToLoadRecyclerView.setOnLoadMoreListener(this);
		swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int position) {
				Bundle bundle = new Bundle();
				bundle.putString("site_id", maplist.get(position).get("site_id"));
				startActivity(WaterStationDetailAty.class, bundle);
			}
		});
		myAdapter = new MyAdapter();
		swipeToLoadRecyclerView.setAdapter(myAdapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_addwaterstation;
	}

	@Override
	protected int getTitlebarResId() {
		return R.id.addwaterstation_title;
	}

	@Override
	protected void initialized() {
		site = new Site();
		imageLoader = new ImageLoader();
	}

	@Override
	protected void requestData() {
		// Shows the content progress, which the no-data path of onError removes, then sends the
		// coordinates converted to strings.
		showProgressContent();
		site.siteList(this, type, keyWord, MyBaiduLocation.getInstance().longitude+"", MyBaiduLocation.getInstance().latitude+"",
				page, application.getUserInfo().get("m_id"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload from page 1 on return to the screen, but not on the first resume
		if (requestData) {
			page = 1;
			site.siteList(this, type, keyWord, MyBaiduLocation.getInstance().longitude+"",
					MyBaiduLocation.getInstance().latitude+"", page,
					application.getUserInfo().get("m_id"));
		}
		requestData = true;
	}

	@Event({ R.id.addwaterstation_back, R.id.addwaterstation_location, })
	private void onTabClick(View v) {
		// Back closes the screen; location opens WaterLocationAty with no extras.
		switch (v.getId()) {
		case R.id.addwaterstation_back:
			finish();
			break;
		case R.id.addwaterstation_location:
			startActivity(WaterLocationAty.class, null);
			break;
		default:
			break;
		}
	}

	@Event({ R.id.addwaterstation_all, R.id.addwaterstation_levels, R.id.addwaterstation_length,
			R.id.addwaterstation_activities, })
	private void onFilterTabClick(View view) {
		// Each tab resets page to 1 and sets its type; no request is sent here, startRefreshing on
		// the swipe list is the only trigger.
		switch (view.getId()) {
		case R.id.addwaterstation_all:
			page = 1;
			type = 0;
			changeTextColor(tv_all);
			break;
		case R.id.addwaterstation_levels:
			page = 1;
			type = 1;
			changeTextColor(tv_level);
			break;
		case R.id.addwaterstation_length:
			page = 1;
			type = 2;
			changeTextColor(tv_distance);

			break;
		case R.id.addwaterstation_activities:
			page = 1;
			type = 3;
			changeTextColor(tv_activity);
			break;
		default:
			break;
		}
		swipeToLoadRecyclerView.startRefreshing();
	}

	private void changeTextColor(TextView v) {
		// Compares ids so only the tapped tab gets #2c82df and the other three get #282828.
		tv_all.setTextColor(v.getId() == R.id.addwaterstation_all ? Color.parseColor("#2c82df") : Color
				.parseColor("#282828"));
		tv_activity.setTextColor(v.getId() == R.id.addwaterstation_activities ? Color.parseColor("#2c82df") : Color
				.parseColor("#282828"));
		tv_distance.setTextColor(v.getId() == R.id.addwaterstation_length ? Color.parseColor("#2c82df") : Color
				.parseColor("#282828"));
		tv_level.setTextColor(v.getId() == R.id.addwaterstation_levels ? Color.parseColor("#2c82df") : Color
				.parseColor("#282828"));
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		// Only siteList replies are handled here; others go to the base class alone.
		if (params.getUri().contains("siteList")) {
			// A new first page replaces maplist and gives every station a collapsed flag, with no
			// row expanded. A later page appends its stations and adds one collapsed flag for each.
			if (page == 1) {
				maplist = JSONUtils.parseDataToMapList(result);
				expanded.clear();
				expandedPosition = 0;
				isExpanded = false;
				for (int i = 0; i < maplist.size(); i++) {
					expanded.add(false);
				}
			} else {
				List<Map<String, String>> pageList = JSONUtils.parseDataToMapList(result);
				maplist.addAll(pageList);
				// Adds one flag per parsed station of this page, keeping expanded as long as
				// maplist.
				for (int i = 0; i < ListUtils.getSize(pageList); i++) {
					expanded.add(false);
				}
			}
			myAdapter.notifyDataSetChanged();
			swipeToLoadRecyclerView.stopRefreshing();
			swipeToLoadRecyclerView.stopLoadingMore();
			// The empty view and the list swap on whether the merged list has any station.
			if (!ListUtils.isEmpty(maplist)) {
				relay_empty.setVisibility(View.GONE);
				swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
			} else {
				relay_empty.setVisibility(View.VISIBLE);
				swipeToLoadRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// The "no data" reply empties a first page. Other errors are shown and leave the list as
		// it is.
		if ("暂无数据".equals(error.get("message"))) {
			if (page == 1) {
				if (!ListUtils.isEmpty(maplist)) {
					maplist.clear();
				}
				myAdapter.notifyDataSetChanged();
				relay_empty.setVisibility(View.VISIBLE);
				swipeToLoadRecyclerView.setVisibility(View.GONE);
			}
			// Steps back over the page that came back empty, so the next load more asks for it
			// again. For example, a failed page 3 leaves page at 2, and the next load more requests
			// 3.
			if (page > 1) {
				page--;
			}
			swipeToLoadRecyclerView.stopRefreshing();
			swipeToLoadRecyclerView.stopLoadingMore();
			// Also clears the progress shown by requestData.
			removeProgressContent();
			removeProgressDialog();
		} else {
			// Other errors go to the base handler, and page is stepped back the same way as above.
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
		// Stops both indicators but leaves page as it is, unlike onError.
		super.onException(ex);
		swipeToLoadRecyclerView.stopRefreshing();
		swipeToLoadRecyclerView.stopLoadingMore();
	}

	/**
	 * Binds one station row per maplist entry and reads the expanded flag to decide how many goods
	 * the row shows.
	 */
	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			View view = LayoutInflater.from(AddWaterStationAty.this).inflate(R.layout.listitems_addspecialwater,
					viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// The goods arrive as a string field of the station and are parsed again on every
			// bind.
			goods_list = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
			if (!ListUtils.isEmpty(goods_list)) {
				// Collapsed stations show at most the first two goods
				if (expanded.get(position) == false) {
					ArrayList<Map<String, String>> allGoods = JSONUtils.parseKeyAndValueToMapList(maplist.get(
							position).get("goods_list"));
					goods_list = new ArrayList<>();
					// One good shows that good; two or more show the first two, so a station with
					// five goods shows indices 0 and 1 while collapsed.
					if (ListUtils.getSize(allGoods) == 1) {
						goods_list.add(0, allGoods.get(0));
					} else {
						goods_list.add(0, allGoods.get(0));
						goods_list.add(1, allGoods.get(1));
					}
					holder.tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flag_under, 0);
				} else {
					// Records this row as the open one, which the more handler closes on the next
					// tap.
					expandedPosition = position;
					goods_list = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
					holder.tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flag_up, 0);
				}
			}
			// Gets the trimmed or full list chosen above; a new adapter is made on each bind.
			goodsAdapter = new GoodsAdapter(goods_list);
			holder.lv_goods.setAdapter(goodsAdapter);
			holder.lv_goods.setOnItemClickListener(new LinearListView.OnItemClickListener() {
				@Override
				public void onItemClick(LinearListView linearListView, View view, int i, long l) {
					Bundle bundle = new Bundle();
					// Index i counts into the full parsed list, which lines up with the shown list
					// because the shown list is always its first entries.
					bundle.putString("goods_id",
							JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list")).get(i)
									.get("goods_id"));
					bundle.putString("water_type",
							JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list")).get(i)
									.get("water_type"));
					startActivity(GoodsDetailAty.class, bundle);
				}
			});
			holder.tv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expanded.set(expandedPosition, false);
					expanded.set(position, true);
					if (position == expandedPosition) {
						if (!isExpanded) {
							expanded.set(position, true);
						} else {
							expanded.set(expandedPosition, false);
						}
						isExpanded = isExpanded ? false : true;
					}
					notifyDataSetChanged();
				}
			});
			holder.tv_address.setText(maplist.get(position).get("address"));
			holder.tv_brand.setText(maplist.get(position).get("brand"));
			// Distance is shown as sent, with a km suffix.
			holder.tv_distance.setText(maplist.get(position).get("distance") + "km");
			holder.tv_name.setText(maplist.get(position).get("site_name"));
			// An ensure value of "1" adds the ic_bao badge; any other value clears the right
			// drawable, which matters because holders are reused.
			if (TextUtils.equals("1", maplist.get(position).get("ensure"))) {
				holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bao, 0);
			} else {
				holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			imageLoader.disPlay(holder.imageView, maplist.get(position).get("cover"));

			// This listener replaces the one set above. Example: row 2 is open with isExpanded
			// true; tapping row 2 sets its flag false then true then false again and makes
			// isExpanded false. Tapping row 5 instead clears row 2, opens row 5 and sets
			// isExpanded true, and the rebind of row 5 moves expandedPosition to 5.
			holder.tv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					expanded.set(expandedPosition, false);
					expanded.set(position, true);
					if (position == expandedPosition) {
						if (!isExpanded) {
							expanded.set(position, true);
						} else {
							expanded.set(expandedPosition, false);
						}
						isExpanded = isExpanded ? false : true;
					} else {
						isExpanded = true;
					}
					notifyDataSetChanged();
				}
			});

		}

		@Override
		public int getItemCount() {
			// One row per station in maplist.
			return ListUtils.getSize(maplist);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.lv_list)
			private LinearListView lv_goods;

			@ViewInject(R.id.station_address)
			private TextView tv_address;

			@ViewInject(R.id.station_brand)
			private TextView tv_brand;

			@ViewInject(R.id.station_distance)
			private TextView tv_distance;

			@ViewInject(R.id.station_name)
			private TextView tv_name;

			@ViewInject(R.id.station_more)
			private TextView tv_more;

			@ViewInject(R.id.index_image)
			private ImageView imageView;

			public ViewHolder(View item_view) {
				super(item_view);
				// Fills the annotated fields from the row view, then scales the row with
				// AutoUtils.
				x.view().inject(this, item_view);
				AutoUtils.autoSize(item_view);
			}

		}
	}

	/**
	 * Shows the goods of one station row, one good per line, from the list it was built with.
	 */
	private class GoodsAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> goods_list;

		public GoodsAdapter(ArrayList<Map<String, String>> goods_list) {
			super();
			this.goods_list = goods_list;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(goods_list);
		}

		@Override
		public Object getItem(int i) {
			return goods_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			GoodsViewHolder viewHolder;
			// Only new views are inflated and injected; recycled views reuse the holder stored in
			// their tag.
			if (view == null) {
				viewHolder = new GoodsViewHolder();
				view = LayoutInflater.from(AddWaterStationAty.this).inflate(R.layout.listitems_water_station_list,
						viewGroup, false);
				x.view().inject(viewHolder, view);
				view.setTag(viewHolder);
				AutoUtils.auto(view);
			} else {
				viewHolder = (GoodsViewHolder) view.getTag();
			}

			viewHolder.tv_name.setText(goods_list.get(i).get("goods_name"));
			viewHolder.tv_price.setText("￥" + goods_list.get(i).get("goods_price"));
			// The attr value is shown in brackets with an L suffix, for example 18 becomes (18L).
			viewHolder.tv_attr.setText("(" + goods_list.get(i).get("attr") + "L)");
			// An is_promotion of 1 shows the promo label and other numbers hide it; a missing or
			// non-numeric value makes Integer.parseInt throw NumberFormatException.
			if (Integer.parseInt(goods_list.get(i).get("is_promotion")) == 1) {
				viewHolder.tv_promo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_promo.setVisibility(View.GONE);
			}
			return view;
		}
	}

	private class GoodsViewHolder {

		@ViewInject(R.id.station_names)
		private TextView tv_name;

		@ViewInject(R.id.station_price)
		private TextView tv_price;

		@ViewInject(R.id.station_attr)
		private TextView tv_attr;

		@ViewInject(R.id.station_promo)
		private TextView tv_promo;

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on Enter at key release, so one press searches once, and resets to the All
		// filter and page 1.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			page = 1;
			type = 0;
			// The empty view is shown ahead of the reply only when no stations are loaded.
			if (ListUtils.isEmpty(maplist)) {
				relay_empty.setVisibility(View.VISIBLE);
				swipeToLoadRecyclerView.setVisibility(View.GONE);
			}
			keyWord = edit_search.getText().toString();
			swipeToLoadRecyclerView.startRefreshing();
			changeTextColor(tv_all);
			site.siteList(this, type, edit_search.getText().toString(), "" + MyBaiduLocation.getInstance().longitude,
					"" + MyBaiduLocation.getInstance().latitude, page, application.getUserInfo().get("m_id"));
		}

		// Returns false so the EditText still handles the key itself.
		return false;
	}

	@Override
	public void onRefresh() {
		// Pulling down restarts at page 1, so onComplete replaces the list instead of appending.
		page = 1;
		site.siteList(this, type, keyWord, "" + MyBaiduLocation.getInstance().longitude,
				"" + MyBaiduLocation.getInstance().latitude, page, application.getUserInfo().get("m_id"));
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so onComplete sees a page above 1 and appends; onError
		// steps it back if that page fails.
		page++;
		site.siteList(this, type, keyWord, "" + MyBaiduLocation.getInstance().longitude,
				"" + MyBaiduLocation.getInstance().latitude, page, application.getUserInfo().get("m_id"));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, so clearing the box sends an empty keyword on the next load.
		keyWord = edit_search.getText().toString();
	}
}
