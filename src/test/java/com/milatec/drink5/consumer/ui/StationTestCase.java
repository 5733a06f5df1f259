package com.milatec.drink5.consumer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milatec.drink5.consumer.AppTestCase;
import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.interfaces.Member;

import java.util.Map;

import apistub.ApiServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/** A logged-in member at a known place (Hangzhou, near the seed's stations), with helpers for the home and station screens. */
public abstract class StationTestCase extends AppTestCase {
    protected Map<String, String> user;

    @Before
    public void placeAndLogIn() {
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

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long lastClick;

    /** Clicks as a user would: xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before. */
    protected static void click(View v) {
        long wait = lastClick + 310 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastClick = System.currentTimeMillis();
        org.junit.Assert.assertTrue(v.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** How many requests to the path (e.g. "Index/index") the server has had. */
    protected static int count(String path) {
        int n = 0;
        for (ApiServer.Request r : server.requests()) if (r.path.endsWith(path)) n++;
        return n;
    }

    /** The parameters of the newest request to the path. */
    protected static Map<String, String> last(String path) {
        Map<String, String> p = null;
        for (ApiServer.Request r : server.requests()) if (r.path.endsWith(path)) p = r.params;
        return p;
    }

    /** Waits for `from` to start an activity of the given class (null: an implicit intent, e.g. a dial) and returns its intent. */
    protected static Intent opened(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil("a started " + (type == null ? "activity" : type.getSimpleName()), () -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null)
                if (type == null ? i.getComponent() == null : i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return (next[0] = i) != null;
            return false;
        });
        return next[0];
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
