package com.milatec.drink5.consumer;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder for every Geocoder instance: a run sets the place the host reports. */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    public static List<Address> place = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(place.subList(0, Math.min(maxResults, place.size())));
    }
}
