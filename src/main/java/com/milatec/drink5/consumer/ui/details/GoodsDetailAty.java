/*
 * Shows one product's details, with links to its reviews, its station and ordering. initialized
 * reads goods_id and water_type from the intent and decides which of two panels is visible.
 * requestData then asks for goodsDetail, and onComplete fills the header and the gallery list,
 * then, depending on water_type, either the ticket list or the station block. The buy button sends
 * beforeSubmit, and its reply opens DownOrderAty with the same goods_id and water_type and closes
 * this page. Each of the two BaseAdapter classes reads one parsed map list through its own view
 * holder.
 */
package com.milatec.drink5.consumer.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.downorder.DownOrderAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodsDetailAty extends BaseAty {

	@ViewInject(R.id.goodsdetail_top_lilay) private LinearLayout lilay_top;
	@ViewInject(R.id.goodsdetail_down_lilay) private LinearLayout lilay_down;
	
	@ViewInject(R.id.goodsdetail_image) private ImageView imageView;
	@ViewInject(R.id.goodsdetail_account) private TextView tv_account;
	@ViewInject(R.id.goodsdetail_attr) private TextView tv_attr;
	@ViewInject(R.id.goodsdetail_price) private TextView tv_price;
	@ViewInject(R.id.goodsdetail_name) private TextView tv_name;
	@ViewInject(R.id.goodsdetail_promo) private TextView tv_promo;//是否为特惠
	
	@ViewInject(R.id.goodsdetail_simageview) private ImageView simageView;
	@ViewInject(R.id.goodsdetail_sname) private TextView tv_sname;
	@ViewInject(R.id.goodsdetail_brand) private TextView tv_brand;
	
	@ViewInject(R.id.goodsdetail_detail) private TextView tv_detail;
	@ViewInject(R.id.lv_list) private LinearListView listView;
	@ViewInject(R.id.lv_list1) private LinearListView listView1;
	@ViewInject(R.id.goodsdetail_special) private TextView tv_special;

	/**
	 * Ticket rows keyed name and price, filled only when water_type is true.
	 */
	private ArrayList<Map<String, String>> maplist;
	/**
	 * One map per gallery image, read by its img key and rebuilt on each detail reply.
	 */
	private ArrayList<Map<String, String>> mapGalleryList;
	/**
	 * Station fields, set only in the non-water branch and read by the into-markets button.
	 */
	private Map<String, String> mapSite;
	
	private Site site;
	private Order order;
	
	private boolean water_type;//water_type 为 "1" 时为 true
	private String goods_id;
	
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("商品详情");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_goodsdetail;
	}

	@Override
	protected void initialized() {
		site = new Site();
		order = new Order();
		
		imageLoader = new ImageLoader();
		
		// With no extras, goods_id stays null, water_type stays false and both panels keep their
		// layout visibility.
		if (getIntent().getExtras() != null) {
			goods_id = getIntent().getStringExtra("goods_id");
			LogUtil.e(getClass().getSimpleName()+" ---110--    商品id   :   "+goods_id);
			// When extras exist the water_type extra must be present too, since equals is called
			// on it directly.
			water_type = getIntent().getStringExtra("water_type").equals("1");

			// Exactly one panel stays visible, matching the branch that onComplete fills later.
			if (water_type) {
				lilay_top.setVisibility(View.VISIBLE);
				lilay_down.setVisibility(View.GONE);
			}else{
				lilay_top.setVisibility(View.GONE);
				lilay_down.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void requestData() {
		showProgressContent();
		site.goodsDetail(this, goods_id);
	}

	@Event({R.id.goodsdetail_assess, R.id.goodsdetail_into_markets, R.id.goodsdetail_btn})
	private void onTabClick(View view){
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.goodsdetail_assess://评价
			bundle.putString("goods_id", goods_id);
			startActivity(AssessDetailAty.class, bundle);
			break;
		case R.id.goodsdetail_into_markets://进入商圈
			// mapSite is set only after a detail reply for a non-water item, so this needs that
			// reply first.
			bundle.putString("site_id", mapSite.get("site_id"));
			startActivity(SpecialWaterStationDetailAty.class, bundle);
			break;
		case R.id.goodsdetail_btn:
			showProgressDialog();
			// m_id comes from the app's stored user info; the reply is handled in onComplete.
			order.beforeSubmit(this, application.getUserInfo().get("m_id"), goods_id, "");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onComplete(RequestParams requestParams, String result) {
		super.onComplete(requestParams, result);
		// Detail reply: one map whose fields fill the header, then the part chosen by water_type.
		if (requestParams.getUri().contains("goodsDetail")) {
			Map<String, String> map = JSONUtils.parseDataToMap(result);
			// FIT_XY stretches the cover to the ImageView's bounds.
			ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
			imageLoader.setImageOptions(options);
			imageLoader.disPlay(imageView, map.get("cover"));
			tv_account.setText("月销："+map.get("volume"));
			// attr is shown with an L suffix, e.g. 18.9 becomes 规格：18.9L.
			tv_attr.setText("规格："+map.get("attr")+"L");
			tv_price.setText("￥"+map.get("goods_price"));
			tv_name.setText(map.get("goods_name"));
			// gallery is parsed into a list of maps, and a new adapter is set on each reply.
			mapGalleryList = JSONUtils.parseKeyAndValueToMapList(map.get("gallery"));
			listView1.setAdapter(new MyAdapter1());
			
			if (water_type) {
				tv_detail.setText(map.get("prompt"));
				tv_special.setText(map.get("intro"));
				// is_promotion must be an integer string; 1 shows the promotion tag and any other
				// number hides it.
				if (Integer.parseInt(map.get("is_promotion")) == 1) {
					tv_promo.setVisibility(View.VISIBLE);
				}else{
					tv_promo.setVisibility(View.GONE);
				}
				
				maplist = JSONUtils.parseKeyAndValueToMapList(map.get("ticket"));
				listView.setAdapter(new MyAdapter());
			} else {
				// site is parsed into mapSite, which the into-markets button later reads for
				// site_id.
				mapSite = JSONUtils.parseKeyAndValueToMap(map.get("site"));
				tv_sname.setText(mapSite.get("site_name"));
				tv_brand.setText(mapSite.get("brand"));
				imageLoader.disPlay(simageView, mapSite.get("cover"));
			}
		}
		
		// Order-check reply: opens the ordering page for this item and finishes this one, so it
		// leaves the back stack.
		if (requestParams.getUri().contains("beforeSubmit")) {
			Bundle b = new Bundle();
			b.putString("goods_id", goods_id);
			// water_type is passed on as the launching intent's string, not the parsed boolean.
			b.putString("water_type", getIntent().getStringExtra("water_type"));
			startActivity(DownOrderAty.class, b);
			finish();
		}
	}
	
	private class MyAdapter1 extends BaseAdapter{

		@Override
		public int getCount() {
			return ListUtils.getSize(mapGalleryList);
		}

		@Override
		public Object getItem(int position) {
			return mapGalleryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;

			// Rows are recycled: the holder is injected once and kept as the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder1();
				convertView = LayoutInflater.from(GoodsDetailAty.this).inflate(R.layout.listitems_goodlisti_mage, parent, false);
				x.view().inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
				AutoUtils.auto(convertView);
			}else{
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			// Only the image is rebound when a row is reused.
			imageLoader.disPlay(viewHolder.imageView, mapGalleryList.get(position).get("img"));

			return convertView;
		}

	}
	
	private class ViewHolder1{

		@ViewInject(R.id.goodsdetail_imageview) private ImageView imageView;

	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ListUtils.getSize(maplist);
		}

		@Override
		public Object getItem(int position) {
			return maplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GoodsDetailAty.this).inflate(R.layout.listitems_goodsdetail, parent, false);
				x.view().inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
				AutoUtils.auto(convertView);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Ticket rows show the name and the price prefixed with ￥.
			viewHolder.tv_detail.setText(maplist.get(position).get("name"));
			viewHolder.tv_price.setText("￥"+maplist.get(position).get("price"));

			return convertView;
		}

	}

	private class ViewHolder{

		@ViewInject(R.id.goodsdetail_ticket_detail) private TextView tv_detail;
		@ViewInject(R.id.goodsdetail_ticket_price) private TextView tv_price;

	}
}
