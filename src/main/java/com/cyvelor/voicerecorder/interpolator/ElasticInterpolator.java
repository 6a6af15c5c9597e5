/*
 * Elastic easing that oscillates around the start (IN) or the target (OUT), with an exponential
 * envelope. amplitude sets the swing size and period sets the oscillation length. INOUT joins two
 * half-size halves at t=0.5. Any other type returns 0. Each curve returns exactly 0 at t=0 and 1
 * for t ≥ 1.
 */
package com.cyvelor.voicerecorder.interpolator;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
	private int type;
	private float amplitude;
	private float period;

	public ElasticInterpolator(int type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}

	@Override
	public float getInterpolation(float input) {
		float output = 0;

		if (type == EasingType.IN) {
			output = in(input, amplitude, period);
		} else if (type == EasingType.OUT) {
			output = out(input, amplitude, period);
		} else if (type == EasingType.INOUT) {
			output = inout(input, amplitude, period);
		}

		return output;
	}

	private float in(float t, float a, float p) {
		float s;
		double p2 = Math.PI * 2;

		// Both ends are returned directly, so the curve hits them exactly instead of through the
		// exponential.
		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;

		// A period of 0 selects 0.3.
		if (p == 0) {
			p = 0.3f;
		}

		// An amplitude below 1, including 0, is replaced by 1 with phase s = p/4. Larger
		// amplitudes get s from asin(1/a).
		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / p2 * Math.asin(1 / a));
		}

		return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s)
				* p2 / p));

	}

	private float out(float t, float a, float p) {
		float s;
		double p2 = Math.PI * 2;

		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;

		if (p == 0) {
			p = 0.3f;
		}

		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / p2 * Math.asin(1 / a));
		}

		// Example with default a=1, p=0.3 at t=0.1: s=0.075, 2^-1 = 0.5, and sin(0.025*2π/0.3) =
		// sin(π/6) = 0.5, so the result is 1.25, past the target.
		return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * p2 / p) + 1);
	}

	private float inout(float t, float a, float p) {
		float s;
		double p2 = Math.PI * 2;

		if (t == 0)
			return 0;
		if (t >= 1)
			return 1;

		if (p == 0) {
			// The INOUT default period is 0.3*1.5 = 0.45, longer than for IN and OUT.
			p = 0.3f * 1.5f;
		}

		if (a == 0 || a < 1) {
			a = 1;
			s = p / 4;
		} else {
			s = (float) (p / p2 * Math.asin(1 / a));
		}

		// t is doubled and then shifted by -1, so each half runs over the same exponent range as
		// IN and OUT.
		if ((t = t * 2) < 1) {
			return -0.5f * (float) (a * (Math.pow(2, 10 * (t -= 1)))
					* Math.sin((t - s) * p2 / p));
		} else {
			return (float) (a * (Math.pow(2, -10 * (t -= 1))) * Math.sin((t - s)
					* p2 / p) * 0.5 + 1);
		}

	}
}
