// Stand-in for com.github.r21nomi.androidrpinterpolator.Easing (AndroidRPInterpolator), which is not served
// here: Robert Penner's easing curves that Home uses, as functions of the animation's fraction 0..1.
package com.github.r21nomi.androidrpinterpolator;

public enum Easing {
    ELASTIC_OUT {
        @Override
        float ease(float t) {
            if (t <= 0f || t >= 1f) {
                return t <= 0f ? 0f : 1f;
            }
            float p = 0.3f;
            return (float) (Math.pow(2, -10 * t) * Math.sin((t - p / 4) * (2 * Math.PI) / p) + 1);
        }
    },
    BACK_IN {
        @Override
        float ease(float t) {
            float s = 1.70158f;
            return t * t * ((s + 1) * t - s);
        }
    };

    abstract float ease(float t);
}
