/*
 * Circular easing built from quarter-circle arcs via sqrt: IN starts slowly, OUT ends slowly, and
 * INOUT joins scaled halves of both. Any other type returns 0.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class CircInterpolator implements Interpolator {
	private int type;

	public CircInterpolator(int type) {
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
		return (float) -(Math.sqrt(1 - t * t) - 1);
	}

	private float out(float t) {
		// --t shifts t to t-1, e.g. t=0.5 gives sqrt(0.75), about 0.866. A shifted value beyond ±1
		// takes the sqrt of a negative number, which gives NaN.
		return (float) Math.sqrt(1 - (--t * t));
	}

	private float inout(float t) {
		if ((t *= 2) < 1)
			return (float) (-0.5f * (Math.sqrt(1 - t * t) - 1));
		return (float) (0.5 * (Math.sqrt(1 - (t -= 2) * t) + 1));
	}
}
