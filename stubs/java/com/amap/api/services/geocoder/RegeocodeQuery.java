// Stand-in for the AMap search SDK's RegeocodeQuery: a point, a radius in metres and the point's
// coordinate type (GeocodeSearch.AMAP or GPS). See README.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
