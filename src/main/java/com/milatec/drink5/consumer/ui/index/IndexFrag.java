/*
 * Home tab. When the user is logged in, it requests home data with the member id and the current
 * location. It then fills a rotating banner from the advert list, plus a station card and that
 * station's goods list. Without login, when the reply has no station, or after an error before any
 * station is loaded, it shows the empty state with the bind entry. Taps lead to station detail,
 * goods detail, the scanner, a call to the station or free water tickets, and banner taps lead to
 * a screen picked by the advert type. onComplete writes stationmap, goods_list, index_advert and
 * bannerUrls, and the click handlers and adapters read them later.
 */
package com.milatec.drink5.consumer.ui.index;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import cn.zero.android.common.view.banner.ConvenientBanner;
import cn.zero.android.common.view.banner.holder.CBViewHolderCreator;
import cn.zero.android.common.view.banner.holder.Holder;
import cn.zero.android.common.view.banner.listener.OnItemClickListener;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Index;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.drink5.consumer.ui.details.SpecialWaterStationDetailAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.drink5.consumer.ui.personal.promocode.PromoCodeAty;
import com.milatec.drink5.consumer.ui.scan.ScanCodeActivity;
import com.milatec.drink5.consumer.ui.waterstation.AddWaterStationAty;
import com.milatec.drink5.consumer.ui.waterstation.SpecialWaterAty;
import com.milatec.frame.config.Config;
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
 * 首页页面
 */
public class IndexFrag extends BaseFragment implements OnItemClickListener {
    @ViewInject(R.id.index_banner)
    /**轮播图片cb*/
    private ConvenientBanner banner;

    @ViewInject(R.id.index_all_gooods)
    private TextView tv_goods;
    @ViewInject(R.id.index_scan_by_scan)
    private TextView tv_scan;
    @ViewInject(R.id.index_relay_seller)
    private RelativeLayout relay_seller;

    @ViewInject(R.id.index_relay_empty)
    private RelativeLayout relay_empty;
    @ViewInject(R.id.index_into_bangding)
    /**绑定入口布局*/
    private LinearLayout lilay_bangding;
    @ViewInject(R.id.index_image)
    private ImageView img_station;
    @ViewInject(R.id.index_station_name)
    private TextView tv_name;
    @ViewInject(R.id.index_station_brand)
    private TextView tv_brand;
    @ViewInject(R.id.index_station_address)
    private TextView tv_address;
    @ViewInject(R.id.index_location)
    private TextView tv_location;
    @ViewInject(R.id.index_station_distance)
    private TextView tv_distance;
    @ViewInject(R.id.index_phone)
    private ImageView img_phone;

    @ViewInject(R.id.lv_list)
    private LinearListView listView;

    private Map<String, String> stationmap;      //水站详情
    private ArrayList<Map<String, String>> goods_list;         //商品列表
    /**
     * Advert entries from the last reply, in the same order as bannerUrls, so one banner position
     * indexes both.
     */
    private ArrayList<Map<String, String>> index_advert;

    private Index index;
    private Intent intent;
    /**
     * Station phone taken from the last reply that had a station; read when the call permission is
     * granted.
     */
    private String strPhone;
    /**
     * Banner image URLs, rebuilt from each response's index_advert, which also drives banner clicks.
     */
    private List<String> bannerUrls;
    /**
     * Request code for the camera permission prompt from the scan button.
     */
    public static final int REQUEST_CODE_INTEND = 110;

    private ImageLoader imageLoader;
    /**
     * False until the first onResume, which therefore skips the request; each later resume while
     * logged in reloads the page.
     */
    private boolean requestData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any reply can arrive, because onComplete clears and refills this list.
        bannerUrls = new ArrayList<String>();
        lilay_bangding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bind entry in the empty state opens the add-station screen.
                startActivity(AddWaterStationAty.class, null);
            }
        });


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_index;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.index_rerlay_top;
    }

    @Override
    protected void initialized() {

        index = new Index();
        imageLoader = new ImageLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation steps every 5000 ms and runs only between onResume and onPause.
        banner.startTurning(5000);  //开始自动切换
        if (!Config.isLogin()) {
            stateNoStation();

        } else {
            if (requestData) {
                // Longitude and latitude are sent as the string form of the location singleton's
                // current values.
                index.index(this, application.getUserInfo().get("m_id"), MyBaiduLocation.getInstance().longitude + "", MyBaiduLocation.getInstance().latitude + "");
            }
            requestData = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopTurning();//停止自动切换
    }

    @Override
    protected void requestData() {
        if (!Config.isLogin()) {
            stateNoStation();
        } else {
            // Shows the loading state; onError removes it on failure.
            showProgressContent();
            index.index(this, application.getUserInfo().get("m_id"), MyBaiduLocation.getInstance().longitude + "", MyBaiduLocation.getInstance().latitude + "");
        }
    }

    @Event(type = LinearListView.OnItemClickListener.class, value = {R.id.lv_list})
    private void onGoodsItemClick(LinearListView parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes goods_list directly, which holds because the adapter shows
        // goods_list in order.
        bundle.putString("goods_id", goods_list.get(position).get("goods_id"));
        bundle.putString("water_type", goods_list.get(position).get("water_type"));
        startActivity(GoodsDetailAty.class, bundle);
    }

    @Event({R.id.index_relay_seller, R.id.index_scan_by_scan, R.id.index_phone, R.id.index_freewater})
    private void onRelayClick(View view) {
        switch (view.getId()) {
            case R.id.index_relay_seller:
                Bundle bundle = new Bundle();
                // stationmap comes from the last reply; the card is shown only through
                // stateHasStation, that is, when stationmap is not empty.
                bundle.putString("site_id", stationmap.get("site_id"));
                if (!ListUtils.isEmpty(goods_list)) {
                    // Only the first goods item decides the station type: water_type "2" opens the
                    // special station detail and also forwards that type, while any other value,
                    // or no goods, opens the ordinary station detail.
                    if ("2".equals(goods_list.get(0).get("water_type"))) {
                        bundle.putString("water_type", goods_list.get(0).get("water_type"));
                        startActivity(SpecialWaterStationDetailAty.class, bundle);
                    } else {
                        startActivity(WaterStationDetailAty.class, bundle);
                    }
                } else {
                    startActivity(WaterStationDetailAty.class, bundle);
                }
                break;
            case R.id.index_scan_by_scan:
                // From Android 6.0 (API 23), camera access needs a runtime grant; earlier versions
                // grant it at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                        startActivity(ScanCodeActivity.class, null);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_INTEND);
                        // Without the grant it only requests permission and returns, without
                        // opening the scanner.
                        return;
                    }
                } else {
                    startActivity(ScanCodeActivity.class, null);
                }    //判断是否有camera权限

                break;

            case R.id.index_phone:
                // Code 112 must match the @PermissionSuccess and @PermissionFail methods below,
                // which receive the outcome.
                requestPermissions(112, Manifest.permission.CALL_PHONE);
                break;
            case R.id.index_freewater:
                startActivity(PromoCodeAty.class, null);    //跳转到免费水票
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("index")) {
            Map<String, String> map = JSONUtils.parseDataToMap(result);
            index_advert = JSONUtils.parseKeyAndValueToMapList(map.get("advert"));

            // Clearing first drops pictures from an earlier reply; each advert adds its picture
            // field in order, so bannerUrls stays index-aligned with index_advert.
            bannerUrls.clear();
            for (int i = 0; i < index_advert.size(); i++) {
                bannerUrls.add(index_advert.get(i).get("picture"));
            }

            // Pages are rebuilt on every reply, and each page holder loads its picture from
            // bannerUrls by position.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new LocalImageHolderView();
                }
            }, bannerUrls);

            //设置两个点图片作为翻页指示器，不设置则没有指示器
            banner.setPageIndicator(new int[]{R.drawable.ic_dot_blue, R.drawable.ic_dot_white});
            //设置指示器的方向
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            //设置点击监听事件
            banner.setOnItemClickListener(this);
            //水站详情
            stationmap = JSONUtils.parseKeyAndValueToMap(map.get("site"));

            // An empty or missing site object switches to the empty state; goods_list and strPhone
            // then keep their earlier values.
            if (MapUtils.isEmpty(stationmap)) {
                stateNoStation();
            } else {
                stateHasStation();
                tv_name.setText(stationmap.get("site_name"));
                tv_brand.setText(stationmap.get("brand"));
                tv_address.setText(stationmap.get("address"));
                // Distance is shown only once the location service has a city; for example,
                // distance "1.2" shows "1.2km".
                if (StringUtils.isEmpty(MyBaiduLocation.getInstance().city)) {
                    tv_distance.setText("");
                } else {
                    tv_distance.setText(stationmap.get("distance") + "km");
                }

                // An ensure value of "1" puts a badge drawable to the right of the name. Any other
                // value clears the compound drawables, so a badge from an earlier reply does not
                // stay.
                if (TextUtils.equals("1", stationmap.get("ensure"))) {
                    tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bao, 0);
                } else {
                    tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                imageLoader.disPlay(img_station, stationmap.get("cover"));
                strPhone = stationmap.get("tel");
                goods_list = JSONUtils.parseKeyAndValueToMapList(stationmap.get("goods_list"));
                MyAdapter myAdapter = new MyAdapter();
                // An empty goods list detaches the adapter, so no rows from an earlier station
                // remain.
                if (ListUtils.isEmpty(goods_list)) {
                    goods_list.clear();
                    listView.setAdapter(null);
                } else {
                    listView.setAdapter(myAdapter);
                }
            }
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // An error switches to the empty state only when no station has been loaded; a loaded
        // station stays on screen.
        if (MapUtils.isEmpty(stationmap)) {
            stateNoStation();
        }
        // Both the progress dialog and the content loading state are removed for any error.
        removeProgressDialog();
        removeProgressContent();
    }

    @PermissionSuccess(requestCode = 112)
    public void requestSuccess() {
        // No dialog appears while no station phone is known.
        if (!StringUtils.isEmpty(strPhone)) {
            callDirectly(strPhone);
        }
    }

    @PermissionFail(requestCode = 112)
    public void requestFailure() {

    }

    /**
     * 直接拨号
     */
    private void callDirectly(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("水站电话");
        builder.setIcon(R.drawable.ic_phone_call);
        builder.setMessage("是否现在给水站打电话？");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.setCancelable(false);
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTION_CALL dials at once without the dialer asking, which is why the CALL_PHONE
                // grant is requested first.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        builder.show();

    }

    /**
     * 无水站时的显示状态
     */
    private void stateNoStation() {
        // The scan entry stays visible and the location label stays hidden in both the empty and
        // the station state.
        tv_goods.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        relay_seller.setVisibility(View.GONE);
        tv_location.setVisibility(View.GONE);
        tv_scan.setVisibility(View.VISIBLE);
        relay_empty.setVisibility(View.VISIBLE);
    }

    /**
     * 有水站时的显示状态
     */
    private void stateHasStation() {
        tv_goods.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        relay_seller.setVisibility(View.VISIBLE);
        tv_location.setVisibility(View.GONE);
        tv_scan.setVisibility(View.VISIBLE);
        relay_empty.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(int position) {

        // The advert type picks the target: 1 opens its url in a web view, 2 the add-station
        // screen, 3 the special water screen. Other numbers do nothing, and a non-numeric type
        // throws NumberFormatException.
        switch (Integer.parseInt(index_advert.get(position).get("type"))) {
            case 1:
                Bundle bundle = new Bundle();
                bundle.putString("url", index_advert.get(position).get("url"));
                Log.e("***", "轮播图URL：" + index_advert.get(position).get("url"));
                startActivity(WebViewAty.class, bundle);
                break;
            case 2:
                startActivity(AddWaterStationAty.class, null);
                break;
            case 3:
                startActivity(SpecialWaterAty.class, null);
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows goods_list, which onComplete replaces before it sets a new
            // adapter.
            return ListUtils.getSize(goods_list);
        }

        @Override
        public Object getItem(int i) {
            return goods_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listitems_fgt_index, viewGroup, false);
                x.view().inject(vh, view);
                view.setTag(vh);
                AutoUtils.auto(view);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            imageLoader.disPlay(vh.img_goods, goods_list.get(i).get("cover"));
            // is_promotion is parsed as a number: 1 shows the promotion mark and any other value
            // hides it, which also resets recycled rows.
            if (Integer.parseInt(goods_list.get(i).get("is_promotion")) == 1) {
                vh.img_promo.setVisibility(View.VISIBLE);

            } else {
                vh.img_promo.setVisibility(View.GONE);
            }
            vh.tv_name.setText(goods_list.get(i).get("goods_name"));
            // The price shows as ￥ plus goods_price. The spec shows as attr plus "L", so attr
            // "18.9" shows "规格：18.9L", and monthly sales come from volume.
            vh.tv_price.setText("￥" + goods_list.get(i).get("goods_price"));
            vh.tv_regular.setText("规格：" + goods_list.get(i).get("attr") + "L");
            vh.tv_sel.setText("月销:" + goods_list.get(i).get("volume"));

            return view;
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.index_goods_image)
        private ImageView img_goods;
        @ViewInject(R.id.index_goods_name)
        private TextView tv_name;
        @ViewInject(R.id.index_goods_regular)
        private TextView tv_regular;
        @ViewInject(R.id.index_goods_sellnumber)
        private TextView tv_sel;
        @ViewInject(R.id.index_goods_price)
        private TextView tv_price;
        @ViewInject(R.id.index_goods_promo)
        private ImageView img_promo;
    }

    /**
     * Banner page holder. Its pictures come from bannerUrls by position, not from the data argument.
     */
    private class LocalImageHolderView implements Holder {
        private ImageView imageView;

        public LocalImageHolderView() {
            // Each holder created assigns a new ImageLoader to the fragment's shared imageLoader
            // field.
            imageLoader = new ImageLoader();
        }
        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建一个ImageView
            imageView = new ImageView(context);
            // FIT_XY stretches each picture to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Object data) {

            // The position here is the page index, which matches bannerUrls because the pages were
            // built from that list.
            imageLoader.disPlay(imageView, bannerUrls.get(position));
        }
    }
}
