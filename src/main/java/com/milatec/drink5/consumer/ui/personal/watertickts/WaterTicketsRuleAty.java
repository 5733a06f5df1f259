/*
 * Shows the water-ticket usage rules as a plain list. requestData asks Rules.ticketRules for them
 * behind a progress view, and onComplete parses the response into mapList and attaches a new
 * adapter. The adapter shows each entry's "title" and "content" fields.
 */
package com.milatec.drink5.consumer.ui.personal.watertickts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Rules;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 水票使用说明
 */
public class WaterTicketsRuleAty extends BaseAty {

    @ViewInject(R.id.lv_list)
    private ListView lv_list;

    private Rules rules;
    private ArrayList<Map<String, String>> mapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("水票使用说明");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_jingcode_rule;
    }

    @Override
    protected void initialized() {
        rules = new Rules();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        rules.ticketRules(this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // A fresh adapter is set on each response instead of notifying an existing one, so the
        // list always reflects the latest mapList.
        mapList = JSONUtils.parseDataToMapList(result);
        lv_list.setAdapter(new MyAdapter());
    }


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
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout, injects its views into a holder and keeps the holder
            // as the view's tag; a recycled row reuses that holder and skips inflation.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WaterTicketsRuleAty.this).inflate(R.layout.listitems_godlebill_regular, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_title.setText(mapList.get(position).get("title"));
            viewHolder.tv_detail.setText(mapList.get(position).get("content"));

            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.gold_title)
            private TextView tv_title;

            @ViewInject(R.id.gold_detail)
            private TextView tv_detail;
        }
    }
}
