/*
 * Purchase screen for water tickets: it sets the title, fills the list from a fixed-size adapter,
 * and sends the buy button to the payment-method screen. The rows are inflated and scaled but
 * bound to no data.
 */
package com.milatec.drink5.consumer.ui.downorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购买水票
 */
public class BuyWaterTicketsAty extends BaseAty {
    @ViewInject(R.id.lv_list)
    private LinearListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("购买水票");

        // LinearListView builds its rows from this adapter, so the row count comes only from
        // getCount below.
        listView.setAdapter(new MyAdapter());

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_buy_water_ticktes;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Event({R.id.buy_water_ticket_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.buy_water_ticket_btn:
                // No extras are passed, so PayStyleAty gets no order id, serial number or price
                // from this screen.
                startActivity(PayStyleAty.class, null);
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed at five, independent of any data.
            return 5;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                ViewHolder vh = new ViewHolder();
                // A row is inflated only when no recycled view is offered; inflating against the
                // parent without attaching gives it layout params without adding it twice.
                view = LayoutInflater.from(BuyWaterTicketsAty.this).inflate(R.layout.listitems_buywater_tickets, viewGroup, false);
                x.view().inject(vh, view);
                view.setTag(vh);
                // Only newly inflated rows are scaled; recycled rows were scaled when they were
                // created.
                AutoUtils.auto(view);
            } else {
                ViewHolder vh = (ViewHolder) view.getTag();
            }
            return view;
        }

    }

    private class ViewHolder {

    }

}
