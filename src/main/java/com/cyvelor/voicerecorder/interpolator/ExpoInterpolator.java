/*
 * Exponential easing based on powers of 2: IN rises steeply at the end, OUT at the start, and
 * INOUT joins halves at t=0.5. Any other type returns 0.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
	private int type;

	public ExpoInterpolator(int type) {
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
		// t=0 is special-cased because 2^-10, about 0.00098, would otherwise leave the curve
		// slightly above 0 at its start.
		return (float) (t == 0 ? 0 : Math.pow(2, 10 * (t - 1)));
	}

	private float out(float t) {
		// For t ≥ 1 the result is clamped to exactly 1 instead of 1 - 2^-10t.
		return (float) (t >= 1 ? 1 : -Math.pow(2, -10 * t) + 1);
	}

	private float inout(float t) {
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;
		if ((t *= 2) < 1)
			return (float) (0.5 * Math.pow(2, 10 * (t - 1)));
		// Example: t=0.5 doubles to 1 and gives 0.5*(-1+2) = 0.5, the midpoint.
		return (float) (0.5 * (-Math.pow(2, -10 * (t - 1)) + 2));
	}
}
