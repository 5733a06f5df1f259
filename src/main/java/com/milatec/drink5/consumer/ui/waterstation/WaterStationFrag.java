/*
 * Shows the user's bound water stations as a paged list that can be refreshed and loaded further,
 * each row with its own short list of goods. Every load goes through site.mySite with the user's
 * m_id, the current longitude and latitude, and the page field. onComplete matches the request
 * URI: a mySite reply replaces or extends maplist and the parallel expanded flags, while
 * removeBind and setDefault replies reload page 1. onError and onException stop the refresh and
 * load-more indicators, and onError can show the empty view. The row adapter uses expanded,
 * expandedPosition and isExpanded so that at most one row shows its full goods list.
 */
package com.milatec.drink5.consumer.ui.waterstation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.drink5.consumer.ui.details.SpecialWaterStationDetailAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Listens to its own SwipeToLoadRecyclerView: a pull-to-refresh calls onRefresh and reaching the
 * end calls onLoadMore.
 */
public class WaterStationFrag extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;
    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    private MyAdapter myAdapter;
    /**
     * Each map is one station row, read through keys such as site_id, water, goods_list, address,
     * distance, is_default and cover.
     */
    private ArrayList<Map<String, String>> maplist;//商家列表
    private ArrayList<Map<String, String>> goods_list;
    private ImageLoader imageLoader;
    private Site site;
    private Member member;
    private AlertDialog mAlertDialog;
    /**
     * One-based page sent to mySite. Refresh, retry, remove and set-default reset it to 1,
     * load-more raises it, and onError lowers it again when page is above 1.
     */
    private int page = 1;
    private boolean isExpanded = false;
    /**
     * One flag per row of maplist, kept the same length by onComplete, so expanded.get(position)
     * in the adapter matches the row being bound.
     */
    private List<Boolean> expanded = new ArrayList<Boolean>();
    /**
     * Index of the row last recorded as expanded. onBindViewHolder sets it while binding an
     * expanded row, and the more-button handler collapses that row before opening another.
     */
    private int expandedPosition = 0;
    /**
     * False until the first onResume, so that resume does not fire a reload of its own.
     */
    private boolean requestData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View footView = View.inflate(getContext(), R.layout.aty_foot_view_text, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(params);
        TextView tv_add = (TextView) footView.findViewById(R.id.water_btn);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddWaterStationAty.class, null);
            }
        });
        swipeToLoadRecyclerView.addFooterView(footView);
        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A position equal to the station count lies past the last station row, where the
                // footer added above sits, so a tap there opens no detail screen.
                if (maplist.size() != position) {
                    Bundle bundle = new Bundle();
                    bundle.putString("site_id", maplist.get(position).get("site_id"));
                    // Stations whose water value is "2" open the special detail screen and also
                    // receive that value as water_type; all others open the normal detail screen
                    // with only site_id.
                    if ("2".equals(maplist.get(position).get("water"))) {
                        bundle.putString("water_type", maplist.get(position).get("water"));
                        startActivity(SpecialWaterStationDetailAty.class, bundle);
                    } else {
                        startActivity(WaterStationDetailAty.class, bundle);
                    }
                }
            }
        });
        swipeToLoadRecyclerView.setOnKeyListener(new AddWaterStationAty());
        myAdapter = new MyAdapter();
        swipeToLoadRecyclerView.setAdapter(myAdapter);
        // Tapping the empty view retries page 1 with a progress dialog.
        relay_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("***", "2");
                showProgressDialog();
                page = 1;
                site.mySite(WaterStationFrag.this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_water;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.water_relay_title;
    }

    @Override
    protected void initialized() {
        site = new Site();
        member = new Member();
        imageLoader = new ImageLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 from the second resume onward, so the list picks up changes made while
        // another screen was in front.
        if (requestData) {
            page = 1;
            site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
        }
        requestData = true;
    }

    @Override
    protected void requestData() {
        Log.e("***", "3");
        showProgressDialog();
        site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
    }

    /**
     * xUtils routes clicks on both ids to this method, and the switch picks the screen to open.
     */
    @Event({R.id.water_special_water, R.id.water_sbtn})
    private void onTabclick(View v) {
        switch (v.getId()) {
            case R.id.water_special_water:
                startActivity(SpecialWaterAty.class, null);
                break;
            case R.id.water_sbtn:
                startActivity(AddWaterStationAty.class, null);
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Each URI check is a separate if, not an else-if. A remove or set-default reply reloads
        // page 1, and that reload's own reply comes back through the mySite branch.
        if (params.getUri().contains("mySite")) {
            // Page 1 replaces the whole list and rebuilds the flags. Later pages append, adding
            // one false flag per new row so expanded stays as long as maplist.
            if (page == 1) {
                maplist = JSONUtils.parseDataToMapList(result);
                expanded.clear();
                // No row is expanded in a new first page.
                expandedPosition = 0;
                isExpanded = false;
                for (int i = 0; i < maplist.size(); i++)
                    expanded.add(false);
            } else {
                List<Map<String, String>> list = JSONUtils.parseDataToMapList(result);
                maplist.addAll(list);
                for (int i = 0; i < ListUtils.getSize(list); i++)
                    this.expanded.add(false);
            }
            myAdapter.notifyDataSetChanged();
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();

            // Only the non-empty case is handled here. The empty view is shown from onError, when
            // the server answers with its no-data message.
            if (!ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }
        if (params.getUri().contains("removeBind")) {
            // When the last station is removed, the local list is cleared first. If the reload
            // then returns the no-data reply, onError shows the empty view without replacing
            // maplist, so the removed row does not linger in the adapter.
            if (ListUtils.getSize(maplist) == 1) {
                maplist.clear();
                myAdapter.notifyDataSetChanged();
            }
            Log.e("***", "4");
            showProgressDialog();
            page = 1;
            site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
        }
        if (params.getUri().contains("setDefault")) {
            Log.e("***", "5");
            showProgressDialog();
            page = 1;
            site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
        }

        removeProgressDialog();
        removeProgressContent();
        super.onComplete(params, result);
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1; onComplete then replaces maplist rather than
        // appending.
        page = 1;
        site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. If that page turns out empty or fails, onError
        // lowers it again.
        page++;
        site.mySite(this, application.getUserInfo().get("m_id"), "" + MyBaiduLocation.getInstance().longitude, "" + MyBaiduLocation.getInstance().latitude, page);

    }

    @Override
    public void onError(Map<String, String> error) {
        // The no-data reply may show the empty view. Other messages are shown, and page and the
        // refresh and load-more indicators are set back as for no data.
        if ("暂无数据".equals(error.get("message"))) {
            if (page == 1) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            // Stepping back means the next load-more asks for the same page again instead of
            // skipping one. For example, if page 3 is empty, page returns to 2 and the next load-more
            // requests 3 again.
            if (page > 1)
                page--;
            // This check also covers later pages. The empty view appears whenever nothing has been
            // loaded at all, not only when page 1 came back empty.
            if (ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            removeProgressContent();
            removeProgressDialog();
        } else {
            super.onError(error);
            if (page > 1)
                page--;
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }
    }

    @Override
    public void onException(Throwable ex) {
        // Unlike onError, this does not step page back, so after a failed load-more the next one
        // asks for the page after it.
        super.onException(ex);
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    /**
     * Binds one row per entry of maplist. Each row has station details, a nested LinearListView of
     * goods, a more button that expands the goods, a delete button and a default checkbox.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitems_water_station, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // goods_list holds a JSON string inside the row map and is parsed again on every bind.
            // If it is empty, the nested list gets that empty result and the more button's arrow
            // is left unchanged.
            goods_list = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
            if (!ListUtils.isEmpty(goods_list)) {
                // A collapsed row shows only the first goods, or the first two when there are
                // more. For example, five goods show two and one shows one. The down arrow marks
                // that more can be opened.
                if (!expanded.get(position)) {
                    ArrayList<Map<String, String>> allGoods = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
                    goods_list = new ArrayList<>();
                    if (ListUtils.getSize(allGoods) == 1) {
                        goods_list.add(0, allGoods.get(0));
                    } else {
                        goods_list.add(0, allGoods.get(0));
                        goods_list.add(1, allGoods.get(1));
                    }
                    holder.tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flag_under, 0);
                } else {
                    // Binding an expanded row records its index, so the next tap on any more
                    // button knows which row to collapse first.
                    expandedPosition = position;
                    goods_list = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
                    holder.tv_more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.flag_up, 0);
                }
            }
            holder.lv_goods.setAdapter(new GoodsAdapter(goods_list));
            holder.lv_goods.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView linearListView, View view, int i, long l) {
                    Bundle bundle = new Bundle();
                    // The tapped index is looked up in a freshly parsed full list. The collapsed
                    // list holds the first items in the same order, so index i names the same
                    // goods in both cases.
                    bundle.putString("goods_id", JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list")).get(i).get("goods_id"));
                    bundle.putString("water_type", JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list")).get(i).get("water_type"));
                    startActivity(GoodsDetailAty.class, bundle);
                }
            });
            holder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row recorded as expanded is collapsed before this one opens, so only one
                    // row stays open at a time. A second tap on the same row toggles it through
                    // isExpanded, which is true while the row last tapped is expanded.
                    expanded.set(expandedPosition, false);
                    expanded.set(position, true);
                    // Trace from the start, with expandedPosition 0 and isExpanded false. A tap on
                    // row 3 opens it and sets isExpanded to true, and rebinding sets
                    // expandedPosition to 3. A second tap on row 3 hits this branch, clears its
                    // flag and flips isExpanded to false.
                    if (position == expandedPosition) {
                        if (!isExpanded) {
                            expanded.set(position, true);
                        } else {
                            expanded.set(expandedPosition, false);
                        }
                        isExpanded = !isExpanded;
                    } else {
                        isExpanded = true;
                    }
                    notifyDataSetChanged();
                }
            });
            holder.tv_address.setText(maplist.get(position).get("address"));
            holder.tv_brand.setText(maplist.get(position).get("brand"));
            // The server distance is shown as-is with "km" appended, for example "1.2" becomes
            // "1.2km".
            holder.tv_distance.setText(maplist.get(position).get("distance") + "km");
            holder.tv_name.setText(maplist.get(position).get("site_name"));
            // An ensure value of "1" puts a badge icon after the name. The else branch clears the
            // icon, because holders are reused and could still carry one from another row.
            if (TextUtils.equals("1", maplist.get(position).get("ensure"))) {
                holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bao, 0);
            } else {
                holder.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("***", "1");
                    showProgressDialog();
                    // Unbinds this station from the user. The removeBind reply in onComplete then
                    // reloads page 1.
                    member.removeBind(WaterStationFrag.this, maplist.get(position).get("site_id"), application.getUserInfo().get("m_id"));
                }
            });
            imageLoader.disPlay(holder.imageView, maplist.get(position).get("cover"));
            // The checkbox and the default marker come from is_default on each bind. The server
            // value decides the state, not the user's tap.
            if ("1".equals(maplist.get(position).get("is_default"))) {
                holder.cb.setChecked(true);
                holder.img_default.setVisibility(View.VISIBLE);
            } else {
                holder.cb.setChecked(false);
                holder.img_default.setVisibility(View.GONE);
            }
            // A tap toggles the checkbox at once, but only opens the confirmation dialog. Every
            // rebind resets the checkbox from is_default.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stationDefault(maplist.get(position).get("site_id"));
                }
            });
        }

        /**
         * Confirming calls setDefault, whose reply reloads page 1. Cancelling, or any dismiss,
         * rebinds the list so a checkbox toggled by the tap returns to its server state.
         */
        private void stationDefault(final String site_id) {
            View view = View.inflate(getContext(), R.layout.dialog_y_n, null);
            TextView tv_y = (TextView) view.findViewById(R.id.dialog_tvy);
            TextView tv_n = (TextView) view.findViewById(R.id.dialog_tvn);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            mAlertDialog = builder.create();
            mAlertDialog.show();
            // The custom view is placed in the dialog's window after show(), replacing the
            // dialog's own content. The width is then scaled through AutoUtils.
            mAlertDialog.getWindow().setContentView(view);
            mAlertDialog.getWindow().setLayout(AutoUtils.getPercentWidthSize(600), LinearLayout.LayoutParams.WRAP_CONTENT);
            tv_y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    member.setDefault(WaterStationFrag.this, application.getUserInfo().get("m_id"), site_id);
                    mAlertDialog.dismiss();
                }
            });
            tv_n.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myAdapter.notifyDataSetChanged();
                    mAlertDialog.dismiss();
                }
            });
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    myAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(maplist);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.lv_list)
            private LinearListView lv_goods;

            @ViewInject(R.id.index_image)
            private ImageView imageView;

            @ViewInject(R.id.station_default)
            private ImageView img_default;

            @ViewInject(R.id.station_name)
            private TextView tv_name;

            @ViewInject(R.id.station_more)
            private TextView tv_more;

            @ViewInject(R.id.station_delete)
            private TextView tv_delete;

            @ViewInject(R.id.station_distance)
            private TextView tv_distance;

            @ViewInject(R.id.station_address)
            private TextView tv_address;

            @ViewInject(R.id.station_brand)
            private TextView tv_brand;

            @ViewInject(R.id.station_cb)
            private CheckBox cb;

            public ViewHolder(View itemView) {
                super(itemView);
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }

    /**
     * Backs the nested goods list of one station row. It reads only the list passed in, whether
     * collapsed to one or two items or the full list.
     */
    private class GoodsAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> goods_list;

        public GoodsAdapter(ArrayList<Map<String, String>> goods_list) {
            this.goods_list = goods_list;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(goods_list);
        }

        @Override
        public Object getItem(int position) {
            return goods_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsViewHolder viewHolder;
            // A new view gets its holder injected and stored as the tag. A recycled view reuses
            // the holder from its tag, so injection and scaling run once per view.
            if (convertView == null) {
                viewHolder = new GoodsViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitems_water_station_list, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (GoodsViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(goods_list.get(position).get("goods_name"));
            viewHolder.tv_price.setText("￥" + goods_list.get(position).get("goods_price"));
            // The attr value is wrapped with a litre suffix, for example "18.9" becomes "(18.9L)".
            viewHolder.tv_attr.setText("(" + goods_list.get(position).get("attr") + "L)");
            // is_promotion is parsed as an integer, and only the value 1 shows the promotion
            // label.
            if (Integer.parseInt(goods_list.get(position).get("is_promotion")) == 1)
                viewHolder.tv_promo.setVisibility(View.VISIBLE);
            else
                viewHolder.tv_promo.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Holds the four text views of one goods item, filled by xUtils injection in
     * GoodsAdapter.getView.
     */
    private class GoodsViewHolder {
        @ViewInject(R.id.station_names)
        private TextView tv_name;

        @ViewInject(R.id.station_attr)
        private TextView tv_attr;

        @ViewInject(R.id.station_price)
        private TextView tv_price;
        @ViewInject(R.id.station_promo)
        private TextView tv_promo;
    }
}
