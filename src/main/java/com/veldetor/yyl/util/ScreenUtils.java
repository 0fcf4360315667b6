/*
 * Holds the screen width and height in static fields. They are read from the system display
 * metrics at class load and replaced with an activity's metrics by initScreen.
 */
package com.veldetor.yyl.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕宽高（像素），initScreen 之前为系统默认显示的宽高
 */
public class ScreenUtils {

	private static int screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
	private static int screenH = Resources.getSystem().getDisplayMetrics().heightPixels;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	public static int getScreenW() {
		return screenW;
	}

	public static int getScreenH() {
		return screenH;
	}
}
