// Stand-in for the AMap 3D map SDK's Marker: a marker kept on the map as data. See README.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.ScaleAnimation;

import java.util.List;

public final class Marker {

    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float zIndex;
    private float rotateAngle;
    private final boolean draggable;
    private boolean infoWindowEnable;
    private boolean visible = true;
    private boolean clickable = true;
    private Object object;
    private ScaleAnimation animation;

    /** Made by AMap.addMarker; onMap is the map's marker list, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        position = options.position;
        title = options.title;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        draggable = options.draggable;
        infoWindowEnable = options.infoWindowEnable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Degrees, counter-clockwise from north (SensorEventHelper turns the location marker with it). */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnimation(ScaleAnimation animation) {
        this.animation = animation;
    }

    /** Nothing is drawn, so the animation has nothing to scale; the marker simply stays as it is. */
    public void startAnimation() {
    }

    public void remove() {
        onMap.remove(this);
    }
}
