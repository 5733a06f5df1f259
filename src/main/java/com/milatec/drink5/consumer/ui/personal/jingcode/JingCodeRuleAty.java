/*
 * Shows a read-only list of score rules fetched once through Rules.ruleList. requestData sends the
 * request behind a progress view, and onComplete parses the reply into mapList and attaches a new
 * adapter that shows each entry's title and content.
 */
package com.milatec.drink5.consumer.ui.personal.jingcode;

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
 * 京币规则
 */
public class JingCodeRuleAty extends BaseAty {

    @ViewInject(R.id.lv_list)
    private ListView lv_list;
    private Rules rules;
    /**
     * Rule entries, each a map read for "title" and "content"; unset until the reply arrives.
     */
    private ArrayList<Map<String, String>> mapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("京币规则");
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
        rules.ruleList(this);
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // There is no URI check because ruleList is the only request this screen sends, so every
        // reply is taken as the rule list.
        mapList = JSONUtils.parseDataToMapList(result);
        // A new adapter is set rather than an old one being notified, since none exists before the
        // first reply.
        lv_list.setAdapter(new MyAdapter());
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(mapList);
        }

        @Override
        public Object getItem(int i) {
            return mapList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // Rows are recycled: a new view gets a holder injected and stored as its tag, while a
            // reused view hands back its holder, so injection and AutoUtils scaling run once per
            // view.
            if (view == null) {
                viewHolder = new ViewHolder();

                view = LayoutInflater.from(JingCodeRuleAty.this).inflate(R.layout.listitems_godlebill_regular, viewGroup, false);

                x.view().inject(viewHolder, view);
                view.setTag(viewHolder);
                AutoUtils.auto(view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_title.setText(mapList.get(i).get("title"));
            viewHolder.tv_detail.setText(mapList.get(i).get("content"));
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.gold_title)
            private TextView tv_title;
            @ViewInject(R.id.gold_detail)
            private TextView tv_detail;
        }
    }
}
