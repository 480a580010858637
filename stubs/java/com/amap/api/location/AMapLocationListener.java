// Stand-in for the AMap location SDK's AMapLocationListener: receives each fix or error. See README.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
