/*
 * Runs a goods ordering screen with a search box, a category drop-down and four sort tabs (all,
 * price, sales, reviews), and shows the results in a paged list. Each query goes through
 * Site.goodsList with the search text, a price order, a sales order, a review order, a category id
 * and a page number. Its reply reaches onComplete, which replaces the category list and replaces
 * or appends to the goods list that MyAdapter draws. Tab clicks, category picks and the search key
 * change the shared fields type, the three ascending flags, waterName, waterStyle and page.
 * onRefresh resets page to 1 and builds its request from those fields, and onLoadMore builds the
 * next page's request from them. flag records whether the next tap on the all-sorts tab opens or
 * closes the category panel.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 特色水订水
 */
public class SpecialWaterAty extends BaseAty implements View.OnKeyListener,
        OnRefreshListener, OnLoadMoreListener {


    /**
     * The Enter key on this field starts a search; onKey reacts to it on ACTION_UP.
     */
    @ViewInject(R.id.special_search)
    private EditText edit_search;
    // 排序方式
    @ViewInject(R.id.special_all_sorts)
    private TextView tv_sort;
    @ViewInject(R.id.special_price)
    private TextView tv_price;
    @ViewInject(R.id.special_numbers)
    private TextView tv_numbers;
    @ViewInject(R.id.special_assess)
    private TextView tv_assess;
    /**
     * Category list inside lilay_sort. Row 0 is the "全部商品" header added in initialized, and each
     * row after it maps to cate_list one index lower.
     */
    @ViewInject(R.id.lv_list)
    private ListView listView;
    /**
     * Category panel. The all-sorts tab opens and closes it, and flag tracks which of the two the
     * next tap will do.
     */
    @ViewInject(R.id.special_lilay_sort)
    private LinearLayout lilay_sort;
    /**
     * Dimmed area below the categories; tapping it closes the panel.
     */
    @ViewInject(R.id.special_below_sort)
    private LinearLayout lilay_sort_below;

    /**
     * Goods list backed by goods_list through MyAdapter. A header view sits in front of the items,
     * so click positions are one higher than list indexes.
     */
    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;

    /**
     * Shown in place of the goods list whenever goods_list comes back empty.
     */
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;


    /**
     * Categories from the latest goodsList reply, null until the first reply. CategoryAdapter
     * draws them and onCategoryItemClick reads ids from them.
     */
    private ArrayList<Map<String, String>> cate_list;
    /**
     * Goods rows keyed by goods_id, goods_name, attr, volume, goods_price, level and cover. A page
     * 1 reply replaces the list and later pages append to it.
     */
    private ArrayList<Map<String, String>> goods_list;
    /**
     * Picks which of the three order arguments onRefresh and onLoadMore fill. Only the values 1 to
     * 4 are ever set, and any other value would send no request at all.
     */
    private int type = 1;  //1:全部   2：价格 3：销量 4：评论
    /**
     * A category pick, the other tabs and the search all leave this true, so the next all-sorts
     * tap opens the panel.
     */
    private boolean flag = true;  //单链按钮功能   false:取消
    /**
     * One-based page number. Refresh, search and category picks reset it to 1, load-more raises it
     * and onError lowers it again.
     */
    private int page = 1;
    /**
     * cate_id sent as the category filter; an empty value asks for all categories.
     */
    private String waterStyle = "";//水系类型
    /**
     * Search text from the last Enter press, reused by every later refresh and load-more.
     */
    private String waterName = "";//水系名称
    /**
     * priceAscending, salesAscending and reviewsAscending belong to price, sales and reviews. Only the one matching
     * type is read, and switching tabs clears the others.
     */
    private boolean priceAscending = false, salesAscending = false, reviewsAscending = false;//排序方式，是否按升序排序

    /**
     * Sends the goodsList requests with this activity as the callback that receives onComplete,
     * onError and onException; it is created in initialized.
     */
    private Site site;
    private MyAdapter myAdapter;
    /**
     * Loads the cover images in MyAdapter.onBindViewHolder.
     */
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.hide();
        edit_search.setOnKeyListener(this);

        // One 20px-high spacer layout is added as both header and footer. The header shifts every
        // item position up by one.
        View headView = View.inflate(this, R.layout.aty_head_view_height_20px, null);
        swipeToLoadRecyclerView.addHeaderView(headView);
        swipeToLoadRecyclerView.addFooterView(headView);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The detail screen gets the tapped item's goods_id and water_type fixed at "2".
                // For example, the first goods row reports position 1 and reads goods_list index
                // 0.
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", goods_list.get(position - 1).get("goods_id")); //因为多一个headview item位置多1
                bundle.putString("water_type", "2");
                startActivity(GoodsDetailAty.class, bundle);
            }
        });
        myAdapter = new MyAdapter();
        swipeToLoadRecyclerView.setAdapter(myAdapter);

        // The all-sorts tab starts highlighted, which matches the starting type of 1.
        tv_sort.setTextColor(getResources().getColor(R.color.myblue));
        tv_sort.setSelected(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_specialwater;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.specialwater_title;
    }

    @Override
    protected void initialized() {
        // Created here rather than in onCreate; requests and image loading both depend on these
        // two objects.
        site = new Site();
        imageLoader = new ImageLoader();

        // The "全部商品" row takes position 0 in the category list, and onCategoryItemClick treats
        // that position as "no category".
        View allGoodsHeader = View.inflate(this, R.layout.listitems_specilwater_text, null);
        ((TextView) allGoodsHeader.findViewById(R.id.specialwater_waterstyle)).setText("全部商品");
        listView.addHeaderView(allGoodsHeader);

    }


    @Override
    protected void requestData() {
        // First load: page 1 with no search text, no order and no category.
        showProgressContent();
        site.goodsList(this, "", "", "", "", "", page);

    }

    @Event(value = R.id.lv_list, type = AdapterView.OnItemClickListener.class)
    private void onCategoryItemClick(ListView parent, View view, int position, long id) {
        // Position 0 is the header. For example, position 3 reads cate_list index 2.
        if (position == 0) {
            waterStyle = "";
        } else {
            waterStyle = cate_list.get(position - 1).get("cate_id");
        }
        page = 1;
        // This request carries no sort order whatever the current type is. type and the ascending
        // flags are left unchanged, so a later refresh or load-more sorts by the current tab
        // again.
        site.goodsList(this, waterName, "", "", "", waterStyle, page);
        // The panel is closed here, so flag goes back to true and the next all-sorts tap opens it.
        flag = true;
        lilay_sort.setVisibility(View.GONE);
    }

    @Event({R.id.special_back,
            R.id.special_all_sorts,
            R.id.special_below_sort,
            R.id.special_assess,
            R.id.special_numbers,
            R.id.special_price})
    private void onTabClick(View v) {

        switch (v.getId()) {
            case R.id.special_back:
                finish();
                break;
            case R.id.special_all_sorts:

                // On opening, the panel gets a new CategoryAdapter, which counts and reads the
                // cate_list of the latest reply.
                if (flag) {
                    lilay_sort.setVisibility(View.VISIBLE);
                    tv_sort.setSelected(true);
                    listView.setAdapter(new CategoryAdapter());
                    listView.setDividerHeight(0);
                    lilay_sort_below.getBackground().setAlpha(100); //0~255透明度值
                } else {
                    lilay_sort.setVisibility(View.GONE);
                }
                // flag flips on both branches, so taps on this tab alternate between opening and
                // closing the panel.
                flag = !flag;
                onTabChangeState(tv_sort);

                swipeToLoadRecyclerView.startRefreshing();
                // The all-sorts tab clears every ascending flag, so its query carries no order.
                type = 1;
                priceAscending = false;
                salesAscending = false;
                reviewsAscending = false;
                break;
            case R.id.special_price:
                lilay_sort.setVisibility(View.GONE);
                onTabChangeState(tv_price);

                swipeToLoadRecyclerView.startRefreshing();
                flag = true;
                type = 2;
                // Each tap flips the price order. The first tap after another tab turns false into
                // true and sends "asc", and the next tap sends "desc".
                priceAscending = !priceAscending;
                salesAscending = false;
                reviewsAscending = false;
                break;
            case R.id.special_numbers:
                onTabChangeState(tv_numbers);
                lilay_sort.setVisibility(View.GONE);

                swipeToLoadRecyclerView.startRefreshing();
                flag = true;
                type = 3;
                priceAscending = false;
                // Same toggle as price, applied to the sales order.
                salesAscending = !salesAscending;
                reviewsAscending = false;
                break;
            case R.id.special_assess:
                onTabChangeState(tv_assess);
                lilay_sort.setVisibility(View.GONE);

                swipeToLoadRecyclerView.startRefreshing();
                flag = true;
                type = 4;
                priceAscending = false;
                salesAscending = false;
                // Same toggle as price, applied to the review order.
                reviewsAscending = !reviewsAscending;
                break;
            case R.id.special_below_sort:
                // flag flips here too, so closing the panel from below keeps the open/close
                // alternation in step with the all-sorts tab.
                lilay_sort.setVisibility(View.GONE);
                flag = !flag;
                break;
        }
    }


    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);

        // Every goodsList response replaces cate_list, while goods_list is replaced only on page 1
        // and appended to on later pages, so page must be set before the request it belongs to.
        if (params.getUri().contains("goodsList")) {
            // The reply's data object holds both lists, read by the keys "cate_list" and
            // "goods_list".
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            cate_list = JSONUtils.parseKeyAndValueToMapList(map.get("cate_list"));
            if (page == 1) {
                goods_list = JSONUtils.parseKeyAndValueToMapList(map.get("goods_list"));
            } else {
                goods_list.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("goods_list")));
            }
            // Both indicators stop because the same reply can answer either a refresh or a
            // load-more.
            myAdapter.notifyDataSetChanged();
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // The check runs on the whole list, so an empty later page keeps the earlier items
            // visible.
            if (!ListUtils.isEmpty(goods_list)) {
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
        // A "暂无数据" reply for page 1 empties the list and shows the empty layout. A page past the
        // end steps page back so the next load-more asks for the same page again, and page never goes
        // below 1.
        if ("暂无数据".equals(error.get("message"))) {
            if (page == 1) {
                if (!ListUtils.isEmpty(goods_list)) {
                    // The same list object is cleared, so MyAdapter keeps reading it and now
                    // counts zero rows.
                    goods_list.clear();
                }
                myAdapter.notifyDataSetChanged();
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            if (page > 1) {
                page--;
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // Search and first load show progress views, and this branch removes them.
            removeProgressContent();
            removeProgressDialog();
        } else {
            // Any other error is shown; page and the indicators are set back as above.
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
        // Only the indicators are stopped; unlike in onError, page keeps any increment made by
        // onLoadMore.
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }


    @Override
    public void onRefresh() {
        // The three order arguments after the name are price, sales and reviews, and only the one
        // for type gets "asc" or "desc". For example, type 2 with priceAscending true sends
        // (waterName, "asc", "", "", waterStyle, 1).
        page = 1;
        switch (type) {
            case 1:
                site.goodsList(this, waterName, "", "", "", waterStyle, page);
                break;
            case 2:
                if (priceAscending) {
                    site.goodsList(this, waterName, "asc", "", "", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "desc", "", "", waterStyle, page);
                }

                break;
            case 3:
                if (salesAscending) {
                    site.goodsList(this, waterName, "", "asc", "", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "", "desc", "", waterStyle, page);
                }
                break;
            case 4:
                if (reviewsAscending) {
                    site.goodsList(this, waterName, "", "", "asc", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "", "", "desc", waterStyle, page);
                }
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // page is raised before the request. onError lowers it again when the page comes back empty.
        // The name, category, tab and order are those of the refresh, so every page follows page 1.
        page++;
        // The same mapping as onRefresh, with the raised page number.
        switch (type) {
            case 1:
                site.goodsList(this, waterName, "", "", "", waterStyle, page);
                break;
            case 2:
                if (priceAscending) {
                    site.goodsList(this, waterName, "asc", "", "", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "desc", "", "", waterStyle, page);
                }

                break;
            case 3:
                if (salesAscending) {
                    site.goodsList(this, waterName, "", "asc", "", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "", "desc", "", waterStyle, page);
                }
                break;
            case 4:
                if (reviewsAscending) {
                    site.goodsList(this, waterName, "", "", "asc", waterStyle, page);
                } else {
                    site.goodsList(this, waterName, "", "", "desc", waterStyle, page);
                }
                break;
        }
    }


    /**
     * Holder for a category row; its field is filled by x.view().inject in getView.
     */
    private class CategoryViewHolder {
        @ViewInject(R.id.specialwater_waterstyle)
        private TextView tv_name;
    }

    /**
     * 分类 listView Adapter
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows cate_list. A newer reply is only picked up when the panel is
            // reopened with a new adapter.
            return ListUtils.getSize(cate_list);
        }

        @Override
        public Object getItem(int position) {
            // Rows read cate_list directly, so getItem is not used to fetch data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder viewHolder;
            // A new row is inflated, injected, tagged and scaled once; a recycled row reuses the
            // holder stored in its tag.
            if (null == convertView) {
                viewHolder = new CategoryViewHolder();
                convertView = LayoutInflater.from(SpecialWaterAty.this).inflate(R.layout.listitems_specilwater_text, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }

            // The row for a position reads cate_list at the same index. The ListView's own header
            // offset is handled in onCategoryItemClick.
            viewHolder.tv_name.setText(cate_list.get(position).get("name"));
            return convertView;
        }
    }

    /**
     * 商品展示 Adapter
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SpecialWaterAty.this).inflate(R.layout.listitems_specialwater, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position indexes goods_list directly.
            holder.tv_name.setText(goods_list.get(position).get("goods_name"));
            // The spec text has "L" appended; for example, attr "18.9" shows as "规格：18.9L".
            holder.tv_attr.setText("规格：" + goods_list.get(position).get("attr") + "L");
            holder.tv_number.setText("月销：" + goods_list.get(position).get("volume"));
            holder.tv_price.setText("￥" + goods_list.get(position).get("goods_price"));

            // A missing level shows the blank image and levels 1 to 5 pick star images. Any other
            // number leaves the image the row already had, and non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            int level = 0;
            if (goods_list.get(position).get("level") != null) {
                level = Integer.parseInt(goods_list.get(position).get("level"));
            }
            switch (level) {
                case 0:
                    holder.img.setImageResource(R.drawable.ic_white);
                    break;
                case 1:
                    holder.img.setImageResource(R.drawable.ic_start_1);
                    break;
                case 2:
                    holder.img.setImageResource(R.drawable.ic_start_2);
                    break;
                case 3:
                    holder.img.setImageResource(R.drawable.ic_start_3);
                    break;
                case 4:
                    holder.img.setImageResource(R.drawable.ic_start_4);
                    break;
                case 5:
                    holder.img.setImageResource(R.drawable.ic_start_5);
                    break;

            }
            // Cover image URL from the "cover" key.
            imageLoader.disPlay(holder.imageView, goods_list.get(position).get("cover"));
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(goods_list);
        }

        /**
         * Holder for a goods row; it injects its views and scales the row once, on creation.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.special_imageview)
            private ImageView imageView;
            @ViewInject(R.id.special_gname)
            private TextView tv_name;
            @ViewInject(R.id.special_attr)
            private TextView tv_attr;
            @ViewInject(R.id.special_number)
            private TextView tv_number;
            @ViewInject(R.id.special_image_starts)
            private ImageView img;
            @ViewInject(R.id.special_price)
            private TextView tv_price;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }


    /**
     * The given tab turns blue and the other three turn black, matched by view id. A sort tab is
     * marked selected only when it is the given tab and its ascending flag is already true, and
     * the flags are read as they stand at the time of the call.
     */
    private void onTabChangeState(TextView v) {
        tv_sort.setTextColor(v.getId() == tv_sort.getId() ? getResources().getColor(R.color.myblue) : getResources().getColor(R.color.myblack));
        tv_price.setTextColor(v.getId() == tv_price.getId() ? getResources().getColor(R.color.myblue) : getResources().getColor(R.color.myblack));
        tv_numbers.setTextColor(v.getId() == tv_numbers.getId() ? getResources().getColor(R.color.myblue) : getResources().getColor(R.color.myblack));
        tv_assess.setTextColor(v.getId() == tv_assess.getId() ? getResources().getColor(R.color.myblue) : getResources().getColor(R.color.myblack));

        tv_sort.setSelected(v.getId() == tv_sort.getId());
        if (priceAscending) {
            tv_price.setSelected(v.getId() == tv_price.getId());
        } else {
            tv_price.setSelected(false);
        }
        if (salesAscending) {
            tv_numbers.setSelected(v.getId() == tv_numbers.getId());
        } else {
            tv_numbers.setSelected(false);
        }
        if (reviewsAscending) {
            tv_assess.setSelected(v.getId() == tv_assess.getId());
        } else {
            tv_assess.setSelected(false);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Enter starts a search, so one press sends one request. Returning
        // false leaves the key event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            onTabChangeState(tv_sort);
            // The search asks for reviews ascending, so type and reviewsAscending are set to match, and a
            // later refresh or load-more asks in the same order.
            type = 4;
            priceAscending = false;
            salesAscending = false;
            reviewsAscending = true;
            showProgressDialog();
            // The typed text is kept in waterName and waterStyle is cleared, so a later refresh or
            // load-more is sent with the search text and without a category.
            waterName = edit_search.getText().toString();
            page = 1;
            waterStyle = "";
            site.goodsList(this, waterName, "", "", "asc", waterStyle, page);
        }
        return false;
    }
}
