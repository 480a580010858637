// Stand-in for the AMap search SDK's AoiItem: a named area (campus, estate) around a point. See README.
package com.amap.api.services.geocoder;

public class AoiItem {

    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
