/*
 * Drives the home fragment inside MainAty against the stub server of StationTestCase and checks
 * what it renders and where its taps lead. The first test binds stations "1" and "4". It reads
 * station "1"'s header and goods rows and follows each tap to the activity it starts. It then
 * makes station "4" the default and checks that a pause and resume redraws the header and
 * retargets the seller tap. The second test runs with no binding, checks the empty state, walks
 * the three advert pages, then removes a server row and checks that the banner shrinks after a
 * resume.
 */
package com.milatec.drink5.consumer.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.StationTestCase;
import com.milatec.drink5.consumer.ui.details.GoodsDetailAty;
import com.milatec.drink5.consumer.ui.details.SpecialWaterStationDetailAty;
import com.milatec.drink5.consumer.ui.details.WaterStationDetailAty;
import com.milatec.drink5.consumer.ui.personal.promocode.PromoCodeAty;
import com.milatec.drink5.consumer.ui.waterstation.AddWaterStationAty;
import com.milatec.drink5.consumer.ui.waterstation.SpecialWaterAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** IndexFrag: the member's default station with its goods, the adverts banner, and the empty state. */
public class HomePageTest extends StationTestCase {

    @Test
    public void defaultStationShowsWithItsGoodsAndOpensItsScreens() {
        // Station "1" is the one the header shows first. Station "4" stays bound but is only made
        // default by the member call further down.
        bind("1", "4");
        ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
        MainAty main = c.get();
        View home = frag(main, IndexFrag.class).getView();
        // The header is filled from a server answer that comes after setup, so the test waits on
        // the name before reading the other fields.
        waitUntil("the station", () -> "清泉送水站".equals(text(home, R.id.index_station_name)));
        assertEquals("农夫山泉", text(home, R.id.index_station_brand));
        assertEquals("文三路100号", text(home, R.id.index_station_address));
        // Index 2 of getCompoundDrawables is the right-hand drawable. The check only requires that
        // one is set, with the marker string as the failure message.
        assertNotNull("保", ((TextView) home.findViewById(R.id.index_station_name)).getCompoundDrawables()[2]);
        assertEquals(View.GONE, home.findViewById(R.id.index_relay_empty).getVisibility());
        ViewGroup goods = home.findViewById(R.id.lv_list);
        // There are two goods rows: row 0 carries the promo marker and row 1 does not.
        assertEquals(2, goods.getChildCount());
        View row = goods.getChildAt(0);
        assertEquals("农夫山泉桶装水", text(row, R.id.index_goods_name));
        assertEquals("￥20.00", text(row, R.id.index_goods_price));
        assertEquals("规格：18.9L", text(row, R.id.index_goods_regular));
        assertEquals("月销:120", text(row, R.id.index_goods_sellnumber));
        assertEquals(View.VISIBLE, row.findViewById(R.id.index_goods_promo).getVisibility());
        assertEquals(View.GONE, goods.getChildAt(1).findViewById(R.id.index_goods_promo).getVisibility());

        // The row tap passes goods id "101" and water type "1", and the seller tap for station "1"
        // opens the ordinary WaterStationDetailAty.
        click(row);
        Intent detail = opened(main, GoodsDetailAty.class);
        assertEquals("101", detail.getStringExtra("goods_id"));
        assertEquals("1", detail.getStringExtra("water_type"));
        click(home.findViewById(R.id.index_relay_seller));
        assertEquals("1", opened(main, WaterStationDetailAty.class).getStringExtra("site_id"));
        click(home.findViewById(R.id.index_freewater));
        opened(main, PromoCodeAty.class);

        // The call permission is granted first so the phone tap reaches the confirmation dialog.
        // The dial intent checked below comes from the negative button, which acts as the
        // confirming one here.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(home.findViewById(R.id.index_phone));
        AlertDialog call = dialog();
        assertEquals("是否现在给水站打电话？", shadowOf(call).getMessage().toString());
        click(call.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The expected class is null because the call intent names the tel number and ACTION_CALL
        // rather than an activity of the app.
        Intent dial = opened(main, null);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());

        // the special-water station made default shows on the next resume and opens its own detail page
        new Member().setDefault(new Answer(), user.get("m_id"), "4");
        // The test waits until the server's binding row for "4" shows is_default "1" before
        // cycling the activity, so the resume reloads the new default rather than the old one.
        waitUntil("the new default", () -> "1".equals(binding("4").get("is_default")));
        // Pausing and resuming is what makes the fragment reload here; no tap or refresh is
        // involved.
        c.pause().resume();
        waitUntil("the special station", () -> "高山泉特饮馆".equals(text(home, R.id.index_station_name)));
        click(home.findViewById(R.id.index_relay_seller));
        Intent special = opened(main, SpecialWaterStationDetailAty.class);
        assertEquals("4", special.getStringExtra("site_id"));
        // Station "4" opens SpecialWaterStationDetailAty and passes water type "2" where station
        // "1" passed "1".
        assertEquals("2", special.getStringExtra("water_type"));
    }

    @Test
    public void withoutAStationTheEmptyStateOffersBindingAndTheBannerOpensAdverts() {
        // There is no bind call here, so the member has no station and the empty layout shows
        // instead of the seller row.
        ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
        MainAty main = c.get();
        View home = frag(main, IndexFrag.class).getView();
        // The banner view holds its ViewPager as child 0. The wait checks for a null adapter
        // because the pager has none until the adverts arrive.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.index_banner)).getChildAt(0);
        waitUntil("the adverts", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.index_relay_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.index_relay_seller).getVisibility());
        click(home.findViewById(R.id.index_into_bangding));
        opened(main, AddWaterStationAty.class);

        // targets[k] is the screen that advert page k should open. Only the first one is checked
        // for a url extra.
        Class<?>[] targets = {WebViewAty.class, AddWaterStationAty.class, SpecialWaterAty.class};
        for (int k = 0; k < 3; k++) {
            pager.setCurrentItem(k, false);
            // Idling the main looper after the jump lets the pager lay out the new page before
            // child positions are compared.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View page = null;
            // The pager keeps neighbouring pages as children, so the shown page is the child whose
            // left edge equals the scroll offset. For example, with page width w, item 1 current
            // gives scrollX w, and the child laid out at left w matches.
            for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
            click(page);
            Intent advert = opened(main, targets[k]);
            if (k == 0) assertEquals("http://api.water-app.example/page/activity", advert.getStringExtra("url"));
        }

        // a later answer with fewer adverts shows just those
        synchronized (serverState()) {
            liveRows("advert").remove(0);
        }
        c.pause().resume();
        // After the resume the banner reloads, and its adapter now reports two pages instead of
        // three.
        waitUntil("two adverts", () -> pager.getAdapter().getCount() == 2);
    }
}
