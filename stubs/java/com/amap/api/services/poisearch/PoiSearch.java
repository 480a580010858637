// Stand-in for the AMap search SDK's PoiSearch: places from Android's Geocoder, answered on the main
// thread with code 1000. With a bound and no keyword (the app's nearby search) the places are the
// Geocoder's addresses around the bound's centre that lie inside its radius; otherwise a name
// search for the city and keyword. Per address: title = featureName, snippet = first address line,
// adCode = its extras' "adcode", distance from the bound's centre. See README.
package com.amap.api.services.poisearch;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    private final Context context;
    private final Query query;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        mainHandler.post(() -> {
            PoiResult result = new PoiResult(search());
            if (listener != null) {
                // The code is always 1000, even when the Geocoder is absent or unreachable and the
                // list is empty, where the SDK reports an error code.
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (!Geocoder.isPresent()) {
            return pois;
        }
        // Pages count from 1; 0 means the first page too.
        int skip = Math.max(0, query.pageNum - 1) * query.pageSize;
        // The Geocoder has no pages, so page 2 of size 20 asks for 40 addresses and keeps those
        // from index 20 on.
        int wanted = skip + query.pageSize;
        List<Address> found;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            if (bound != null && query.keyword.isEmpty()) {
                found = geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), wanted);
            } else {
                found = geocoder.getFromLocationName(query.city + query.keyword, wanted);
            }
        } catch (IOException e) {
            // No address service reached: no places.
            return pois;
        }
        if (found == null) {
            return pois;
        }
        float[] distance = new float[1];
        for (int i = skip; i < found.size() && pois.size() < query.pageSize; i++) {
            Address address = found.get(i);
            if (!address.hasLatitude() || !address.hasLongitude()) {
                continue;
            }
            PoiItem poi = new PoiItem(String.valueOf(i), new LatLonPoint(address.getLatitude(), address.getLongitude()),
                    text(address.getFeatureName()), text(address.getAddressLine(0)));
            if (address.getExtras() != null) {
                poi.setAdCode(address.getExtras().getString("adcode", ""));
            }
            if (bound != null) {
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), address.getLatitude(), address.getLongitude(), distance);
                // Places outside the radius are dropped, not replaced by later ones, so a page can
                // hold fewer than pageSize.
                if (distance[0] > bound.radius) {
                    continue;
                }
                poi.setDistance(Math.round(distance[0]));
            }
            pois.add(poi);
        }
        return pois;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {

        final String keyword;
        /**
         * category and cityLimit are stored but never read by this stub's search, unlike the SDK,
         * which filters by type and keeps to the city.
         */
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;
        boolean cityLimit;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {

        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }
}
