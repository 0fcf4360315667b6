// Stand-in for xUtils 2 (com.lidroid.xutils): BitmapUtils, shows images from http(s) URLs and local files in views,
// loaded on worker threads, with a memory cache and an optional disk cache.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final String diskCachePath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Bitmaps by uri, sized in bytes to an eighth of the heap. */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The latest uri asked for each view (main thread only); a result for any other uri is dropped. */
	private final WeakHashMap<View, String> latestUri = new WeakHashMap<View, String>();
	private final Object pauseLock = new Object();
	private boolean paused;
	/**
	 * Off by default in this stub, unlike xUtils 2, where the disk cache is on unless turned off.
	 */
	private boolean diskCacheEnabled;
	private Drawable loadFailedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		// With a null path this stub never uses a disk cache, whereas xUtils 2 then picks a
		// default cache folder under the app's cache directory.
		this(context, null);
	}

	/** diskCachePath: the folder of the disk cache, used once configDiskCacheEnabled(true). */
	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
		this.diskCachePath = diskCachePath;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
		loadFailedDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/** Holds back loads not yet started until resumeTasks. */
	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	/**
	 * Shows uri (an http(s) URL or a local file path) in the view: an ImageView's image, another view's
	 * background. An empty or null uri, or a load that fails, shows the load-failed image if one is set.
	 */
	public <T extends View> void display(final T container, final String uri) {
		latestUri.put(container, uri);
		if (uri == null || uri.length() == 0) {
			if (loadFailedDrawable != null) {
				show(container, loadFailedDrawable);
			}
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			show(container, new BitmapDrawable(context.getResources(), cached));
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(null);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					waitIfPaused();
					loaded = load(uri);
				} catch (IOException e) {
					Log.w("BitmapUtils", uri + ": " + e);
				} catch (InterruptedException e) {
					return;
				}
				final Bitmap bitmap = loaded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(uri, bitmap);
						}
						if (!uri.equals(latestUri.get(container))) {
							return;
						}
						if (bitmap != null) {
							show(container, new BitmapDrawable(context.getResources(), bitmap));
						} else if (loadFailedDrawable != null) {
							show(container, loadFailedDrawable);
						}
					}
				});
			}
		});
	}

	private void show(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}

	private void waitIfPaused() throws InterruptedException {
		synchronized (pauseLock) {
			while (paused) {
				pauseLock.wait();
			}
		}
	}

	/** The decoded image, from the disk cache, the network or the file; null if it does not decode. */
	private Bitmap load(String uri) throws IOException {
		byte[] data;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File cacheFile = diskCacheEnabled && diskCachePath != null ? new File(diskCachePath, md5(uri)) : null;
			if (cacheFile != null && cacheFile.isFile()) {
				data = read(new FileInputStream(cacheFile));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				try {
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() / 100 != 2) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					data = read(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				if (cacheFile != null) {
					cacheFile.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(cacheFile);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				}
			}
		} else {
			data = read(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		// Scaled down by powers of two to about the screen's size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int max = Math.max(metrics.widthPixels, metrics.heightPixels);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = bitmapConfig;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String md5(String s) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
