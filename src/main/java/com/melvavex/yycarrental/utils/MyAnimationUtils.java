/*
 * Builds AMap scale animations: a 350ms grow-in with a slight path-shaped bounce, and a 300ms
 * shrink-out.
 */
package com.melvavex.yycarrental.utils;

import android.graphics.Path;
import android.view.animation.AnticipateInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.amap.api.maps.model.animation.ScaleAnimation;

/** 动画
 *
 ***/
public class MyAnimationUtils {

    /**
     * 放大出现的缩放动画，按路径插值略带回弹
     */
    public static ScaleAnimation growAnim() {
        // The path reaches full scale at 43% of the time, dips to 0.9 at 72%, and returns to 1.
        // PathInterpolatorCompat requires the path to run from (0,0) to (1,1).
        Path animationPath = new Path();
        animationPath.moveTo(0f, 0f);
        animationPath.lineTo(0.43f, 1f);
        animationPath.lineTo(0.72f,0.9f);
        animationPath.lineTo(1f, 1f);
        ScaleAnimation animation= new ScaleAnimation(0,1,0,1);
        animation.setInterpolator(PathInterpolatorCompat.create(animationPath));
        animation.setDuration(350);
        return animation;
    }


    /**
     * 缩小消失的缩放动画
     */
    public static ScaleAnimation removeAnim() {
        ScaleAnimation animation= new ScaleAnimation(1,0,1,0);
        // AnticipateInterpolator first moves the wrong way, so the view grows slightly before
        // shrinking to zero.
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setDuration(300);
        return animation;
    }


}
