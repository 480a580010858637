// Stand-in for the AMap 3D map SDK's Polyline: a line kept on the map as data. See README.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> onMap;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;

    /** Made by AMap.addPolyline; onMap is the map's line list, which remove() leaves. */
    public Polyline(PolylineOptions options, List<Polyline> onMap) {
        this.onMap = onMap;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        zIndex = options.zIndex;
    }

    public void remove() {
        onMap.remove(this);
    }
}
