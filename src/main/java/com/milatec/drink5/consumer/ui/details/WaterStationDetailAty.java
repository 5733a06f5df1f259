/*
 * Shows one water station's details for the "site_id" intent extra. requestData sends Site.detail
 * with the current location and member id, and onComplete fills the header views and builds three
 * lists from the response: goods, couriers and two certificates. The tabs swap a single MyAdapter
 * over the chosen list and slide an underline indicator. The shared field type decides which list
 * backs the adapter, how getView lays out rows and where item clicks lead. The checkbox binds or
 * unbinds the station through Member, and those responses arrive in the same onComplete, told
 * apart by URI substring. Calling the station goes through permission request 101 and then a
 * confirm dialog.
 */
package com.milatec.drink5.consumer.ui.details;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.baidumapview.WaterLocationAty;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:水站详情
 */
public class WaterStationDetailAty extends BaseAty {
    @ViewInject(R.id.index_image)
    private ImageView imageView;
    @ViewInject(R.id.waterdetail_name)
    private TextView tv_name;
    @ViewInject(R.id.waterdetail_attr)
    private TextView tv_time;
    @ViewInject(R.id.waterdetail_distance)
    private TextView tv_distance;
    @ViewInject(R.id.waterdetail_goods)
    private TextView tv_goods;
    @ViewInject(R.id.waterdetail_goods_introduce)
    private TextView tv_goods_detail;
    @ViewInject(R.id.waterdetail_location)
    private TextView tv_location;
    @ViewInject(R.id.water_bangding_change1)
    private CheckBox cb;
    @ViewInject(R.id.invite_flag)
    private View mview;
    @ViewInject(R.id.lv_list)
    private LinearListView listView;
    /**
     * Replaced with a new instance on every tab switch and every detail response; never repointed
     * at another list.
     */
    private MyAdapter myAdapter;
    private String site_id;
    private Site site;
    private Member member;
    private ImageLoader imageLoader;
    /**
     * Parsed detail response; null until the first detail reply, and onTab2Click reads location
     * fields from it.
     */
    private Map<String, String> map;
    private ArrayList<Map<String, String>> goods_list;
    private ArrayList<Map<String, String>> courier_list;
    private ArrayList<Map<String, String>> zheng_list;
    /**
     * X offset that centres the indicator inside the first third of the screen; later tab
     * positions add whole thirds to it.
     */
    private int mleftwidth;
    /**
     * Current tab: 0 goods, 1 couriers, 2 certificates. Item clicks, MyAdapter.getView and the
     * detail handler all read it.
     */
    private int type = 0;
    /**
     * Taken from the "tel" field of the latest detail response and dialled after permission 101 is
     * granted.
     */
    private String phoneNumber;
    private Intent intent;
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action by the label text, not the checked state; the label only
                // becomes "解除绑定" after a successful bindSite or a detail reply with bind_status
                // "1".
                if (cb.getText().toString().equals("绑定商铺")) {
                    // The click has already toggled the box; this puts it back, so its visible
                    // state only changes in onComplete once the server answers.
                    cb.setChecked(false);
                    showProgressDialog();
                    // bindSite takes member id then site id, while removeBind below takes site id
                    // then member id.
                    member.bindSite(WaterStationDetailAty.this, application.getUserInfo().get("m_id"), site_id);
                } else {
                    cb.setChecked(true);
                    showProgressDialog();
                    // Same reset as above: the box stays checked until the removeBind reply
                    // arrives.
                    member.removeBind(WaterStationDetailAty.this, site_id, application.getUserInfo().get("m_id"));
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_water_station_detail;
    }

    @Override
    protected void initialized() {
        mActionBar.setTitle("水站详情");
        // Indicator is sized with AutoUtils percent units and pinned to the bottom of its
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AutoUtils.getPercentWidthSize(100), AutoUtils.getPercentHeightSize(2));
        params.gravity = Gravity.BOTTOM;
        mview.setLayoutParams(params);
        // Centres the indicator in one third of the screen. Example: displayWidth 1080 and an
        // indicator width of 200 give (360 - 200) / 2 = 80.
        mleftwidth = (Settings.displayWidth / 3 - AutoUtils.getPercentWidthSize(100)) / 2;
        mview.setX(mleftwidth);
        if (getIntent().getExtras() != null) {
            site_id = getIntent().getStringExtra("site_id");
        }
        site = new Site();
        member = new Member();
        imageLoader = new ImageLoader();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Longitude is passed before latitude, both turned into strings by concatenation.
        site.detail(this, site_id, MyBaiduLocation.getInstance().longitude + "" , MyBaiduLocation.getInstance().latitude + "", application.getUserInfo().get("m_id"));
    }

    @Event(value = R.id.lv_list, type = LinearListView.OnItemClickListener.class)
    private void onItemClick1(LinearListView l, View v, int position, long id) {
        // Positions index the list that matches type, which is the list the current adapter was
        // built from, so row and data line up.
        if (type == 0) {
            Bundle mBundle = new Bundle();
            mBundle.putString("goods_id", goods_list.get(position).get("goods_id"));
            mBundle.putString("water_type", goods_list.get(position).get("water_type"));
            startActivity(GoodsDetailAty.class, mBundle);
        } else if (type == 1) {
            Bundle mBundle = new Bundle();
            mBundle.putString("c_id", courier_list.get(position).get("c_id"));
            startActivity(WorkerDetailAty.class, mBundle);
        } else if (type == 2) {
            Bundle mBundle = new Bundle();
            // Certificate rows carry only an image URL, which opens full size.
            mBundle.putString("cover", zheng_list.get(position).get("cover"));
            startActivity(ImageDispLayDetailAty.class, mBundle);
        }
    }

    @Event({R.id.water_goods, R.id.water_workers, R.id.water_books})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.water_goods:
                type = 0;
                myAdapter = new MyAdapter(goods_list);
                listView.setAdapter(myAdapter);
                break;
            case R.id.water_workers:
                type = 1;
                myAdapter = new MyAdapter(courier_list);
                listView.setAdapter(myAdapter);
                break;
            case R.id.water_books:
                type = 2;
                myAdapter = new MyAdapter(zheng_list);
                listView.setAdapter(myAdapter);
                break;
        }
        // The adapter was just set, so this refresh is redundant but harmless.
        myAdapter.notifyDataSetChanged();
        // Target x is the centring offset plus one third of the width per tab. Example: width
        // 1080, offset 80, type 2 gives 80 + 720 = 800.
        startTranslate(mview, mleftwidth + Settings.displayWidth / 3 * type);
    }


    @Event({R.id.waterdetail_location, R.id.waterdetail_phone})
    private void onTab2Click(View v) {
        switch (v.getId()) {
            case R.id.waterdetail_location:
                Bundle bundle = new Bundle();
                bundle.putString("lon", map.get("lon"));
                bundle.putString("lat", map.get("lat"));
                // Full address joins city, area and street with single spaces.
                bundle.putString("address", map.get("city_name") + " " + map.get("area_name") + " " + map.get("address"));
                bundle.putString("cover", map.get("cover"));
                bundle.putString("site_name", map.get("site_name"));
                bundle.putString("title", "水站地理位置");
                startActivity(WaterLocationAty.class, bundle);
                break;
            case R.id.waterdetail_phone:
                // Request code 101 ties this request to requestSuccess and requestFailure below.
                requestPermissions(101, Manifest.permission.CALL_PHONE);
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // The three branches are separate ifs, each matched by a substring of the request URI.
        if (params.getUri().contains("detail")) {
            map = JSONUtils.parseDataToMap(result);
            tv_time.setText(map.get("business_time"));
            tv_goods.setText(map.get("brand"));
            tv_name.setText(map.get("site_name"));
            // A value of "1" puts the ic_bao badge to the right of the name; any other value
            // clears the compound drawables.
            if (TextUtils.equals("1", map.get("ensure"))) {
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bao, 0);
            }else{
                tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tv_goods_detail.setText(map.get("intro"));
            tv_distance.setText(map.get("distance") + "km");
            tv_location.setText(map.get("address"));
            phoneNumber = map.get("tel");
            imageLoader.disPlay(imageView, map.get("cover"));
            // The goods and courier arrays arrive as nested values inside the detail map and are
            // parsed into lists of string maps.
            goods_list = JSONUtils.parseKeyAndValueToMapList(map.get("goods_list"));
            courier_list = JSONUtils.parseKeyAndValueToMapList(map.get("courier_list"));
            // Only the bound case changes the box; an unbound station keeps the checkbox as the
            // layout defines it.
            if (map.get("bind_status").equals("1")) {
                cb.setChecked(true);
                cb.setText("解除绑定");
                cb.setTextColor(getResources().getColor(R.color.myred));
            }
            // Builds the certificate tab locally with exactly two rows, business licence then
            // hygiene certificate, each holding a name and an image URL.
            zheng_list = new ArrayList<Map<String, String>>();
            Map<String, String> mMap1 = new HashMap<>();
            mMap1.put("name", "营业执照");
            mMap1.put("cover", map.get("cer_yyzz"));
            Map<String, String> mMap2 = new HashMap<>();
            mMap2.put("name", "卫生证明");
            mMap2.put("cover", map.get("cer_wszm"));
            zheng_list.add(mMap1);
            zheng_list.add(mMap2);
            // The current tab's list is shown, so a tab picked before this response keeps its rows.
            myAdapter = new MyAdapter(type == 0 ? goods_list : type == 1 ? courier_list : zheng_list);
            listView.setAdapter(myAdapter);
        }
        // After a successful bind the label switches to "解除绑定", so the next click takes the unbind
        // branch.
        if (params.getUri().contains("bindSite")) {
            cb.setChecked(true);
            cb.setText("解除绑定");
            cb.setTextColor(getResources().getColor(R.color.myred));
        }
        // Unbinding closes the screen instead of refreshing it.
        if (params.getUri().contains("removeBind")) {
            cb.setChecked(true);
            finish();
        }
    }

    @PermissionSuccess(requestCode = 101)
    public void requestSuccess() {
        // Dials whatever number the latest detail response supplied.
        callDirectly(phoneNumber);
    }

    @PermissionFail(requestCode = 101)
    public void requestFailure() {

    }

    /**
     * Shows a confirm dialog before placing the call. The call comes from the button labelled
     * "确定", set as the negative button. ACTION_CALL dials at once without opening the dialer,
     * which is why CALL_PHONE was requested first.
     */
    private void callDirectly(final String phoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("水站电话");
        builder.setIcon(R.drawable.ic_phone_call);
        builder.setMessage("是否现在给水站打电话？");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                builder.setCancelable(false);
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Wraps one list. Row layout depends on the outer field type rather than on the list, so a new
     * adapter is set whenever type changes.
     */
    private class MyAdapter extends BaseAdapter {
        public ArrayList<Map<String, String>> maplist;

        public MyAdapter(ArrayList<Map<String, String>> maplist) {
            this.maplist = maplist;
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
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard row recycling: the holder is injected by xUtils from the inflated row and
            // stored as the tag, and AutoUtils rescales the row once, when it is created.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WaterStationDetailAty.this).inflate(R.layout.listitems_water_station_detail, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row type shares one layout; each branch sets the visibility of the blocks it
            // needs.
            if (type == 0) {
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.lilay_detail.setVisibility(View.GONE);
                viewHolder.tv_sell.setVisibility(View.VISIBLE);
                viewHolder.tv_regular.setVisibility(View.VISIBLE);
                viewHolder.tv_price.setVisibility(View.VISIBLE);
                viewHolder.relay_font.setVisibility(View.VISIBLE);
                viewHolder.lilay_prove.setVisibility(View.GONE);
                viewHolder.tv_name.setText(maplist.get(position).get("goods_name"));
                viewHolder.tv_price.setText("￥" + maplist.get(position).get("goods_price"));
                // Appends "L" to the spec. For example, attr "18.9" shows as "规格：18.9L".
                viewHolder.tv_regular.setText("规格：" + maplist.get(position).get("attr") + "L");
                viewHolder.tv_sell.setText("月销:" + maplist.get(position).get("volume"));
                // is_promotion is parsed as an int, and the promotion icon is shown when it equals
                // 1.
                if (Integer.parseInt(maplist.get(position).get("is_promotion")) == 1) {
                    viewHolder.img_promo.setVisibility(View.VISIBLE);
                }

                imageLoader.disPlay(viewHolder.imageView, maplist.get(position).get("cover"));

            } else if (type == 1) {
                viewHolder.img.setVisibility(View.VISIBLE);
                viewHolder.lilay_detail.setVisibility(View.VISIBLE);
                viewHolder.tv_sell.setVisibility(View.GONE);
                viewHolder.tv_regular.setVisibility(View.GONE);
                viewHolder.tv_price.setVisibility(View.GONE);
                viewHolder.relay_font.setVisibility(View.VISIBLE);
                viewHolder.lilay_prove.setVisibility(View.GONE);
                viewHolder.tv_name.setText(maplist.get(position).get("nickname"));
                viewHolder.tv_atime.setText(maplist.get(position).get("avg_time") + "分钟");
                viewHolder.tv_order.setText(maplist.get(position).get("count") + "单");
                imageLoader.disPlay(viewHolder.imageView, maplist.get(position).get("head"));
                // Levels 0 to 5 map to the blank and one-to-five star drawables. Any other value
                // leaves the image as it was. Example: level 3 shows ic_start_3.
                int level = Integer.parseInt(maplist.get(position).get("level"));
                switch (level) {
                    case 0:
                        viewHolder.img.setImageResource(R.drawable.ic_white);
                        break;
                    case 1:
                        viewHolder.img.setImageResource(R.drawable.ic_start_1);
                        break;
                    case 2:
                        viewHolder.img.setImageResource(R.drawable.ic_start_2);
                        break;
                    case 3:
                        viewHolder.img.setImageResource(R.drawable.ic_start_3);
                        break;
                    case 4:
                        viewHolder.img.setImageResource(R.drawable.ic_start_4);
                        break;
                    case 5:
                        viewHolder.img.setImageResource(R.drawable.ic_start_5);
                        break;
                }
            } else if (type == 2) {
                // Certificate rows hide the goods/courier block and show the proof block with its
                // caption and image.
                viewHolder.relay_font.setVisibility(View.GONE);
                viewHolder.lilay_prove.setVisibility(View.VISIBLE);
                viewHolder.tv_safety.setText(maplist.get(position).get("name"));
                imageLoader.disPlay(viewHolder.img_safe, maplist.get(position).get("cover"));
            }

            return convertView;
        }

        /**
         * Fields are filled by x.view().inject from the row layout in getView.
         */
        private class ViewHolder {
            @ViewInject(R.id.water_image)
            private ImageView imageView;
            @ViewInject(R.id.water_name)
            private TextView tv_name;
            @ViewInject(R.id.water_worker_time)
            private TextView tv_atime;
            @ViewInject(R.id.water_worker_account)
            private TextView tv_order;
            @ViewInject(R.id.water_sell_number)
            private TextView tv_sell;
            @ViewInject(R.id.water_regular)
            private TextView tv_regular;
            @ViewInject(R.id.water_price)
            private TextView tv_price;
            @ViewInject(R.id.water_assess)
            private ImageView img;
            @ViewInject(R.id.water_lilay_detail)
            private LinearLayout lilay_detail;
            @ViewInject(R.id.water_lilay_prove)
            private LinearLayout lilay_prove;
            @ViewInject(R.id.water_relay_font)
            private RelativeLayout relay_font;
            @ViewInject(R.id.water_promo_image)
            private ImageView img_promo;
            @ViewInject(R.id.water_safety)
            private TextView tv_safety;
            @ViewInject(R.id.water_safe_image)
            private ImageView img_safe;
        }
    }

    /**
     * Animates from the view's current x to endX over 500 ms, writing each animated value into
     * translationX.
     */
    private void startTranslate(final View mview, int endX) {
        float startx = mview.getX();
        ValueAnimator animator = ValueAnimator.ofFloat(startx, endX);
        animator.setTarget(mview);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mview.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
