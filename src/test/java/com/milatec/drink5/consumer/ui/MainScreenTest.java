/*
 * Drives one MainAty for a member bound to station 1 through the tab bar, the first-run hint
 * image, the down-order button and the back-key exit dialog. The same activity is reused
 * throughout, so the exit step also has to close the DownOrderAty opened just before it.
 */
package com.milatec.drink5.consumer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.downorder.DownOrderAty;
import com.milatec.drink5.consumer.ui.index.IndexFrag;
import com.milatec.drink5.consumer.ui.orders.OrderFrag;
import com.milatec.drink5.consumer.ui.personal.PersonFrag;
import com.milatec.drink5.consumer.ui.waterstation.WaterStationFrag;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

/** MainAty: the four tabs, the first-run hint, the down-order button and the exit question. */
public class MainScreenTest extends StationTestCase {

    @Test
    public void tabsSwitchHintHidesDownOrderOpensAndBackExits() {
        // Binds station 1, which becomes the member's default station, before the first launch.
        bind("1");
        Activity main = launchApp();
        assertEquals(MainAty.class, main.getClass());
        int[] tabs = {R.id.main2_index, R.id.main2_order, R.id.main2_water, R.id.main2_person};
        Class<?>[] frags = {IndexFrag.class, OrderFrag.class, WaterStationFrag.class, PersonFrag.class};
        // Tabs are visited in the order 1, 2, 3, 0, so every click changes the selection and the
        // last one returns to the home tab. After each click all four tabs are checked: only the
        // clicked one is selected and blue (#2c82df), and the rest are dark (#282828).
        for (int k : new int[]{1, 2, 3, 0}) {
            click(main, tabs[k]);
            for (int j = 0; j < 4; j++) {
                TextView tab = main.findViewById(tabs[j]);
                assertEquals(j == k, tab.isSelected());
                assertEquals(Color.parseColor(j == k ? "#2c82df" : "#282828"), tab.getCurrentTextColor());
                @SuppressWarnings("unchecked")
                Fragment f = frag(main, (Class<Fragment>) frags[j]);
                if (j == k) assertTrue(f.isVisible());
                else assertTrue(f == null || f.isHidden());
            }
        }

        View hint = main.findViewById(R.id.main2_img_content);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(main, R.id.main2_img_content);
        assertEquals(View.GONE, hint.getVisibility());
        // A fresh launch also shows the hint hidden, so the dismissal is stored beyond this
        // activity instance.
        assertEquals("the hint stays hidden", View.GONE, launchApp().findViewById(R.id.main2_img_content).getVisibility());

        click(main, R.id.main2_down_order);
        Activity order = follow(main, DownOrderAty.class);
        // Opening the order screen asks Order/beforeSubmit for the logged-in member.
        assertEquals(user.get("m_id"), last("Order/beforeSubmit").get("m_id"));

        main.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
        click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the dialog finishes MainAty and also the DownOrderAty still above it, so the
        // whole app exits rather than just the current screen.
        assertTrue(main.isFinishing() && order.isFinishing());
    }
}
