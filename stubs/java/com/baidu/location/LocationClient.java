// Stand-in for the Baidu location SDK's LocationClient: reports the host's position, i.e. LocationManager's newest
// last known location (GPS, network, passive providers, as the option's mode allows), with the address parts from
// android.location.Geocoder (Locale.CHINA). Fixes reach the listeners on the main thread after start()/requestLocation().
// With no known position it reports locType 62 (TypeCriteriaException) and zero coordinates.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) return;
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    /** Starts the client; the first fix follows. */
    public void start() {
        // Each start() gives one fix and then stops. The Baidu SDK keeps locating at the option's
        // scan span when that span is 1000 ms or more.
        if (started) return;
        started = true;
        schedule();
    }

    public void stop() {
        started = false;
        pending = false;
        mainHandler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix; 0 when asked, 1 when the client is not started. A request already waiting is not repeated. */
    public int requestLocation() {
        // Only 0 or 1 comes back here. The Baidu SDK can also answer 2 when no listener is
        // registered, and 6 when requests come too close together.
        if (!started) return 1;
        schedule();
        return 0;
    }

    private void schedule() {
        if (!pending) {
            pending = true;
            mainHandler.post(deliver);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        // Only the newest cached fix is read, and no provider is asked for a fresh one, unlike the
        // Baidu SDK, which runs its own positioning. A device with no cached fix therefore gets
        // locType 62 every time.
        Location fix = lastKnownLocation();
        if (fix == null) {
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Coordinates are passed on as LocationManager reports them. The Baidu SDK gives them in
        // the coordinate type chosen on its option.
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (option.needAddress || option.needLocationDescribe) {
            Address address = geocode(fix);
            if (address != null) {
                if (option.needAddress) fillAddress(result, address);
                if (option.needLocationDescribe) result.locationDescribe = address.getFeatureName();
            }
        }
        return result;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        List<String> providers = new ArrayList<>();
        if (option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
            providers.add(LocationManager.PASSIVE_PROVIDER);
        }
        Location newest = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: try the next one
            }
        }
        return newest;
    }

    private Address geocode(Location fix) {
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static void fillAddress(BDLocation result, Address address) {
        result.country = address.getCountryName();
        result.province = address.getAdminArea();
        result.city = address.getLocality();
        result.district = address.getSubLocality();
        result.street = address.getThoroughfare();
        if (address.getMaxAddressLineIndex() >= 0) {
            result.addrStr = address.getAddressLine(0);
        } else {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{result.country, result.province, result.city, result.district, result.street}) {
                if (part != null) sb.append(part);
            }
            result.addrStr = sb.length() > 0 ? sb.toString() : null;
        }
    }
}
