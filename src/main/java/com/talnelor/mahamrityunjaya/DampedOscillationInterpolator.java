/*
 * An animation interpolator that turns elapsed time into a spring-like value starting at 0.
 */
package com.talnelor.mahamrityunjaya;

import android.view.animation.Interpolator;

/**
 * Overshoots and settles like a damped spring: 1 - e^(-t / amplitude) * cos(frequency * t).
 */
public class DampedOscillationInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public DampedOscillationInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 1 - 1 × 1 = 0. At time 1 it is 1 - e^(-1/amplitude)·cos(frequency).
        // Amplitude must be non-zero.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
