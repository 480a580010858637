/*
 * Wraps one map marker so it can be removed with a shrink animation; the marker is deleted from
 * the map only after a delay that matches the animation's length.
 */
package com.melvavex.yycarrental.utils;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.Marker;

/**
 * 带缩小动画移除地图标记：the marker shrinks (MyAnimationUtils.removeAnim) and is removed from the
 * map when the animation has run.
 */
public class AnimationRemoveMarker {

    /*与MyAnimationUtils.removeAnim的时长一致*/
    private static final long REMOVE_ANIM_DURATION = 300;

    private final Marker marker;

    public AnimationRemoveMarker(Marker marker) {
        this.marker = marker;
    }

    public void removeMarker() {
        if (marker == null) {
            return;
        }
        marker.setAnimation(MyAnimationUtils.removeAnim());
        marker.startAnimation();
        // Posted to the main looper, so the removal runs on the UI thread 300 ms later, once the
        // shrink has played; a null marker is ignored before this point.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                marker.remove();
            }
        }, REMOVE_ANIM_DURATION);
    }
}
