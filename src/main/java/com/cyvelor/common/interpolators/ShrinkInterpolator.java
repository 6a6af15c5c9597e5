/*
 * Maps animation progress to a cosine wave that drops from 1 to 0 and back up twice.
 */
package com.cyvelor.common.interpolators;

import android.view.animation.Interpolator;

public class ShrinkInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return (float)((Math.cos(4*Math.PI*input)+1)/2);
	}

}
