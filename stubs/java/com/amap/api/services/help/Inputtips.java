// Stand-in for the AMap search SDK's Inputtips: place suggestions from Android's Geocoder
// (getFromLocationName, the city put before the text when the query is limited to it), answered on
// the main thread with code 1000. Per address: name = featureName, address = first address line,
// point = its position, adcode = its extras' "adcode". See README.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {

    private static final int MAX_TIPS = 10;

    private final Context context;
    private final InputtipsQuery query;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        mainHandler.post(() -> {
            List<Tip> tips = findTips();
            if (listener != null) {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private List<Tip> findTips() {
        List<Tip> tips = new ArrayList<>();
        if (query.keyword.isEmpty() || !Geocoder.isPresent()) {
            return tips;
        }
        String name = query.cityLimit ? query.city + query.keyword : query.keyword;
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, MAX_TIPS);
            if (found == null) {
                return tips;
            }
            for (Address address : found) {
                LatLonPoint point = address.hasLatitude() && address.hasLongitude()
                        ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null;
                String adcode = address.getExtras() != null ? address.getExtras().getString("adcode", "") : "";
                tips.add(new Tip(text(address.getFeatureName()), text(address.getAddressLine(0)), point, adcode));
            }
        } catch (IOException e) {
            // No address service reached: no suggestions.
        }
        return tips;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }
}
