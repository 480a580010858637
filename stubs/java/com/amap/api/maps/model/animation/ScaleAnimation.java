// Stand-in for the AMap 3D map SDK's ScaleAnimation: a marker scale animation, held as data. See README.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public class ScaleAnimation {

    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;
    private long duration;
    private Interpolator interpolator;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
