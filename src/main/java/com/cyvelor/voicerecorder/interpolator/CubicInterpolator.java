/*
 * Cubic easing: IN is t³, OUT is the same curve mirrored to finish at 1, and INOUT joins half-size
 * copies at t=0.5. Any other type returns 0.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class CubicInterpolator implements Interpolator {
	private int type;

	public CubicInterpolator(int type) {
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
		return t * t * t;
	}

	private float out(float t) {
		// --t shifts t to t-1, e.g. t=0.5 gives -0.125+1 = 0.875.
		return --t * t * t + 1;
	}

	private float inout(float t) {
		// Example: t=0.25 becomes 0.5 and returns 0.5*0.125 = 0.0625.
		if ((t *= 2) < 1)
			return 0.5f * t * t * t;
		return 0.5f * ((t -= 2) * t * t + 2);
	}
}
