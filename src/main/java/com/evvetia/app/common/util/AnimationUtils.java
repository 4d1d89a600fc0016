/*
 * Builds a spinning animation that turns a view once per second about its own centre, for as long
 * as it runs.
 */
package com.evvetia.app.common.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    /** A turn about the view's centre each second, repeated until cleared. */
    public static Animation buildRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even, so each repeat joins the next without
        // slowing.
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
