/*
 * Shows tracking details for an order: the carrier and tracking number come from intent extras,
 * and the event list comes from an Order.logistical request for the order id. onComplete parses
 * the response's "data" field into one map per event, with "time" and "context", and attaches a
 * new adapter to the LinearListView. The adapter draws each event as a step in a vertical
 * timeline.
 */
package com.milatec.drink5.consumer.ui.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TransportionInforAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("物流信息");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_transportinfor;
    }

    @Override
    protected void initialized() {
        // order is created here because requestData uses it to send the request.
        order = new Order();
        // The extras fill the header text; without them order_id stays null and the fields keep
        // their layout text.
        if (getIntent().getExtras() != null) {
            logistical_sn = getIntent().getStringExtra("logistical_sn");
            logistical = getIntent().getStringExtra("logistical");
            order_id = getIntent().getStringExtra("order_id");
            tv_company.setText("物流公司：" + logistical);
            tv_numbers.setText("物流编号：" + logistical_sn);
        }
    }

    @Override
    protected void requestData() {
        showProgressContent();
        order.logistical(this, order_id);
    }
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // The result is parsed twice: first into a top-level map, then its "data" value into a
        // list of event maps.
        mapList = JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseDataToMap(result).get("data"));
        // A new adapter is built for each response and reads the freshly assigned mapList.
        MyAdapter myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
    }

    private String logistical_sn;
    private String logistical;
    private String order_id;
    @ViewInject(R.id.transport_company)
    private TextView tv_company;
    @ViewInject(R.id.transport_numbers)
    private TextView tv_numbers;
    @ViewInject(R.id.lv_list)
    private LinearListView listView;
    private Order order;
    private ArrayList<Map<String, String>> mapList;

    /**
     * Adapts mapList to timeline rows, reusing each row's ViewHolder through the view tag.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(mapList);
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TransportionInforAty.this).inflate(R.layout.listitems_arrive_address, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                // Only newly inflated rows are scaled by AutoUtils; reused rows were scaled when
                // they were created.
                AutoUtils.auto(convertView);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // The first entry gets the highlighted dot and no upper connector. The last entry
            // drops its lower and middle connectors; a single entry is both.
            if (position == 0) {
                viewHolder.flag_top.setVisibility(View.GONE);
                viewHolder.img_dot.setImageResource(R.drawable.ic_dot_pressed);
                if (mapList.size() == 1) {
                    viewHolder.flag_down.setVisibility(View.GONE);
                    viewHolder.flag_middle.setVisibility(View.GONE);
                }
            } else if (position == mapList.size() - 1) {
                viewHolder.flag_down.setVisibility(View.GONE);
                viewHolder.flag_middle.setVisibility(View.GONE);
            } else {
                viewHolder.flag_middle.setVisibility(View.VISIBLE);
            }

            // Each row shows the event's "time" value and its "context" text as the location
            // detail.
            viewHolder.tv_time.setText(mapList.get(position).get("time"));
            viewHolder.tv_address.setText(mapList.get(position).get("context"));

            return convertView;
        }

        /**
         * xUtils fills these fields from the inflated row before the holder is stored as its tag.
         */
        private class ViewHolder {
            @ViewInject(R.id.transport_flag_top)
            private View flag_top;
            @ViewInject(R.id.transport_flag_middle)
            private View flag_middle;
            @ViewInject(R.id.transport_flag_down)
            private View flag_down;
            @ViewInject(R.id.transport_image_dot)
            private ImageView img_dot;
            @ViewInject(R.id.transport_time)
            private TextView tv_time;
            @ViewInject(R.id.transport_address_detail)
            private TextView tv_address;
        }
    }
}
