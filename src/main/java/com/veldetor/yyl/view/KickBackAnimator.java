/*
 * Drives a ValueAnimator along a back ease-out curve. evaluate turns the fraction into elapsed
 * time over mDuration, and calculate returns a value that passes the end slightly before settling
 * on it.
 */
package com.veldetor.yyl.view;

import android.animation.TypeEvaluator;

/**
 * 回弹估值器：先越过终点少许再回到终点（back ease-out）
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

	// 越过终点的幅度
	private final float s = 1.70158f;
	private float mDuration = 0f;

	public void setDuration(float duration) {
		mDuration = duration;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float t = mDuration * fraction;
		float b = startValue.floatValue();
		float c = endValue.floatValue() - startValue.floatValue();
		float d = mDuration;
		return calculate(t, b, c, d);
	}

	/**
	 * t 已用时间，b 起点，c 变化量，d 总时间
	 */
	public Float calculate(float t, float b, float c, float d) {
		// A duration of 0, the default until setDuration is called, jumps straight to the end
		// value.
		if (d == 0) {
			return b + c;
		}
		t = t / d - 1;
		return c * (t * t * ((s + 1) * t + s) + 1) + b;
	}
}
