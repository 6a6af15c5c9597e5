/*
 * Bounce easing curve: OUT is four parabolic arcs that bounce up to 1, IN mirrors OUT, and INOUT
 * joins half-size copies of the two. Any type other than the three EasingType values returns 0.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	private int type;

	public BounceInterpolator(int type) {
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

	private float out(float t) {
		// The breakpoints are at 1/2.75, 2/2.75 and 2.5/2.75. t=0.2 gives 7.5625*0.04 = 0.3025,
		// and t=1 gives 0.015625+0.984375 = 1.
		if (t < (1 / 2.75)) {
			return 7.5625f * t * t;
		} else if (t < (2 / 2.75)) {
			return 7.5625f * (t -= (1.5f / 2.75)) * t + 0.75f;
		} else if (t < (2.5 / 2.75)) {
			return 7.5625f * (t -= (2.25f / 2.75)) * t + 0.9375f;
		} else {
			return 7.5625f * (t -= (2.625f / 2.75)) * t + 0.984375f;
		}
	}

	private float in(float t) {
		// Mirrors out through the point (0.5, 0.5), e.g. in(0) = 1 - out(1) = 0.
		return 1 - out(1 - t);
	}

	private float inout(float t) {
		return t < 0.5 ? in(t * 2) * 0.5f : out(t * 2 - 1) * 0.5f + 0.5f;
	}
}
