package com.milatec.drink5.consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.milatec.drink5.consumer.interfaces.RegisterLog;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.WeApplication;
import com.milatec.frame.web.ApiListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apistub.ApiServer;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;

/** Runs the app's screens under Robolectric against the in-process API stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowPlaceGeocoder.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    private static int nextMobile = (int) (System.nanoTime() % 1000000);

    /** Started once Robolectric has set up the test's security providers, so the server's TLS uses them too. */
    @Before
    public void startServer() {
        server = ApiServer.start();
    }

    protected static WeApplication app() {
        return (WeApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (and its clock move) until cond holds; at most 20 s. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(app(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for `from` to start an activity of the given type and starts it as the host would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    /** Like follow, but hands back the controller so a test can pause and resume the screen. */
    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil(type.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            next.set(i);
            return i != null;
        });
        return Robolectric.buildActivity(type, next.get()).setup();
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

    /** Launches the app as the host does (the manifest's launcher, FlashAty) and returns the screen it opens. */
    protected static Activity launchApp() {
        Activity flash = Robolectric.buildActivity(com.milatec.drink5.consumer.ui.FlashAty.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        waitUntil("FlashAty to open a screen", () -> {
            Intent i = shadowOf(flash).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(flash).getNextStartedActivity();
            }
            next.set(i);
            return i != null;
        });
        try {
            Class<? extends Activity> type = Class.forName(next.get().getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next.get()).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static long lastClick;

    /**
     * Taps as a user would: xUtils drops an @Event tap that comes within 300 ms (real time) of the one
     * before, so the wait counts from the end of the last tap (the handler may run late in it).
     */
    protected static void tap(String what, BooleanSupplier handled) {
        long wait = lastClick + 310 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (!handled.getAsBoolean()) {
            fail("nothing handled a tap on " + what);
        }
        lastClick = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View v) {
        tap(String.valueOf(v), () -> v.performClick() || v instanceof CompoundButton);
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The user comes back to a: the host pauses and resumes it. */
    protected static void comeBack(Activity a) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
    }

    /** The server's state; requests wait while a test holds its lock. */
    protected static Object serverState() {
        try {
            Object real = field(server, "real");
            return field(real == null ? server : real, "db");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The parameters of the newest request to the path (e.g. "Member/addAddress"), or null. */
    protected static Map<String, String> last(String path) {
        Map<String, String> p = null;
        for (ApiServer.Request r : server.requests()) if (r.path.endsWith(path)) p = r.params;
        return p;
    }

    /** How many requests to the path (e.g. "Index/index") the server has had. */
    protected static int count(String path) {
        int n = 0;
        for (ApiServer.Request r : server.requests()) if (r.path.endsWith(path)) n++;
        return n;
    }

    /** Scrolls the list from its top to its end, where it asks for the next page, until the server has one more request to path. */
    protected static void loadMore(SwipeToLoadRecyclerView list, String path) {
        int asked = count(path);
        waitUntil("the next page", () -> {
            list.getRecyclerView().scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            if (count(path) > asked) return true; // answered in that idle: no second load-more
            list.getRecyclerView().scrollBy(0, 100000);
            return count(path) > asked;
        });
    }

    /** Sets a value of a member's row in the server's state (e.g. the wallet a test starts from: billing can't pay here). */
    @SuppressWarnings("unchecked")
    protected static void setMember(String key, String keyValue, String field, String value) {
        Object db = serverState();
        try {
            Method row = db.getClass().getDeclaredMethod("row", String.class, String.class, String.class);
            row.setAccessible(true);
            synchronized (db) {
                ((Map<String, Object>) row.invoke(db, "member", key, keyValue)).put(field, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String expected) {
        waitUntil("toast " + expected, () -> expected.equals(toast()));
    }

    protected static String newMobile() {
        return String.format(Locale.ROOT, "139%08d", nextMobile++ % 100000000);
    }

    /** Sets the place the host's location service reports. */
    protected static void placeHost(double lat, double lon, String province, String city, String district, String line) {
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setAddressLine(0, line);
        a.setFeatureName(line);
        ShadowPlaceGeocoder.place.clear();
        ShadowPlaceGeocoder.place.add(a);
    }

    /** One call through the app's interfaces classes; its data as a map (empty when it is not one). */
    protected static Map<String, String> call(Consumer<Answer> request) {
        Answer a = new Answer();
        request.accept(a);
        if (a.await().result == null) fail("the server refused: " + a.error + " " + a.exception);
        return JSONUtils.parseDataToMap(a.result);
    }

    /** Records the answer of one API call made through the app's interfaces classes. */
    public static class Answer implements ApiListener {
        public String result;
        public Map<String, String> error;
        public Throwable exception;

        @Override
        public void onComplete(RequestParams params, String result) {
            this.result = result;
        }

        @Override
        public void onError(Map<String, String> error) {
            this.error = error;
        }

        @Override
        public void onException(Throwable ex) {
            this.exception = ex;
        }

        public Answer await() {
            waitUntil("an answer", () -> result != null || error != null || exception != null);
            return this;
        }
    }

    /** Registers a member through the API with the code the server logged and another's invite code (or ""). */
    protected static void register(String mobile, String pwd, String invite) {
        RegisterLog api = new RegisterLog();
        api.sendVerify(1, mobile, new Answer());
        waitUntil("the code for " + mobile, () -> server.lastCode(mobile) != null);
        call(a -> api.checkVerify(a, 1, mobile, server.lastCode(mobile)));
        call(a -> api.toRegister(a, mobile, pwd, pwd, invite, "", "", ""));
    }

    /** Registers a new member (with another's invite code, or "") and logs in through the API; not yet the app's user. */
    protected static Map<String, String> newMember(String pwd, String invite) {
        String mobile = newMobile();
        register(mobile, pwd, invite);
        return call(a -> new RegisterLog().toLogin(a, mobile, pwd));
    }

    /** Logs a registered member in through the API and makes it the app's user, as LoginAty does. */
    protected static Map<String, String> login(String mobile, String pwd) {
        Map<String, String> user = call(a -> new RegisterLog().toLogin(a, mobile, pwd));
        app().setUserInfo(user);
        Config.setLoginState(true);
        return user;
    }

    /** Registers a new member, then logs in as LoginAty does. */
    protected static Map<String, String> loginNewMember(String pwd) {
        String mobile = newMobile();
        register(mobile, pwd, "");
        return login(mobile, pwd);
    }
}
