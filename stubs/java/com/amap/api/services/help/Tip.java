// Stand-in for the AMap search SDK's Tip: one suggested place for the typed text. See README.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private final String name;
    private final String address;
    private final LatLonPoint point;
    private final String adcode;

    Tip(String name, String address, LatLonPoint point, String adcode) {
        this.name = name;
        this.address = address;
        this.point = point;
        this.adcode = adcode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** null when the place has no position. */
    public LatLonPoint getPoint() {
        return point;
    }

    public String getAdcode() {
        return adcode;
    }
}
