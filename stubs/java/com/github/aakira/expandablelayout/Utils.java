/*
 * Stand-in for Utils of the expandable-layout library (com.github.aakira:expandable-layout), which
 * no registry here serves. Written from its one caller (DealDetails): only createInterpolator(int).
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public class Utils {

    /**
     * 0 accelerate-decelerate, 1 accelerate, 2 decelerate, 3 linear, 4 fast-out-slow-in; any other
     * value gives accelerate-decelerate.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case 1:
                return new AccelerateInterpolator();
            case 2:
                return new DecelerateInterpolator();
            case 3:
                return new LinearInterpolator();
            case 4:
                return new PathInterpolator(0.4f, 0f, 0.2f, 1f);
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
