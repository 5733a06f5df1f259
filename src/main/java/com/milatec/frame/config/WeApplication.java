package com.milatec.frame.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.milatec.frame.listener.LocationListener;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * The app's Application: starts xUtils, records the display size, keeps the logged-in user's
 * info map (in SharedPreferences, so it survives a restart) and hands out one-off location fixes.
 */
public class WeApplication extends Application {
    private static final String USER_PREFS = "frame_user_info";
    private static WeApplication instance;

    public static WeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        Settings.displayWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** A copy of the user's info, e.g. m_id, nickname, head; empty when nobody logged in yet. */
    public Map<String, String> getUserInfo() {
        Map<String, String> info = new HashMap<String, String>();
        for (Map.Entry<String, ?> e : userPrefs().getAll().entrySet()) {
            info.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return info;
    }

    /** Replaces the whole info map (the login answer's data). */
    public void setUserInfo(Map<String, String> info) {
        SharedPreferences.Editor editor = userPrefs().edit().clear();
        if (info != null) {
            for (Map.Entry<String, String> e : info.entrySet()) {
                if (e.getValue() != null) {
                    editor.putString(e.getKey(), e.getValue());
                }
            }
        }
        editor.commit();
    }

    /** Changes one entry; a null value removes it. */
    public void setUserInfoItem(String key, String value) {
        SharedPreferences.Editor editor = userPrefs().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /** Asks the location service for one fix and hands it to the listener on the main thread. */
    public void startBDLocation(final LocationListener listener) {
        final LocationClient client = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.stop();
                if (listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        client.start();
    }

    private SharedPreferences userPrefs() {
        return getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }
}
