package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

/**
 * Quartic easing: IN is t⁴, OUT mirrors it to finish at 1, and INOUT joins half-size copies at
 * t=0.5. Any other type returns 0.
 */
public class QuartInterpolator implements Interpolator {
	private int type;

	public QuartInterpolator(int type) {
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
		return t * t * t * t;
	}

	private float out(float t) {
		// --t shifts t to t-1, e.g. t=0.5 gives -(0.0625-1) = 0.9375.
		return -((--t) * t * t * t - 1);
	}

	private float inout(float t) {
		// t is doubled, and the second half shifts it by -2 so that t=1 ends at 1.
		if ((t *= 2) < 1)
			return 0.5f * t * t * t * t;
		return -0.5f * ((t -= 2) * t * t * t - 2);
	}
}
