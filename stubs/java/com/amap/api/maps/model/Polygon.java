// Stand-in for the AMap 3D map SDK's Polygon: a polygon kept on the map as data. See README.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> onMap;
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final float zIndex;

    /** Made by AMap.addPolygon; onMap is the map's polygon list, which remove() leaves. */
    public Polygon(PolygonOptions options, List<Polygon> onMap) {
        this.onMap = onMap;
        points = new ArrayList<>(options.points);
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        zIndex = options.zIndex;
    }

    /** Even-odd ray casting in latitude/longitude. */
    public boolean contains(LatLng point) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void remove() {
        onMap.remove(this);
    }
}
