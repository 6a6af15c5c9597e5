package com.cyvelor.voicerecorder.interpolator;

/**
 * Every interpolator matches its type against these values. Any other value makes getInterpolation
 * return 0.
 */
public class EasingType {
	/**
	 * IN Easing
	 */
	public static final int IN = 0;
	/**
	 * OUT Easing
	 */
	public static final int OUT = 1;
	/**
	 * INOUT Easing
	 */
	public static final int INOUT = 2;
}
