/*
 * Blurs a bitmap by running a box blur three times along rows and then along columns, which
 * approximates a Gaussian blur. doBlur reads all pixels into one int array and lets boxBlur
 * alternate between that array and a scratch array of the same size, rows into tmp and columns
 * back into pix. It then writes the result back into the bitmap.
 */
package com.veldetor.yyl.view;

import android.graphics.Bitmap;

/**
 * 图片模糊：水平、垂直方向各做三遍盒式平均，效果接近高斯模糊
 */
public class FastBlur {

	/**
	 * canReuseInBitmap 为 true 时直接改写 sentBitmap（须可修改），否则改写它的副本
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// A radius below 1 returns the bitmap, or its copy, unchanged.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一行（horizontal）或一列的滑动窗口平均，边缘外的像素取边缘值
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// Each output pixel is the per-channel integer average of 2r+1 neighbours along the line;
		// with r = 2, five pixels are averaged.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int last = start + (len - 1) * step;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, len) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// After pixel i is written, the window slides one place: the pixel at i+r+1 (the
				// last pixel once past the end) is added and the one at i-r is removed. Each pixel
				// therefore costs the same work whatever the radius.
				int add = in[i + r + 1 < len ? start + (i + r + 1) * step : last];
				int sub = in[start + clamp(i - r, len) * step];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
