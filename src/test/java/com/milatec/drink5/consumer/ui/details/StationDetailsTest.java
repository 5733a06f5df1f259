/*
 * Drives the regular and the special station-detail screens against the in-process server, one
 * whole journey per test. open starts a screen with a site_id extra and blocks until the name view
 * shows the expected name, so every later assertion reads a screen already filled from the detail
 * answer. item reads a row of the shared lv_list, which each tab refills with its own rows. call
 * goes through the phone icon, the CALL_PHONE request and the confirm dialog. The second test
 * holds the server-state lock to pick a tab before any data has arrived.
 */
package com.milatec.drink5.consumer.ui.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.baidumapview.WaterLocationAty;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** WaterStationDetailAty and SpecialWaterStationDetailAty: Site/detail, the tabs, call, location and binding. */
public class StationDetailsTest extends StationTestCase {

    /**
     * Waiting on the name proves the detail answer has been applied, since the other fields are
     * filled from the same answer.
     */
    private static <T extends Activity> T open(Class<T> type, String siteId, int nameId, String name) {
        Bundle b = new Bundle();
        b.putString("site_id", siteId);
        T a = start(type, b);
        waitUntil(name, () -> name.equals(text(a, nameId)));
        return a;
    }

    /**
     * The three tabs reuse this one list, so row k means goods, couriers or certificates depending
     * on the tab last clicked; getChildAt gives null past the last row.
     */
    private static View item(Activity a, int k) {
        return ((ViewGroup) a.findViewById(R.id.lv_list)).getChildAt(k);
    }

    /** Taps the phone icon (the first time CALL_PHONE is asked for and allowed) and confirms: the station's number is dialled. */
    private static void call(Activity a, int phoneId, String tel) {
        click(a, phoneId);
        // A request is recorded only when this activity asked for the permission; once CALL_PHONE
        // is granted, a later screen asks nothing and the branch is skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
            // The grant is stored on the application shadow first, so a later permission check
            // agrees with the result delivered below (0 is PERMISSION_GRANTED).
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        }
        assertEquals("是否现在给水站打电话？", shadowOf(dialog()).getMessage().toString());
        // On this dialog the dial is started from BUTTON_NEGATIVE; the next line checks the intent
        // it starts, for example "tel:057188880001".
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("tel:" + tel, opened(a, null).getDataString());
    }

    @Test
    public void showTheStationWithItsTabsCallLocationAndBinding() {
        // Site 1 is bound before opening, which is why the bind button reads as the unbind label
        // below.
        bind("1");
        home();
        WaterStationDetailAty w = open(WaterStationDetailAty.class, "1", R.id.waterdetail_name, "清泉送水站");
        assertEquals("08:00-20:00", text(w, R.id.waterdetail_attr));
        assertEquals("农夫山泉", text(w, R.id.waterdetail_goods));
        assertEquals("二十年老店，桶装水当日送达，空桶上门回收。", text(w, R.id.waterdetail_goods_introduce));
        assertEquals("1.3km", text(w, R.id.waterdetail_distance));
        assertEquals("解除绑定", text(w, R.id.water_bangding_change1));
        assertEquals("规格：18.9L", text(item(w, 0), R.id.water_regular));
        click(item(w, 0));
        assertEquals("101", opened(w, GoodsDetailAty.class).getStringExtra("goods_id"));
        // After switching tab, item(w, 0) is the first courier row rather than the first goods
        // row.
        click(w, R.id.water_workers);
        assertEquals("张师傅", text(item(w, 0), R.id.water_name));
        assertEquals("320单", text(item(w, 0), R.id.water_worker_account));
        click(item(w, 0));
        assertEquals("401", opened(w, WorkerDetailAty.class).getStringExtra("c_id"));
        click(w, R.id.water_books);
        // The certificate rows start at index 1 here, but at index 0 on the special station.
        assertEquals("卫生证明", text(item(w, 1), R.id.water_safety));
        click(item(w, 1));
        assertEquals("http://api.water-app.example/img/site1_wszm.png", opened(w, ImageDispLayDetailAty.class).getStringExtra("cover"));
        call(w, R.id.waterdetail_phone, "057188880001");
        click(w, R.id.waterdetail_location);
        // Coordinates arrive as strings with six decimals, as in "30.278000".
        Bundle where = opened(w, WaterLocationAty.class).getExtras();
        assertEquals("30.278000", where.getString("lat"));
        assertEquals("杭州 西湖区 文三路100号", where.getString("address"));
        assertEquals("水站地理位置", where.getString("title"));

        SpecialWaterStationDetailAty s = open(SpecialWaterStationDetailAty.class, "4", R.id.specials_name, "高山泉特饮馆");
        assertEquals("1.8km", text(s, R.id.specials_length));
        assertEquals("昆仑山", text(s, R.id.specials_sell));
        assertEquals(5, ((ViewGroup) s.findViewById(R.id.lv_list)).getChildCount());
        assertEquals("￥45.00", text(item(s, 0), R.id.specials_gprice));
        click(s, R.id.water_books);
        assertEquals("营业执照", text(item(s, 0), R.id.specials_zhengjian));
        click(item(s, 0));
        assertEquals("http://api.water-app.example/img/site4_yyzz.png", opened(s, ImageDispLayDetailAty.class).getStringExtra("cover"));
        call(s, R.id.specials_phone, "057188880004");
        click(s, R.id.waterdetail_location);
        // The address extra is space-separated province, district and street, so element 2 is the
        // street.
        assertEquals("莫干山路666号", opened(s, WaterLocationAty.class).getStringExtra("address").split(" ")[2]);
        assertEquals("绑定商铺", text(s, R.id.water_bangding_change1));
        click(s, R.id.water_bangding_change1);
        // Binding must update both the label and the server record, so the wait checks both.
        waitUntil("bound", () -> "解除绑定".equals(text(s, R.id.water_bangding_change1)) && binding("4") != null);
    }

    @Test
    public void aTabPickedBeforeTheDetailArrivesShowsItsOwnRows() {
        Bundle b = new Bundle();
        b.putString("site_id", "1");
        WaterStationDetailAty w;
        // Holding the lock keeps the server from answering until the tab has been clicked, so the
        // courier tab is chosen before the detail arrives.
        synchronized (serverState()) {
            w = start(WaterStationDetailAty.class, b);
            click(w, R.id.water_workers);
        }
        // item stays null until the courier rows are added.
        waitUntil("the couriers", () -> item(w, 0) != null);
        assertEquals("张师傅", text(item(w, 0), R.id.water_name));
    }
}
