/*
 * Back easing curve for Android animations: it dips below 0 (IN) or overshoots past 1 (OUT) by an
 * amount set by overshot, then reaches its end value. type selects IN, OUT or INOUT from
 * EasingType, and any other value returns 0 for every input.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class BackInterpolator implements Interpolator {
	private int type;
	private float overshot;

	public BackInterpolator(int type, float overshot) {
		this.type = type;
		this.overshot = overshot;
	}

	@Override
	public float getInterpolation(float input) {
		float output = 0;

		if (type == EasingType.IN) {
			output = in(input, overshot);
		} else if (type == EasingType.OUT) {
			output = out(input, overshot);
		} else if (type == EasingType.INOUT) {
			output = inout(input, overshot);
		}

		return output;
	}

	private float in(float t, float s) {
		// A value of 0 selects the default 1.70158.
		if (s == 0f) {
			s = 1.70158f;
		}
		// Example: t=0.5 with the default s gives 0.25*(1.35079-1.70158), about -0.088, which is
		// below the start.
		return t * t * ((s + 1) * t - s);
	}

	private float out(float t, float s) {
		if (s == 0f) {
			s = 1.70158f;
		}
		// --t shifts t to t-1 before the product. t=0.5 gives about 1.088, which is above the end.
		return --t * t * ((s + 1) * t + s) + 1;
	}

	private float inout(float t, float s) {
		if (s == 0f) {
			s = 1.70158f;
		}
		// Each branch scales s by 1.525 once, so a single call scales it only one time.
		if ((t *= 2) < 1)
			return 0.5f * (t * t * (((s *= (1.525)) + 1) * t - s));
		return 0.5f * ((t -= 2) * t * (((s *= (1.525)) + 1) * t + s) + 2);
	}
}
