/*
 * Shows one water station's details and lets the member bind or unbind it. initialized reads
 * site_id and places the tab indicator, and requestData sends a detail request. onComplete then
 * fills the header views, builds the goods and certificate lists and sets the bind checkbox.
 * Responses to the detail, bind and unbind requests all arrive in onComplete and are told apart by
 * URI substrings. The shared type field picks the active tab and is read by the item-click
 * handler, the indicator animation and MyAdapter.getView. A phone call goes through permission
 * request 101 and then a confirmation dialog.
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
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Site;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.baidumapview.WaterLocationAty;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;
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

/*
 * 水站详情
 */
public class SpecialWaterStationDetailAty extends BaseAty {

    /**
     * Shows goods rows or certificate rows, depending on which adapter onTabClick or onComplete
     * last set.
     */
    @ViewInject(R.id.lv_list)
    private LinearListView listView;

    /**
     * Underline indicator that slides under the selected tab, and mleftwidth is its x offset under
     * the first tab.
     */
    @ViewInject(R.id.invite_flag)
    private View mview;
    private int mleftwidth;

    @ViewInject(R.id.specials_image)
    private ImageView imageView;
    @ViewInject(R.id.specials_name)
    private TextView tv_sname;
    @ViewInject(R.id.specials_time)
    private TextView tv_time;
    @ViewInject(R.id.specials_location)
    private TextView tv_location;
    @ViewInject(R.id.specials_infor)
    private TextView tv_infor;
    @ViewInject(R.id.specials_length)
    private TextView tv_length;
    @ViewInject(R.id.specials_sell)
    private TextView tv_sell;

    /**
     * Comes from the "site_id" intent extra and is sent with the detail, bind and unbind requests.
     */
    private String site_id;

    /**
     * Its label text, not its checked state, decides whether a tap binds or unbinds.
     */
    @ViewInject(R.id.water_bangding_change1)
    private CheckBox cb;

    private MyAdapter myAdapter;

    /**
     * goods_list comes from the detail response's "goods_list" field, while maplists holds the two
     * certificate entries and is built only when "cer_yyzz" is non-empty.
     */
    private ArrayList<Map<String, String>> goods_list, maplists;

    private ImageLoader imageLoader;

    private Site site;
    private Member member;

    /**
     * 0 means the goods tab and 1 the certificate tab, and it also scales the indicator's target x
     * by half the display width.
     */
    private int type = 0;
    private boolean flag = true;
    /**
     * Parsed detail response, also read by the location tap handler; it stays null until a detail
     * response arrives.
     */
    private Map<String, String> map;

    /**
     * Filled from the "tel" field, and an empty value makes the phone tap show a toast instead of
     * asking for permission.
     */
    private String phoneNumber = null;

    private Intent intent;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_special_water_station_detail;
    }

    @Override
    protected void initialized() {
        site = new Site();
        member = new Member();
        imageLoader = new ImageLoader();

        // Without extras site_id stays null and is passed as null to the detail request.
        if (getIntent().getExtras() != null) {
            site_id = getIntent().getStringExtra("site_id");
            LogUtils.error(site_id + "  site_id");
        }

        // Indicator is 120 scaled units wide and 2 high, pinned to the bottom of its FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AutoUtils.getPercentWidthSize(120), AutoUtils.getPercentHeightSize(2));
        params.gravity = Gravity.BOTTOM;
        mview.setLayoutParams(params);
        // Centers a 100-unit span inside the left half; e.g. with displayWidth 1080 and a scaled
        // 100 of 100, (540 - 100) / 2 = 220.
        mleftwidth = (Settings.displayWidth / 2 - AutoUtils.getPercentWidthSize(100)) / 2;
        mview.setX(mleftwidth);
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Longitude and latitude are turned into strings by concatenation, and the member id comes
        // from the user info map under "m_id".
        site.detail(this, site_id, MyBaiduLocation.getInstance().longitude + "", MyBaiduLocation.getInstance().latitude + "", application.getUserInfo().get("m_id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("水站详情");

        // A CheckBox toggles itself before onClick runs, so each branch sets the box back right
        // away; it only changes again when onComplete handles the result.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bind call takes member id then site id, while removeBind takes site id then
                // member id.
                if (cb.getText().toString().equals("绑定商铺")) {
                    cb.setChecked(false);
                    showProgressDialog();
                    member.bindSite(SpecialWaterStationDetailAty.this, application.getUserInfo().get("m_id"), site_id);
                } else {
                    cb.setChecked(true);
                    showProgressDialog();
                    member.removeBind(SpecialWaterStationDetailAty.this, site_id, application.getUserInfo().get("m_id"));
                }
            }
        });
    }

    /**
     * type is set before the new adapter is attached because getView reads it to pick the row
     * layout.
     */
    @Event(value = {R.id.water_books, R.id.water_goods})
    private void onTabClick(View v) {

        switch (v.getId()) {

            case R.id.water_books:
                type = 1;
                myAdapter = new MyAdapter(maplists);
                listView.setAdapter(myAdapter);
                break;
            case R.id.water_goods:
                type = 0;
                myAdapter = new MyAdapter(goods_list);
                listView.setAdapter(myAdapter);
                break;
        }
        myAdapter.notifyDataSetChanged();

        // Target x is mleftwidth plus one scaled unit, plus half the display width on the
        // certificate tab; e.g. 220 + 1 + 540 = 761 for type 1 with displayWidth 1080.
        startTranslate(mview, mleftwidth + AutoUtils.getPercentHeightSize(1) + Settings.displayWidth / 2 * type);
    }


    @Event(value = R.id.lv_list, type = LinearListView.OnItemClickListener.class)
    private void onItemClick1(LinearListView linearListView, View view, int position, long id) {

        // Only certificate rows react, opening the tapped certificate image full screen; taps on
        // goods rows do nothing.
        if (type != 0) {
            if (type == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("cover", maplists.get(position).get("cover"));
                startActivity(ImageDispLayDetailAty.class, bundle);
            }
        }
    }

    @Event(value = {R.id.specials_phone, R.id.waterdetail_location})
    private void onTab2Click(View v) {

        switch (v.getId()) {
            //设置位置
            case R.id.waterdetail_location:
                Bundle bundle = new Bundle();
                bundle.putString("lon", map.get("lon"));
                bundle.putString("lat", map.get("lat"));
                // The address shown on the map screen joins city, area and street with single
                // spaces.
                bundle.putString("address", map.get("city_name") + " " + map.get("area_name") + " " + map.get("address"));
                bundle.putString("cover", map.get("cover"));
                bundle.putString("site_name", map.get("site_name"));
                bundle.putString("title", "水站地理位置");
                startActivity(WaterLocationAty.class, bundle);
                break;
            //拨打电话
            case R.id.specials_phone:
                if (!StringUtils.isEmpty(phoneNumber)) {
                    // The grant or denial comes back through the methods annotated with request
                    // code 101.
                    requestPermissions(101, Manifest.permission.CALL_PHONE);
                } else
                    showToast("水站没有可用电话！");
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);

        // Branches are checked independently, so a URI that contained more than one of these
        // substrings would run each matching block.
        if (params.getUri().contains("detail")) {
            map = JSONUtils.parseDataToMap(result);

            if (!MapUtils.isEmpty(map)) {
                imageLoader.disPlay(imageView, map.get("cover"));
                tv_sname.setText(map.get("site_name"));
                // An "ensure" value of exactly "1" adds the badge drawable on the right, and any
                // other value clears the compound drawables.
                if (TextUtils.equals("1", map.get("ensure"))) {
                    tv_sname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bao, 0);
                } else {
                    tv_sname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                tv_time.setText(map.get("business_time"));
                tv_location.setText(map.get("address"));
                phoneNumber = map.get("tel");
                tv_sell.setText(map.get("brand"));
                tv_infor.setText(map.get("intro"));
                // The distance value is shown as received with "km" appended.
                tv_length.setText(map.get("distance") + "km");

                goods_list = JSONUtils.parseKeyAndValueToMapList(map.get("goods_list"));
                myAdapter = new MyAdapter(goods_list);
                listView.setAdapter(myAdapter);
                // Two entries are added, the business licence from "cer_yyzz" and the hygiene
                // certificate from "cer_wszm", whatever value "cer_wszm" holds.
                if (!StringUtils.isEmpty(map.get("cer_yyzz"))) {
                    maplists = new ArrayList<>();
                    Map<String, String> mymap = new HashMap<>();
                    mymap.put("name", "营业执照");
                    mymap.put("cover", map.get("cer_yyzz"));
                    maplists.add(mymap);
                    Map<String, String> mymap1 = new HashMap<>();
                    mymap1.put("name", "卫生证明");
                    mymap1.put("cover", map.get("cer_wszm"));
                    maplists.add(mymap1);
                }
                // No else branch here, so an unbound station keeps the checkbox's layout defaults.
                if (map.get("bind_status").equals("1")) {
                    cb.setChecked(true);
                    cb.setTextColor(getResources().getColor(R.color.myred));
                    cb.setText("解除绑定");
                }
            }
        }

        // After a successful bind the checkbox switches to the unbind label in red, so the next
        // tap unbinds.
        if (params.getUri().contains("bindSite")) {
            cb.setChecked(true);
            cb.setTextColor(getResources().getColor(R.color.myred));
            cb.setText("解除绑定");
        }

        // A successful unbind closes this screen instead of updating the checkbox.
        if (params.getUri().contains("removeBind")) {
            cb.setChecked(true);
            finish();
        }
    }

    /**
     * 拨打电话权限已授予
     */
    @PermissionSuccess(requestCode = 101)
    public void requestSuccess() {
        // Still asks for confirmation in a dialog before dialing.
        callDirectly(phoneNumber);
    }

    /**
     * 拨打电话权限被拒绝
     */
    @PermissionFail(requestCode = 101)
    public void requestFailure() {

    }

    /**
     * The positive button is labeled cancel and only closes the dialog, while the negative button
     * is labeled confirm and starts ACTION_CALL with a "tel:" URI.
     */
    private void callDirectly(final String phoneNumber) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("水站电话");
        builder.setIcon(R.drawable.ic_phone_call);
        builder.setMessage("是否现在给水站打电话？");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(false);
            }
        });

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + phoneNumber));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * 平移选择线
     *
     * @param mview
     * @param endX
     */
    private void startTranslate(final View mview, int endX) {
        // The start value is read with getX, and each animated value is written to translationX
        // over 300 ms.
        float startx = mview.getX();
        ValueAnimator animator = ValueAnimator.ofFloat(startx, endX);
        animator.setTarget(mview);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //不断改变ImageView在X轴的坐标，从而实现平移效果
                mview.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Holds the views for both row kinds from one layout, and getView shows only the group that
     * matches type.
     */
    private class ViewHolder {
        @ViewInject(R.id.specials_gimage)
        private ImageView gimageView;
        @ViewInject(R.id.specials_gname)
        private TextView tv_name;
        @ViewInject(R.id.specials_attr)
        private TextView tv_attr;
        @ViewInject(R.id.specials_gnumber)
        private TextView tv_number;
        @ViewInject(R.id.specials_gprice)
        private TextView tv_price;

        @ViewInject(R.id.specials_zhengjian_image)
        private ImageView zimageView;

        @ViewInject(R.id.specials_zhengjian)
        private TextView tv_zhengjian;

        @ViewInject(R.id.water_lilay_prove)
        private LinearLayout lilay_prove;

        @ViewInject(R.id.water_relay_font)
        private RelativeLayout relay_font;


    }

    /**
     * Keeps a reference to the list it is given, so onTabClick and onComplete build a new adapter
     * each time the list changes.
     */
    private class MyAdapter extends BaseAdapter {

        ArrayList<Map<String, String>> mapslist;

        public MyAdapter(ArrayList<Map<String, String>> maplist) {
            mapslist = maplist;
        }

        @Override
        public int getCount() {
            // The count comes from ListUtils.getSize on the list passed to the constructor.
            return ListUtils.getSize(mapslist);
        }

        @Override
        public Object getItem(int position) {
            return mapslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated and injected only the first time, and its holder is cached as the
            // view tag for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SpecialWaterStationDetailAty.this).inflate(R.layout.listitems_special_water_station_detail, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // type is read from the activity at render time, so switching tabs also changes how
            // rows bound later are filled.
            if (type == 0) {
                viewHolder.relay_font.setVisibility(View.VISIBLE);
                viewHolder.lilay_prove.setVisibility(View.GONE);
                viewHolder.tv_name.setText(mapslist.get(position).get("goods_name"));
                // Goods rows show attribute, monthly sales and price with fixed text prefixes
                // before the response values.
                viewHolder.tv_attr.setText("规格：" + mapslist.get(position).get("attr"));
                viewHolder.tv_number.setText("月销:" + mapslist.get(position).get("volume"));
                viewHolder.tv_price.setText("￥" + mapslist.get(position).get("goods_price"));
                imageLoader.disPlay(viewHolder.gimageView, mapslist.get(position).get("cover"));

            } else if (type == 1) {
                // Certificate rows hide the goods block and show only the certificate name and
                // image.
                viewHolder.relay_font.setVisibility(View.GONE);
                viewHolder.lilay_prove.setVisibility(View.VISIBLE);
                viewHolder.tv_zhengjian.setText(mapslist.get(position).get("name"));
                imageLoader.disPlay(viewHolder.zimageView, mapslist.get(position).get("cover"));
            }
            return convertView;
        }

    }
}
