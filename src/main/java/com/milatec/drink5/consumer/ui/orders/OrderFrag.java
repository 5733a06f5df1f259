/*
 * Shows the signed-in user's orders as a paged list that refreshes and loads more, built from
 * Order.myOrder requests keyed by the user's "m_id" and the page counter. Every response comes
 * back to onComplete, onError or onException, which share maplist and page with the adapter: page
 * 1 replaces the list, later pages append, and a failure steps page back. Pull-to-refresh, a tap
 * on the empty placeholder, a resume after the first one and a confirmed receipt all restart from
 * page 1. Each row shows one goods entry parsed from its goods_list JSON, plus an action button
 * chosen by order status.
 */
package com.milatec.drink5.consumer.ui.orders;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.swipetoloadlayout.OnLoadMoreListener;
import cn.zero.android.common.view.swipetoloadlayout.OnRefreshListener;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;
import cn.zero.android.common.view.swipetoloadlayout.view.listener.OnItemClickListener;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderFrag extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Created in onActivityCreated and again in onComplete if it is still null; it reads rows
     * straight from maplist.
     */
    private MyAdapter myAdapter;
    private ImageLoader imageLoader;
    /**
     * One map of string values per order row, in server order; the goods_list value is itself a
     * JSON string that is parsed again each time a row is bound or clicked.
     */
    private ArrayList<Map<String, String>> maplist;
    /**
     * Page number of the latest list request, starting at 1; onLoadMore raises it before
     * requesting and the failure handlers lower it again, never below 1.
     */
    private int page = 1;
    private Order order;
    /**
     * Stays false until the first onResume has run, so that first resume sends no reload and every
     * later resume does.
     */
    private boolean requestData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Tapping the empty placeholder retries from page 1 and shows a progress dialog while it
        // waits.
        relay_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                page = 1;
                order.myOrder(OrderFrag.this, application.getUserInfo().get("m_id"), page);
            }
        });


        swipeToLoadRecyclerView.setOnRefreshListener(this);
        swipeToLoadRecyclerView.setOnLoadMoreListener(this);
        swipeToLoadRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        // The clicked position indexes maplist directly, so the row list and the adapter must stay
        // in step.
        swipeToLoadRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", maplist.get(position).get("order_id"));
                // water_type comes from the same parsed goods_list map that the row displays, not
                // from the top-level order fields.
                bundle.putString("water_type", JSONUtils.parseKeyAndValueToMap(maplist.get(position).get("goods_list")).get("water_type"));
                startActivity(OrderDeatilAty.class, bundle);
            }
        });


        // The adapter is attached before any data arrives; its item count comes from
        // ListUtils.getSize(maplist).
        myAdapter = new MyAdapter();
        swipeToLoadRecyclerView.setAdapter(myAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_order;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.order_title;
    }

    @Override
    protected void initialized() {
        // Every request method below calls order, so this object must exist before requestData,
        // onResume or any click handler runs.
        order = new Order();
        imageLoader = new ImageLoader();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // page is 1 here on the first load, so this fetches the first page.
        order.myOrder(this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from the review or QR screen, reload the list from page 1
        // so status and buttons reflect changes made there without appending a page twice.
        if (requestData)
            order.myOrder(this, application.getUserInfo().get("m_id"), page = 1);
        requestData = true;
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Responses are told apart only by text in the request URI: "myOrder" for list pages and
        // "confirmOrder" for receipt confirmation.
        if (params.getUri().contains("myOrder")) {
            if (page == 1) {
                // Page 1 replaces the whole list, so a refresh drops every row loaded earlier.
                maplist = JSONUtils.parseDataToMapList(result);
                if (myAdapter == null) {
                    myAdapter = new MyAdapter();
                    swipeToLoadRecyclerView.setAdapter(myAdapter);
                } else
                    myAdapter.notifyDataSetChanged();
            } else {
                // Later pages append, e.g. ten rows on page 2 after ten on page 1 give twenty
                // rows; this needs maplist from an earlier page-1 response.
                maplist.addAll(JSONUtils.parseDataToMapList(result));
                myAdapter.notifyDataSetChanged();
            }
            // Both indicators are stopped because this response may have come from either a
            // refresh or a load-more.
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // A non-empty list hides the placeholder; an empty list leaves visibility as it was,
            // and the empty state is shown from onError instead.
            if (!ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.GONE);
                swipeToLoadRecyclerView.setVisibility(View.VISIBLE);
            }
        }


        // After a receipt is confirmed, the list reloads from page 1 so the row's status and
        // button reflect the change.
        if (params.getUri().contains("confirmOrder")) {
            page = 1;
            order.myOrder(OrderFrag.this, application.getUserInfo().get("m_id"), page);
        }
    }

    @Override
    public void onError(Map<String, String> error) {

        // This fixed message marks an empty result rather than a failure, so it is handled quietly
        // without calling super.onError.
        if ("暂无数据".equals(error.get("message"))) {
            // e.g. a load-more for page 3 that returns nothing sets page back to 2, so the next
            // load-more asks for page 3 again; page 1 stays 1.
            page = page > 1 ? page - 1 : page;

            // The placeholder appears only when nothing is loaded at all; an empty later page
            // keeps the rows already shown.
            if (ListUtils.isEmpty(maplist)) {
                relay_empty.setVisibility(View.VISIBLE);
                swipeToLoadRecyclerView.setVisibility(View.GONE);
            }
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
            // Both the content progress from requestData and the dialog from the placeholder or
            // confirm actions are cleared, since either may be pending.
            removeProgressContent();
            removeProgressDialog();
        } else {
            // Any other error is shown; the spinners stop and a failed load-more page is asked again.
            super.onError(error);
            page = page > 1 ? page - 1 : page;
            swipeToLoadRecyclerView.stopRefreshing();
            swipeToLoadRecyclerView.stopLoadingMore();
        }

    }

    @Override
    public void onException(Throwable ex) {
        super.onException(ex);
        // Both indicators are stopped because the failed request could have been either a refresh
        // or a load-more; a failed load-more page is asked again next time.
        page = page > 1 ? page - 1 : page;
        swipeToLoadRecyclerView.stopRefreshing();
        swipeToLoadRecyclerView.stopLoadingMore();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over at page 1, and onComplete then replaces maplist.
        page = 1;
        order.myOrder(OrderFrag.this, application.getUserInfo().get("m_id"), page);
    }

    @Override
    public void onLoadMore() {
        // The counter moves forward before the request; onError and onException move it back if
        // the page fails.
        page += 1;
        order.myOrder(OrderFrag.this, application.getUserInfo().get("m_id"), page);
    }

    @ViewInject(R.id.srv_list)
    private SwipeToLoadRecyclerView swipeToLoadRecyclerView;
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;

    /**
     * Binds maplist rows into order cards: order fields come from the row map, goods fields come
     * from the parsed goods_list, and the button and icons follow status and order_type.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitems_flag_order, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.tv_sname.setText(maplist.get(position).get("site_name"));
            holder.tv_time.setText(maplist.get(position).get("shipping_time"));
            // The reward views are shown only for a non-empty reward that is not "0.00", e.g.
            // "1.50" shows them and "0.00" hides them.
            if (!StringUtils.isEmpty(maplist.get(position).get("reward")) && !maplist.get(position).get("reward").equals("0.00")) {
                holder.tv_tips.setVisibility(View.VISIBLE);
                holder.tv_tip.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tips.setVisibility(View.GONE);
                holder.tv_tip.setVisibility(View.GONE);
            }
            // The reward text is set even when its views are hidden.
            holder.tv_tip.setText("￥" + maplist.get(position).get("reward"));
            holder.tv_state.setText(maplist.get(position).get("order_status"));
            holder.tv_account.setText("￥" + maplist.get(position).get("pay_fee"));
            // 商品信息在goods_list中，需要解析

            final Map<String, String> map = JSONUtils.parseKeyAndValueToMap(maplist.get(position).get("goods_list"));
            // When goods_list parses to an empty map, binding returns here, before the goods,
            // button and icon views are set.
            if (MapUtils.isEmpty(map))
                return;
            holder.tv_gname.setText(map.get("goods_name"));
            // The attribute gets a label and an "L" suffix, e.g. attr "18.9" displays as the label
            // followed by "18.9L".
            holder.tv_attr.setText("规格：" + map.get("attr") + "L");
            holder.tv_number.setText("X" + map.get("buy_num"));
            holder.tv_price.setText("￥" + map.get("goods_price"));
            imageLoader.disPlay(holder.imageView, map.get("cover"));

            // The button depends on status: "1" with is_comment "0" opens the review screen, "1"
            // with is_comment "1" opens the QR screen, "8" confirms receipt, and any other status
            // hides it.
            if (TextUtils.equals(maplist.get(position).get("status"), "1")) {
                if (TextUtils.equals(maplist.get(position).get("is_comment"), "0")) {
                    holder.tv_btn.setText("去评价");
                    holder.tv_btn.setVisibility(View.VISIBLE);
                    holder.tv_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The review screen receives the texts already shown in the holder, so
                            // it gets formatted values such as "X2" and the currency-prefixed
                            // price rather than raw fields.
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", maplist.get(position).get("order_id"));
                            bundle.putString("sname", holder.tv_sname.getText().toString());
                            bundle.putString("gname", holder.tv_gname.getText().toString());
                            bundle.putString("gattr", holder.tv_attr.getText().toString());
                            bundle.putString("gprice", holder.tv_price.getText().toString());
                            bundle.putString("gnumber", holder.tv_number.getText().toString());
                            bundle.putString("cover", map.get("cover"));
                            bundle.putString("pname", maplist.get(position).get("consignee"));
                            startActivity(AssessAty.class, bundle);
                        }
                    });
                } else if (TextUtils.equals(maplist.get(position).get("is_comment"), "1")) {
                    holder.tv_btn.setText("生成二维码");
                    holder.tv_btn.setVisibility(View.VISIBLE);
                    holder.tv_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", maplist.get(position).get("order_id"));
                            // Only the order id is passed; SecondCodeAty appends the user id
                            // itself.
                            startActivity(SecondCodeAty.class, bundle);
                        }
                    });
                }
            } else if (TextUtils.equals(maplist.get(position).get("status"), "8")) {
                holder.tv_btn.setText("确认收货");
                holder.tv_btn.setVisibility(View.VISIBLE);
                holder.tv_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        // The confirmOrder response is handled in onComplete, which reloads the
                        // list from page 1.
                        order.confirmOrder(OrderFrag.this, maplist.get(position).get("order_id"));
                    }
                });
            } else {
                holder.tv_btn.setVisibility(View.GONE);
            }

            // Order types 1 and 3 use the location icon for statuses 1, 3, 4, 6, 7 and 8. Type 4
            // uses the cart icon for statuses 1, 3 and 8. Other types show no icon.
            holder.img_location.setVisibility(View.GONE);
            if (TextUtils.equals(maplist.get(position).get("order_type"), "1") || TextUtils.equals(maplist.get(position).get("order_type"), "3")) {
                if (TextUtils.equals(maplist.get(position).get("status"), "1") || TextUtils.equals(maplist.get(position).get("status"), "3") || TextUtils.equals(maplist.get(position).get("status"), "4") || TextUtils.equals(maplist.get(position).get("status"), "6") || TextUtils.equals(maplist.get(position).get("status"), "7") || TextUtils.equals(maplist.get(position).get("status"), "8")) {
                    holder.img_location.setVisibility(View.VISIBLE);
                    holder.img_location.setImageResource(R.drawable.ic_location_pressed_2);
                } else {
                    holder.img_location.setVisibility(View.GONE);
                }
            }
            if (TextUtils.equals(maplist.get(position).get("order_type"), "4")) {
                if (TextUtils.equals(maplist.get(position).get("status"), "1") || TextUtils.equals(maplist.get(position).get("status"), "3") || TextUtils.equals(maplist.get(position).get("status"), "8")) {
                    holder.img_location.setVisibility(View.VISIBLE);
                    holder.img_location.setImageResource(R.drawable.ic_cart_normal);
                } else {
                    holder.img_location.setVisibility(View.GONE);
                }
            }
            // The htTv label is shown only for order type 3.
            if (TextUtils.equals(maplist.get(position).get("order_type"), "3")) {
                holder.htTv.setVisibility(View.VISIBLE);
            } else {
                holder.htTv.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(maplist);
        }

        /**
         * Fields are filled by xUtils injection from the item view; each comment names the shown
         * value.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // 站点名称
            @ViewInject(R.id.order_station_name)
            private TextView tv_sname;
            // 到达时间
            @ViewInject(R.id.order_station_time)
            private TextView tv_time;
            @ViewInject(R.id.order_station_tipfather)
            private TextView tv_tips;
            @ViewInject(R.id.order_station_tip)
            private TextView tv_tip;
            // 订单状态
            @ViewInject(R.id.order_station_state)
            private TextView tv_state;
            // 商品图片
            @ViewInject(R.id.order_goods_image)
            private ImageView imageView;
            // 图片定位
            @ViewInject(R.id.order_goods_location)
            private ImageView img_location;
            // 商品名称
            @ViewInject(R.id.order_goods_name)
            private TextView tv_gname;
            // 商品属性
            @ViewInject(R.id.order_goods_attr)
            private TextView tv_attr;
            // 商品数量
            @ViewInject(R.id.order_goods_number)
            private TextView tv_number;
            // 商品原价
            @ViewInject(R.id.order_goods_price)
            private TextView tv_price;
            // 状态按钮
            @ViewInject(R.id.order_goods_btn)
            private CheckBox tv_btn;
            // 实付款
            @ViewInject(R.id.order_goods_account_money)
            private TextView tv_account;

            @ViewInject(R.id.ht_tv)
            private TextView htTv;

            public ViewHolder(View itemView) {
                super(itemView);
                // Injection has to run before any field is read in onBindViewHolder;
                // AutoUtils.autoSize then scales the item's sizes to the screen.
                x.view().inject(this, itemView);
                AutoUtils.autoSize(itemView);
            }
        }
    }

}
