/*
 * Shows one delivery worker's details for the "c_id" intent extra. requestData sends
 * Courier.detail with that id and the member id, and onComplete fills the avatar, health
 * certificate, star level, counts and station name from the reply. Tapping the certificate opens
 * it full size in ImageDispLayDetailAty. The assess control opens AssessDetailAty with the same
 * c_id.
 */
package com.milatec.drink5.consumer.ui.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Courier;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WorkerDetailAty extends BaseAty {
    @ViewInject(R.id.worker_image)
    private ImageView imageView;
    @ViewInject(R.id.worker_starts)
    private ImageView img_starts;
    @ViewInject(R.id.worker_image_heeath)
    private ImageView img_health;
    @ViewInject(R.id.worker_name)
    private TextView tv_name;
    @ViewInject(R.id.worker_account)
    private TextView tv_account;
    @ViewInject(R.id.worker_station)
    private TextView tv_station;
    @ViewInject(R.id.worker_avg)
    private TextView tv_avg;
    @ViewInject(R.id.worker_forme)
    private TextView tv_forme;
    private Courier courier;
    private String c_id;
    private ImageLoader imageLoader;
    /**
     * Parsed detail response, kept as a field so the certificate click listener reads cer_healthy
     * when it is tapped.
     */
    private Map<String, String> map;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("送水工人详情");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_worker;
    }

    @Override
    protected void initialized() {
        courier = new Courier();
        imageLoader = new ImageLoader();
        if (getIntent().getExtras() != null) {
            c_id = getIntent().getStringExtra("c_id");
            LogUtil.e(getClass().getSimpleName() + " ---60--    水站id   :   " + c_id);
        }
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The courier id comes from the intent and the member id from the logged-in user's info.
        courier.detail(this,c_id,application.getUserInfo().get("m_id"));
    }

    @Event(R.id.worker_assess)
    private void onRelayClick(View v) {
        switch (v.getId()) {
            case R.id.worker_assess:
                Bundle bundle = new Bundle();
                bundle.putString("c_id", c_id);
                // Passes on the same courier id so the assessment screen loads this worker's
                // reviews.
                startActivity(AssessDetailAty.class,bundle);
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        if (params.getUri().contains("detail")) {
            map = JSONUtils.parseDataToMap(result);
            imageLoader.disPlay(imageView,map.get("head"));
            imageLoader.disPlay(img_health,map.get("cer_healthy"));
            // The listener is attached only once a detail response has arrived, so the image
            // opened is the one just loaded.
            img_health.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cover",map.get("cer_healthy"));
                    startActivity(ImageDispLayDetailAty.class,bundle);
                }
            });
            // Same level-to-star mapping as the courier rows on the station screen: 0 is blank, 1
            // to 5 are star images, and other values leave the image unchanged.
            int level = Integer.parseInt(map.get("level"));
            switch (level) {
                case 0:
                    img_starts.setImageResource(R.drawable.ic_white);
                    break;
                case 1:
                    img_starts.setImageResource(R.drawable.ic_start_1);
                    break;
                case 2:
                    img_starts.setImageResource(R.drawable.ic_start_2);
                    break;
                case 3:
                    img_starts.setImageResource(R.drawable.ic_start_3);
                    break;
                case 4:
                    img_starts.setImageResource(R.drawable.ic_start_4);
                    break;
                case 5:
                    img_starts.setImageResource(R.drawable.ic_start_5);
                    break;
            }
            tv_name.setText(map.get("nickname"));
            // Order count, average time and user number are shown as raw strings, without the "单"
            // and "分钟" suffixes the station list adds.
            tv_account.setText(map.get("count"));
            tv_avg.setText(map.get("avg_time"));
            tv_forme.setText(map.get("user_num"));
            tv_station.setText(map.get("site_name"));
        }
    }
}
