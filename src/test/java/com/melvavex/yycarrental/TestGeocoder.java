package com.melvavex.yycarrental;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The platform's address service for the tests (use with {@code @Config(shadows = TestGeocoder.class)}): a few places
 * in Shenzhen's Futian district. Robolectric's own Geocoder shadow keeps its answers per Geocoder object, and the AMap
 * stand-ins make a new Geocoder per call, so these answers are the same for every Geocoder. By position: the places
 * nearest first; by name: the places whose city + name start with the text.
 */
@Implements(Geocoder.class)
public class TestGeocoder {
    /** Site 101's centre, where the tests stand. */
    public static final double HOME_LAT = 22.5431;
    public static final double HOME_LNG = 114.0579;

    public static final List<Address> PLACES = Arrays.asList(
            place("市民中心", "市民中心", HOME_LAT, HOME_LNG, "福中三路", "1号"),
            place("会展中心", null, 22.5370, 114.0600, "福华三路", "111号"),
            place("华强北", null, 22.5470, 114.0850, "华强北路", "2号"));

    private static Address place(String name, String premises, double lat, double lng, String street, String number) {
        Address address = new Address(Locale.CHINA);
        address.setFeatureName(name);
        address.setPremises(premises);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setLocality("深圳市");
        address.setSubLocality("福田区");
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setAddressLine(0, "深圳市福田区" + street + number);
        Bundle extras = new Bundle();
        extras.putString("adcode", "440300");
        extras.putString("citycode", "0755");
        address.setExtras(extras);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>(PLACES);
        nearest.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : PLACES) {
            if (found.size() < maxResults && (address.getLocality() + address.getFeatureName()).startsWith(name)) {
                found.add(address);
            }
        }
        return found;
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }
}
