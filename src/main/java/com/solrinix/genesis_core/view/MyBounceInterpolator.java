/*
 * A damped bounce for button animations: the value overshoots 1 and settles, with the given
 * amplitude (decay time) and frequency (oscillations).
 */
package com.solrinix.genesis_core.view;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
