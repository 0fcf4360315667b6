/*
 * Lazily creates one shared BitmapUtils, rooted at the application's image path with disk caching
 * on, and returns that same instance to every caller.
 */
package com.veldetor.yyl.xutils.bitmap;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.veldetor.yyl.MyApplication;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {

	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		// Only the first call's Context builds the instance; later calls ignore their argument and
		// return the cached one.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext,
					MyApplication.ImgPath);
			bitmapUtils.configDiskCacheEnabled(true);
		}
		return bitmapUtils;
	}

}
