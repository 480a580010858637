// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocoding through Android's Geocoder,
// answered on the main thread with code 1000. From the Geocoder's addresses near the point: city =
// locality, district = subLocality, street and number = thoroughfare and subThoroughfare of the
// first; a POI per address with a featureName and a position inside the radius, an AOI per address
// with premises. When the Geocoder gives nothing, the street is the point's coordinates. See README.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private static final int MAX_ADDRESSES = 10;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(() -> {
            RegeocodeResult result = new RegeocodeResult(query, regeocode(query));
            if (listener != null) {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private RegeocodeAddress regeocode(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lng = query.point.getLongitude();
        List<Address> found = Collections.emptyList();
        if (Geocoder.isPresent()) {
            try {
                List<Address> answer = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, MAX_ADDRESSES);
                if (answer != null) {
                    found = answer;
                }
            } catch (IOException e) {
                // No address service reached: the address is built from the coordinates below.
            }
        }
        RegeocodeAddress address = new RegeocodeAddress();
        if (found.isEmpty()) {
            address.streetNumber = new StreetNumber(String.format(Locale.US, "%.6f,%.6f", lat, lng), "");
            return address;
        }
        Address first = found.get(0);
        address.city = text(first.getLocality());
        address.district = text(first.getSubLocality());
        address.streetNumber = new StreetNumber(text(first.getThoroughfare()), text(first.getSubThoroughfare()));
        float[] distance = new float[1];
        for (int i = 0; i < found.size(); i++) {
            Address near = found.get(i);
            if (!text(near.getPremises()).isEmpty()) {
                address.aois.add(new AoiItem(near.getPremises()));
            }
            if (!text(near.getFeatureName()).isEmpty() && near.hasLatitude() && near.hasLongitude()) {
                Location.distanceBetween(lat, lng, near.getLatitude(), near.getLongitude(), distance);
                if (distance[0] <= query.radius) {
                    PoiItem poi = new PoiItem(String.valueOf(i), new LatLonPoint(near.getLatitude(), near.getLongitude()),
                            near.getFeatureName(), text(near.getAddressLine(0)));
                    poi.setDistance(Math.round(distance[0]));
                    address.pois.add(poi);
                }
            }
        }
        return address;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }
}
