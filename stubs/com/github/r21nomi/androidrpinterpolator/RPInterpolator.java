// Stand-in for com.github.r21nomi.androidrpinterpolator.RPInterpolator (AndroidRPInterpolator), which is not
// served here: an animation interpolator that follows the given Easing curve.
package com.github.r21nomi.androidrpinterpolator;

import android.view.animation.Interpolator;

public class RPInterpolator implements Interpolator {
    private final Easing easing;

    public RPInterpolator(Easing easing) {
        this.easing = easing;
    }

    @Override
    public float getInterpolation(float input) {
        return easing.ease(input);
    }
}
