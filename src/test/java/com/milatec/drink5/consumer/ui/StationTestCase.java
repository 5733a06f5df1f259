package com.milatec.drink5.consumer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.interfaces.Member;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A logged-in member at a known place (Hangzhou, near the seed's stations) on a server back at its seed (sales, comments
 * and bindings as the tests make them), with helpers for the home and station screens.
 */
public abstract class StationTestCase extends AppTestCase {
    protected Map<String, String> user;

    @Before
    public void placeAndLogIn() {
        server.reset();
        MyBaiduLocation.myBaiduLocation = null;
        placeHost(30.2741, 120.1551, "浙江省", "杭州市", "西湖区", "浙江省杭州市西湖区文三路90号");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        user = loginNewMember("secret1");
    }

    /** Binds the member to the stations through the API; the first one bound becomes the default. */
    protected void bind(String... siteIds) {
        for (String id : siteIds) {
            new Member().bindSite(new Answer(), user.get("m_id"), id);
            waitUntil("binding " + id, () -> binding(id) != null);
        }
    }

    /** The server's binding of the member to the station, or null. */
    protected Map<String, Object> binding(String siteId) {
        for (Map<String, Object> b : server.table("binding"))
            if (user.get("m_id").equals(b.get("m_id")) && siteId.equals(b.get("site_id"))) return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T frag(Activity a, Class<T> type) {
        return (T) a.getFragmentManager().findFragmentByTag(type.getName());
    }

    /** Taps row `position` of a list view once it shows. */
    protected static void click(AbsListView list, int position) {
        waitUntil("list row " + position, () -> list.getChildCount() > position);
        tap("list row " + position, () -> list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position)));
    }

    /** MainAty started as the app starts it, once the location stand-in has reported the host's place. */
    protected static ActivityController<MainAty> home() {
        ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
        waitUntil("a location fix", () -> MyBaiduLocation.getInstance().city != null);
        return c;
    }

    /** Row `position` of the list (header rows included), scrolled into view, once its text `id` shows `text`. */
    protected static View row(SwipeToLoadRecyclerView list, int position, int id, String text) {
        View[] v = new View[1];
        waitUntil("row " + position + " " + text, () -> {
            list.getRecyclerView().scrollToPosition(position);
            RecyclerView.ViewHolder h = list.getRecyclerView().findViewHolderForAdapterPosition(position);
            return h != null && (v[0] = h.itemView).findViewById(id) != null && text.equals(text(v[0], id));
        });
        return v[0];
    }

    /** Waits until the list holds `extra` + texts.length rows, row k showing texts[k] in its view `id` (null: not checked). */
    protected static void rows(SwipeToLoadRecyclerView list, int id, int extra, String... texts) {
        waitUntil(texts.length + " rows", () -> list.getRecyclerView().getAdapter().getItemCount() == extra + texts.length);
        for (int k = 0; k < texts.length; k++) if (texts[k] != null) row(list, k, id, texts[k]);
    }

    /** Types the text into the field and presses Enter. */
    protected static void search(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The server's own rows of a table (not copies); hold serverState()'s lock while changing them. */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> liveRows(String table) {
        Object db = serverState();
        try {
            Method t = db.getClass().getDeclaredMethod("t", String.class);
            t.setAccessible(true);
            return (List<Map<String, Object>>) t.invoke(db, table);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds n copies of the server's row of the table whose key is value, keyed value + "0" + 1..n (e.g. more stations). */
    protected static void copies(String table, String key, String value, int n) {
        synchronized (serverState()) {
            List<Map<String, Object>> rows = liveRows(table);
            Map<String, Object> row = rows.stream().filter(r -> value.equals(r.get(key))).findFirst().get();
            for (int k = 1; k <= n; k++) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.put(key, value + "0" + k);
                rows.add(copy);
            }
        }
    }
}
