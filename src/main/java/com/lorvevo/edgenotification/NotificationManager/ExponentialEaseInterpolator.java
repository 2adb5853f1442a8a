/*
 * Eases animation time with 1 − curvature^−t, scaled by its value at t = 1 so output runs 0 to 1;
 * for curvature 10, t = 0.5 gives 0.684 × 1.111 ≈ 0.76.
 */
package com.lorvevo.edgenotification.NotificationManager;

import android.animation.TimeInterpolator;

final class ExponentialEaseInterpolator implements TimeInterpolator {
    private final float normalizer;
    private int curvature;

    ExponentialEaseInterpolator(int curvature) {
        this.curvature = curvature;
        this.normalizer = 1.0F / curve(1.0F, curvature);
    }

    private static float curve(float ratio, int curvature) {
        return (float) -Math.pow(curvature, -ratio) + 1.0F;
    }

    @Override
    public float getInterpolation(float ratio) {
        return curve(ratio, this.curvature) * this.normalizer;
    }
}
