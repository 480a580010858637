// Stand-in for the AMap location SDK's AMapLocationClient: takes its fixes from Android's
// LocationManager and the address from Android's Geocoder, and reports them as AMapLocation on the
// main thread. The address fields come from the Geocoder's first Address: city = locality,
// district = subLocality, street = thoroughfare, streetNum = subThoroughfare, poiName = featureName,
// aoiName = premises, and adCode / cityCode from its extras "adcode" / "citycode" (Android's Address
// has no such fields). See README.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports the newest last-known fix of the enabled providers at once (error 13 when there is
     * none), then every fix the providers deliver. Without location permission: error 12.
     */
    public void startLocation() {
        stopLocation();
        started = true;
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            post(null, new AMapLocation(12, "缺少定位权限"));
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
            manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
        }
        post(newest, new AMapLocation(13, "定位失败，未获得定位信息，GPS当前不可用"));
    }

    public void stopLocation() {
        if (started) {
            started = false;
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void post(final Location fix, final AMapLocation error) {
        mainHandler.post(() -> {
            if (!started) {
                return;
            }
            if (fix != null) {
                report(fix);
            } else {
                deliver(error);
            }
        });
    }

    private void report(Location fix) {
        if (!option.mockEnable && fix.isMock()) {
            deliver(new AMapLocation(15, "定位结果被模拟"));
            return;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    location.city = text(address.getLocality());
                    location.district = text(address.getSubLocality());
                    location.street = text(address.getThoroughfare());
                    location.streetNum = text(address.getSubThoroughfare());
                    location.poiName = text(address.getFeatureName());
                    location.aoiName = text(address.getPremises());
                    Bundle extras = address.getExtras();
                    if (extras != null) {
                        location.adCode = text(extras.getString("adcode"));
                        location.cityCode = text(extras.getString("citycode"));
                    }
                }
            } catch (IOException e) {
                // No address service reached: the fix is reported without its address.
            }
        }
        deliver(location);
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        if (option.onceLocation) {
            stopLocation();
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
