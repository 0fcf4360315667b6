/*
 * Loads down-sampled bitmaps from local paths. loadImage serves the LRU cache first. Otherwise it
 * decodes on one of two pool threads, caches the result and hands it to the main thread, which
 * shows it only if the view's tag still holds the same path. loadImage itself touches the view, so
 * it is meant to be called on the main thread.
 */
package com.veldetor.yyl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 在后台加载本地图片的缩略图，放进内存缓存，再显示到 ImageView（ImageView 的 tag 须为该路径）
 */
public class SDCardImageLoader {

	private final LruCache<String, Bitmap> imageCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int screenW;
	private final int screenH;

	public SDCardImageLoader(int screenW, int screenH) {
		this.screenW = screenW;
		this.screenH = screenH;
		// 用可用内存的 1/8 做缓存（单位 KB）
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		imageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/**
	 * smallRate：缩略图约为屏幕的 1/smallRate 宽高
	 */
	public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
		Bitmap cached = imageCache.get(filePath);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears any bitmap left over from a reused view while the decode runs.
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(filePath, smallRate);
				// A file that cannot be decoded leaves the view empty and is not cached, so the
				// next request tries again.
				if (bitmap == null) {
					return;
				}
				imageCache.put(filePath, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表项已复用给别的图片时不再设置
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String filePath, int smallRate) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int reqW = Math.max(1, screenW / smallRate);
		int reqH = Math.max(1, screenH / smallRate);
		int sample = 1;
		// Doubles the sample while both halved dimensions still reach the target. A 4000x3000
		// image with target 360x640 stops at 4, giving 1000x750. When the bounds cannot be read,
		// the sample stays 1 and the second decode returns null.
		while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
