/*
 * Shows the barrels a member still owes, grouped by site, and lets the member return some or all
 * of them. requestData asks for the list, and onComplete parses each site, builds selections as a
 * per-site list of per-row maps in goods_list order, then binds MyAdapter. Each site row hosts a
 * GoodsAdapter for that site's goods. Row checkboxes, the +/- counters and the master box write
 * state, barrel_id and barrel_num into selections, while applyToAll, applyToAllCleared,
 * checkedRows and totalRows keep the master box in step with the rows. The bottom button sends
 * every checked row in one returnBarrel call, and a successful return reloads the list.
 */
package com.milatec.drink5.consumer.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 水桶Aty
 */
public class BucketAty extends BaseAty{

    /**
     * Master "select all" box. Checking or unchecking it rewrites the "state" of every item in
     * selections, except when the change comes from a child row (see applyToAll).
     */
    @ViewInject(R.id.bucket_cb)
    private CheckBox cb;
    /**
     * Outer list with one row per site, each row holding its own nested list of goods.
     */
    @ViewInject(R.id.lv_list)
    private LinearListView listView;

    private Member member;
    /**
     * Sites from the last myBarrel reply, each map holding site_name and goods_list; goods_list is
     * still text here and is parsed again on every bind.
     */
    private ArrayList<Map<String, String>> maplist;
    /**
     * Indexed as selections.get(site).get(row), each map holding state, barrel_id and barrel_num;
     * the site index follows maplist and the row index follows that site's goods_list.
     */
    private ArrayList<ArrayList<Map<String, String>>> selections;
    /**
     * While true, master box changes rewrite every row state; a child uncheck sets it false just
     * before unchecking the master box, so the other rows keep their state.
     */
    private boolean applyToAll=true;
    public static final int CHANGESTATE = 0;
    /**
     * Total goods rows across all sites, summed in onComplete. For two sites with 2 and 3 goods it
     * is 5, so checking the fifth row checks the master box.
     */
    private int totalRows=0;
    /**
     * Makes sure only the first child uncheck after a master-driven change sets applyToAll to false, and
     * only while the master box is checked (else no master callback sets it back). It is reset
     * whenever the master box rewrites all states.
     */
    private boolean applyToAllCleared=false;
    @ViewInject(R.id.bucket_btn)
    private TextView tv_btn;
    @ViewInject(R.id.relay_empty)
    private RelativeLayout relay_empty;
    @ViewInject(R.id.bucket_slview)
    private ScrollView slv;
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的水桶");
        // A check that arrives while applyToAll is false matches no branch and changes nothing.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches leave applyToAll and applyToAllCleared ready for the next child-driven change,
                // and set checkedRows to the number of rows now checked. notifyDataSetChanged
                // rebinds rows, and that copies barrel_id and barrel_num for rows whose state is "1".
                if (isChecked&&applyToAll)
                {

                    for (int i=0;i<selections.size();i++)
                    {
                        for (int j=0;j<selections.get(i).size();j++)
                        {
                            selections.get(i).get(j).put("state","1");
                        }
                    }
                    applyToAll=true;
                    applyToAllCleared=false;
                    checkedRows=totalRows;
                    myAdapter.notifyDataSetChanged();
                }
                else if (!isChecked&&applyToAll)
                {
                    for (int i=0;i<selections.size();i++)
                    {
                        for (int j=0;j<selections.get(i).size();j++)
                        {
                            selections.get(i).get(j).put("state","0");
                        }
                    }
                    applyToAll=true;
                    applyToAllCleared=false;
                    checkedRows=0;
                    myAdapter.notifyDataSetChanged();
                }else if (!isChecked&&!applyToAll)
                {
                    // 由子选择框取消选中引起，不改动其他子项的选中状态
                    cb.setChecked(applyToAll);
                    // The master box is already unchecked here, so the setChecked above fires no
                    // further callback; restoring applyToAll lets the next master change apply to
                    // all rows again.
                    applyToAll=true;
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_bucket;
    }

    @Override
    protected void initialized() {
        member = new Member();
        selections = new ArrayList<>();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Requests the owed barrels for the stored member id; the reply is handled in onComplete,
        // in the branch whose URI contains myBarrel.
        member.myBarrel(this, application.getUserInfo().get("m_id"));

    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // Every load resets all selections to "0" and rebuilds selections in the same order as
        // goods_list. The nested adapter indexes selections by that order.
        if (params.getUri().contains("myBarrel")) {
            maplist = JSONUtils.parseDataToMapList(result);
            // Old selections are dropped so the site indexes restart at zero for the new reply.
            if (!ListUtils.isEmpty(selections))
            selections.clear();
            // Both counters restart with the rows, since every new row starts unchecked.
            totalRows = 0;
            checkedRows = 0;
            for (int i = 0; i < maplist.size(); i++) {
                ArrayList<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
                ArrayList<Map<String, String>> mapArrayList = null;
                // A site whose goods_list does not parse to a list gets an empty entry in the else
                // branch.
                goodsList = JSONUtils.parseKeyAndValueToMapList(maplist.get(i).get("goods_list"));
                if (goodsList!=null) {
                    totalRows = totalRows+ goodsList.size();
                    mapArrayList = new ArrayList<Map<String, String>>();
                    Map<String, String> map = new HashMap<String, String>();
                    for (int j = 0; j < goodsList.size(); j++) {
                        // Each row needs its own map; sharing one map would make every row of the
                        // site carry the same state.
                        map = new HashMap<String, String>();
                        map.put("state", "0");//0为未选中，1为选中
                        map.put("barrel_id", "");
                        map.put("barrel_num", "");
                        mapArrayList.add(map);
                    }
                    selections.add(mapArrayList);
                } else {
                    // An empty inner list keeps the site positions of selections in line with maplist.
                    selections.add(new ArrayList<Map<String, String>>());
                }
            }
                // A fresh adapter rebinds every site and builds new nested adapters against the
                // rebuilt selections.
                myAdapter = new MyAdapter();
                listView.setAdapter(myAdapter);
                // All rows start unselected, so the master box does too.
                cb.setChecked(false);
                myAdapter.notifyDataSetChanged();
                // An empty reply shows the empty view in place of the scroll view.
                if (!ListUtils.isEmpty(maplist))
                {
                    relay_empty.setVisibility(View.GONE);
                    slv.setVisibility(View.VISIBLE);
                } else {
                    relay_empty.setVisibility(View.VISIBLE);
                    slv.setVisibility(View.GONE);
                }
        }

        // Each matching reply clears the sites and asks for them again, so the myBarrel branch
        // rebuilds the list and resets every selection to unchecked.
        if (params.getUri().contains("returnBarrel")){
            if (!ListUtils.isEmpty(maplist))
            maplist.clear();
            member.myBarrel(this, application.getUserInfo().get("m_id"));
            showToast("还桶成功！");
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Any failed request, including a failed return, disables the master box and the return
        // button; no code in this class enables them again.
        cb.setEnabled(false);
        tv_btn.setEnabled(false);
        // The empty view replaces the list only when nothing has loaded, so a failure after a load
        // keeps the current rows on screen.
        if (ListUtils.isEmpty(maplist))
        {
            relay_empty.setVisibility(View.VISIBLE);
            slv.setVisibility(View.GONE);
        }
        removeProgressContent();
        removeProgressDialog();
    }

    /**
     * ListView
     */
    private MyAdapter myAdapter;
    /**
     * Holds one site row's name label and nested list; glist keeps the goods last parsed for that
     * row.
     */
    private class ViewHolder{
        @ViewInject(R.id.lv_list)
        private LinearListView listView;
        @ViewInject(R.id.bucket_wsname)
        private TextView tv_name;
        private ArrayList<Map<String,String>> glist;
    }
    /**
     * Binds one row per site from maplist.
     */
    private class MyAdapter extends BaseAdapter {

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
            BucketAty.ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new BucketAty.ViewHolder();
                convertView = LayoutInflater.from(BucketAty.this).inflate(R.layout.listitems_bucket,
                        parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else
                viewHolder = (BucketAty.ViewHolder) convertView.getTag();
            // goods_list is parsed again on every bind. Its order matches the inner list of
            // selections built in onComplete.
            viewHolder.glist = JSONUtils.parseKeyAndValueToMapList(maplist.get(position).get("goods_list"));
            // Passing the site position lets the nested rows read and write
            // selections.get(position).
            viewHolder.listView.setAdapter(new GoodsAdapter(viewHolder.glist,position));
            viewHolder.tv_name.setText(maplist.get(position).get("site_name"));
            return convertView;
        }

    }

    /**
     * 嵌套ListView
     */
    private class GoodsViewHolder{
        @ViewInject(R.id.bucket_cb_gname)
        private CheckBox cb_name;
        @ViewInject(R.id.bucket_bill_account)
        private TextView tv_account;
        @ViewInject(R.id.bucket_dispaly_account)
        private TextView tv_display_account;
        @ViewInject(R.id.bucket_btn_top)
        private TextView tv_top;
        @ViewInject(R.id.bucket_plus)
        private ImageButton img_plus;
        @ViewInject(R.id.bucket_reduce)
        private ImageButton img_reduce;
    }
    /**
     * Number of checked child rows, counted by their own checkboxes and set by the master box. When
     * a child check makes it equal totalRows, the master box is checked.
     */
    private int checkedRows=0;
    /**
     * Binds one site's goods and stores each row's checkbox, counter and return choices into
     * selections.get(mPosition).
     */
    private class GoodsAdapter extends BaseAdapter{
        /**
         * Shadows the outer maplist: inside this adapter it holds the goods rows of one site, not
         * the sites.
         */
        private ArrayList<Map<String,String>> maplist;
        private int mPosition;
        public GoodsAdapter(ArrayList<Map<String, String>> maplist,int mPosition) {
            this.maplist=maplist;
            this.mPosition=mPosition;
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            GoodsViewHolder goodsViewHolder = null;
            if (convertView == null) {
                goodsViewHolder = new GoodsViewHolder();
                convertView = LayoutInflater.from(BucketAty.this).inflate(R.layout.listitems_bucket_list,
                        parent, false);
                x.view().inject(goodsViewHolder, convertView);
                convertView.setTag(goodsViewHolder);
                AutoUtils.auto(convertView);
            } else
                goodsViewHolder = (GoodsViewHolder) convertView.getTag();
            // The counter restarts at the owed count on every bind, so a rebind undoes any earlier
            // +/- changes. With number "3", the row shows "欠桶3桶" and a counter of 3.
            final String number = maplist.get(position).get("number");
            goodsViewHolder.tv_account.setText("欠桶"+maplist.get(position).get("number")+"桶");
            goodsViewHolder.cb_name.setText(maplist.get(position).get("goods_name") + maplist.get(position).get("attr") + "L");
            goodsViewHolder.tv_display_account.setText(number);
            final GoodsViewHolder finalViewHolder = goodsViewHolder;
            // The counter was just reset, so a checked row's barrel_num becomes the full owed
            // count.
            if (selections.get(mPosition).get(position).get("state").equals("1")) {
                goodsViewHolder.cb_name.setChecked(true);
                selections.get(mPosition).get(position).put("barrel_id", maplist.get(position).get("barrel_id"));
                selections.get(mPosition).get(position).put("barrel_num", goodsViewHolder.tv_display_account.getText().toString());
            }else if (selections.get(mPosition).get(position).get("state").equals("0"))
            {
                goodsViewHolder.cb_name.setChecked(false);
                selections.get(mPosition).get(position).put("barrel_id","");
                selections.get(mPosition).get(position).put("barrel_num","");
            }
            // Row checks keep checkedRows in step and drive the master box; the state they write
            // is what the bottom button reads.
            goodsViewHolder.cb_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                    {
                        selections.get(mPosition).get(position).put("state", "1");
                        selections.get(mPosition).get(position).put("barrel_id", maplist.get(position).get("barrel_id"));
                        selections.get(mPosition).get(position).put("barrel_num", finalViewHolder.tv_display_account.getText().toString());
                        applyToAll=true;
                        // When the last remaining row gets checked, the master box is checked too.
                        // With applyToAll true, that marks every state "1".
                        checkedRows=checkedRows+1;
                        if (checkedRows == totalRows)
                        {
                            cb.setChecked(true);
                        }
                    }else
                    {
                        checkedRows--;
                        selections.get(mPosition).get(position).put("state","0");
                        selections.get(mPosition).get(position).put("barrel_id","");
                        selections.get(mPosition).get(position).put("barrel_num","");
                        Message msg = new Message();
                        msg.what = BucketAty.CHANGESTATE;
                        handler.sendMessage(msg);
                        // applyToAll goes false only once per master-driven cycle, and only while the
                        // master box is checked. The cb.setChecked(false) below then hits the
                        // master listener's third branch instead of clearing all rows.
                        if (!applyToAllCleared&&cb.isChecked())
                        {
                            applyToAll=false;
                            applyToAllCleared=!applyToAllCleared;
                        }
                        cb.setChecked(false);
                    }
                }
            });
            // Returns only this row's barrels at once, using the counter value whatever the
            // checkbox shows; the reply goes through onComplete's returnBarrel branch, which
            // reloads the list.
            goodsViewHolder.tv_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    member.returnBarrel(BucketAty.this, maplist.get(position).get("barrel_id"),
                            finalViewHolder.tv_display_account.getText().toString(), application.getUserInfo().get("m_id"));
                }
            });
            // Raises the counter by one, up to the owed count: with number 3, a counter of 2
            // becomes 3, and at 3 a toast shows instead. barrel_num is updated even for an
            // unchecked row, but a rebind with state "0" blanks it again.
            goodsViewHolder.img_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.parseInt(finalViewHolder.tv_display_account.getText().toString())<Integer.parseInt(number.toString()))
                    {
                        finalViewHolder.tv_display_account.setText(Integer.parseInt(finalViewHolder.tv_display_account.getText().toString())+1+"");
                        selections.get(mPosition).get(position).put("barrel_num",finalViewHolder.tv_display_account.getText().toString());
                    }else
                    {
                        showToast("已经是欠的全部了");
                    }

                }
            });
            // Lowers the counter by one but never below 1: a counter of 2 becomes 1, and at 1
            // nothing happens.
            goodsViewHolder.img_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.parseInt(finalViewHolder.tv_display_account.getText().toString())>1)
                    {
                        finalViewHolder.tv_display_account.setText(Integer.parseInt(finalViewHolder.tv_display_account.getText().toString())-1+"");
                        selections.get(mPosition).get(position).put("barrel_num",finalViewHolder.tv_display_account.getText().toString());
                    }

                }
            });
            return convertView;
        }
    }

    /**
     * Handles the return button by sending all checked rows in one request.
     */
    @Event(R.id.bucket_btn)
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.bucket_btn:
                // Builds comma-joined lists in selections order, so the ids and nums line up by
                // position. For example, with two selected rows the ids are "5,8," and the nums
                // "2,1,".
                StringBuffer barrel_num = new StringBuffer();
                StringBuffer barrel_id = new StringBuffer();
                for (int i=0;i<selections.size();i++)
                {
                    for (int j=0;j<selections.get(i).size();j++)
                    {
                        if (selections.get(i).get(j).get("state").equals("1"))
                        {
                            barrel_num.append(selections.get(i).get(j).get("barrel_num")+",");
                            barrel_id.append(selections.get(i).get(j).get("barrel_id")+",");
                        }
                    }
                }
               // No request goes out when no row is checked. Otherwise substring drops the
               // trailing comma, turning "5,8," into "5,8" and "2,1," into "2,1".
               if (!StringUtils.isEmpty(barrel_id.toString())) {
                 showProgressDialog();
                   member.returnBarrel(BucketAty.this, barrel_id.toString().substring(0, barrel_id.toString().length() - 1),
                          barrel_num.toString().substring(0, barrel_num.toString().length() - 1), application.getUserInfo().get("m_id"));
              }
                LogUtil.e("barrel_num    "+barrel_num.toString());
                LogUtil.e("barrel_id    "+barrel_id.toString());
                break;
        }
    }
}
