package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

/**
 * Quadratic easing: IN is t², OUT is its mirror -t(t-2) ending at 1, and INOUT joins half-size
 * copies at t=0.5. Any other type returns 0.
 */
public class QuadInterpolator implements Interpolator {
	private int type;

	public QuadInterpolator(int type) {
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
		return t * t;
	}

	private float out(float t) {
		// Example: t=0.5 gives -0.5*(-1.5) = 0.75.
		return -t * (t - 2);
	}

	private float inout(float t) {
		if ((t *= 2) < 1) {
			return 0.5f * t * t;
		} else {
			// Example: t=0.75 doubles to 1.5, --t makes it 0.5, and the result is -0.5*(0.5*-1.5 -
			// 1) = 0.875.
			return -0.5f * ((--t) * (t - 2) - 1);
		}
	}
}
