package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

/**
 * Sinusoidal easing over a quarter or half cosine wave: IN starts slowly, OUT ends slowly, and
 * INOUT is symmetric about 0.5. Any other type returns 0.
 */
public class SineInterpolator implements Interpolator {
	private int type;

	public SineInterpolator(int type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float t) {
		float output = 0;

		if (type == EasingType.IN) {
			output = in(t);
		} else if (type == EasingType.OUT) {
			output = out(t);
		} else if (type == EasingType.INOUT) {
			output = inout(t);
		}

		return output;
	}

	private float in(float t) {
		// Example: t=0.5 gives 1 - cos(π/4), about 0.293.
		return (float) (-Math.cos(t * (Math.PI / 2)) + 1);
	}

	private float out(float t) {
		// Example: t=0.5 gives sin(π/4), about 0.707.
		return (float) (Math.sin(t * (Math.PI / 2)));
	}

	private float inout(float t) {
		// Covers half a cosine period, so t=0.5 gives -0.5*(0-1) = 0.5.
		return (float) (-0.5 * (Math.cos(Math.PI * t) - 1));
	}
}
