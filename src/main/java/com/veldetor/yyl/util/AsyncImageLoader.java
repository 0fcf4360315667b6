/*
 * Loads images off the main thread: it checks a local file cache first, downloads on a miss, and
 * hands the result back through a Handler. loadBitmap caches under MyApplication.ImgPath plus
 * filename and ".jpg". It returns a cached bitmap at once, or returns null and later delivers the
 * download to ImageCallback. The loadDrawable family names cache files by the MD5 of the URL plus
 * ".png" and leaves reading and downloading to CSFileUtil. Those methods differ in which
 * CSFileUtil reader they use and whether they deliver a Bitmap or a Drawable. Each Handler is
 * built on the calling thread, so these methods need a thread with a Looper, and callbacks run on
 * that thread.
 */
package com.veldetor.yyl.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.veldetor.yyl.MyApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncImageLoader {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	public static AsyncImageLoader asyncImageLoader = null;
	/**
	 * Set at each loadBitmap call and read later by that call's download thread when it saves the
	 * file.
	 */
	private String path;

	public static AsyncImageLoader getInstance() {
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
		return asyncImageLoader;
	}

	/*
	 * imageUrl:需要得到图片的连接 ;filename:需要文件来保存图片;isShrink:本地文件是否按大小缩放读取
	 * imageCallback:回调输出
	 * return Bitmap or null = null时图片在线程中获得
	 */
	public Bitmap loadBitmap(final Context context, final String imageUrl, final String filename, final boolean isShrink,
			final ImageCallback imageCallback) {

		path = MyApplication.ImgPath;
		// The filename is appended directly, so ImgPath must end with a separator: "/x/img/" plus
		// "a" gives "/x/img/a.jpg".
		File file = new File(path + filename + ".jpg");

		Bitmap bitmap = null;
		// On a cache hit the bitmap is returned directly and imageCallback is never called.
		if (file.exists()) {
			if (isShrink) {
				bitmap = (getSDCardBitmap(path + filename + ".jpg"));
			} else {
				bitmap = BitmapFactory.decodeFile(path + filename + ".jpg");
			}
		} else {

			// Built on the caller's thread, so imageLoaded runs there and not on the download
			// thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};

			new Thread() {
				@Override
				public void run() {

					Bitmap bitmap = null;

                    bitmap = loadBitmapFromUrl(imageUrl);

					// 下载成功则保存到文件中
					if (bitmap != null) {

						// Only a successful download is saved, so a failed URL leaves no file and
						// the next call tries again.
						BitmapToFile(path, filename, bitmap);
					}

					// Sent even when bitmap is null, so the callback receives null on failure.
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);

				}
			}.start();

		}
		// Null means a download was started, or that an existing file could not be decoded.
		return bitmap;

	}

	public Bitmap loadBitmapFromUrl(String urlPath) {
		Bitmap bitmap = null;
		ByteArrayOutputStream out = null;
		try {
			URL url = new URL(urlPath);
			// The content is cast to InputStream and copied 1024 bytes at a time into memory
			// before decoding.
			InputStream input = (InputStream) url.getContent();
			BufferedInputStream bis = new BufferedInputStream(input, 1024);
			byte[] temp = new byte[1024];
			out = new ByteArrayOutputStream();

			int i = 0;

			while ((i = bis.read(temp)) != -1) {
				out.write(temp, 0, i);
			}
			out.close();
			bis.close();

		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// out is set only after the stream opens, so an early error returns null; an error
		// mid-read still decodes the bytes copied so far.
		if (out != null) {
			byte[] data = out.toByteArray();

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			if (bitmap == null) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	// 下载图片
	public Bitmap getBitmapFromURL(String src) throws IOException {
		// Decodes straight from the connection stream and passes IOException to the caller instead
		// of logging it.
		URL url = new URL(src);
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		InputStream is = (InputStream) huc.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		huc.disconnect();

		is.close();

		if (bitmap == null) {
			bitmap = null;
		}

		return bitmap;
	}

	// 得到图片
	public static Bitmap getSDCardBitmap(String path) {
		Bitmap bitmap = null;
		// A null or empty path returns null without touching the file system.
		if (path == null || path.length() < 1) {
		} else {

            File file=new File(path);
            BitmapFactory.Options opts=new BitmapFactory.Options();
            // Sample size follows file size in bytes; for example, 100000 bytes falls between
            // 51200 and 307200, so inSampleSize is 4 and each side decodes at about a quarter. The
            // decoder may round values that are not powers of two, such as 6 and 10, down.
            if (file.length()<20480){	//0-20k
                opts.inSampleSize=1;
            }else if(file.length()<51200){//20-50k
                opts.inSampleSize=2;
            }else if(file.length()<307200){//50-300k
                opts.inSampleSize=4;
            }else if(file.length()<819200){//300-800k
                opts.inSampleSize=6;
            }else if(file.length()<1048576){//800-1M
                opts.inSampleSize=8;
            }else{//>1M
                opts.inSampleSize=10;
            }
            bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		}
		return bitmap;
	}

	/**
	 * Returns true only after flush and close both succeed; as in loadBitmap, filepath must end
	 * with a separator.
	 */
	public boolean BitmapToFile(String filepath, String filename, Bitmap bitmap) {
		boolean flag = false;
		if (bitmap == null || filepath == null) {
			return flag;
		}

		File tempf = new File(filepath);
		if (!tempf.exists()) {
			// If mkdirs fails, the error shows up later as an exception from createNewFile or
			// FileOutputStream.
			tempf.mkdirs();
		}

		File f = new File(filepath + filename + ".jpg");
		try {
			// createNewFile returns false for an existing file without throwing, and
			// FileOutputStream then overwrites that file.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return flag;
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return flag;
		}
		// The flag depends only on flush and close, not on the boolean compress returns.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return flag;
		}
		try {
			fOut.close();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Posts the Drawable, or null, as message 0 to the caller's handler instead of using a
	 * callback.
	 */
	public void loadDrawable(final String imageUrl, final Context mContext, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// The cache name comes only from the URL bytes, so one URL always maps to one file
				// whatever the image format.
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, 0);

				Drawable drawable = null;
				if (bmp == null) {
					// On a miss the image is fetched twice: once here to display it and once by
					// downloadPICFile to store it.
					drawable = loadImageFromUrl(imageUrl);
					if (drawable != null) {
						CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					}
				} else {
					drawable = new BitmapDrawable(bmp);
				}

				handler.obtainMessage(0, drawable).sendToTarget();
			}
		}).start();
	}

	/**
	 * Always returns null; the Drawable arrives through callback on the thread that called this
	 * method.
	 */
	public Drawable loadDrawable(final String imageUrl, final Context mContext, final ImageCallbacks callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				callback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, 0);

				Drawable drawable = null;
				if (bmp == null) {
					drawable = loadImageFromUrl(imageUrl);
					if (drawable != null) {
						CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					}
				} else {
					drawable = new BitmapDrawable(bmp);
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();

		return null;
	}

	/**
	 * Checks the cache with the _optimizedFromQu reader, but after a download it rereads the file
	 * with plain loadBitmapFromFile.
	 */
	public Drawable loadDrawable_ToBitmap(final String imageUrl, final Context mContext,
			final ImageCallback_bitmap callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				callback.imageLoaded(bmp, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(mContext, localFileName, 0);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, 0);
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		}.start();

		return null;
	}

	/**
	 * Uses the _optimizedFromQu reader both before and after a download, then wraps the result as
	 * a Drawable.
	 */
	public Drawable loadDrawable_optimizedFromQu(final String imageUrl, final Context mContext,
			final ImageCallbacks callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				callback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(mContext, localFileName, 0);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(mContext, localFileName, 0);
				}

				// Wraps even a null bitmap, so the callback receives a BitmapDrawable object
				// rather than null when loading fails.
				Drawable drawable = new BitmapDrawable(bmp);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();

		return null;
	}

	/**
	 * Same flow as the overload above, but it delivers the raw Bitmap, which may be null.
	 */
	public Drawable loadDrawable_optimizedFromQu(final String imageUrl, final Context mContext,
			final ImageCallback_bitmap callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				callback.imageLoaded(bmp, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(mContext, localFileName, 0);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimizedFromQu(mContext, localFileName, 0);
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		}.start();

		return null;
	}

	/**
	 * Same flow as loadDrawable_optimizedFromQu, using CSFileUtil's _optimized reader.
	 */
	public Drawable loadDrawable_optimized(final String imageUrl, final Context mContext,
			final ImageCallbacks callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				callback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext, localFileName, 0);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext, localFileName, 0);
				}

				Drawable drawable = new BitmapDrawable(bmp);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();

		return null;
	}

	/**
	 * Posts the wrapped Drawable to the caller's handler as message 0; the return value is always
	 * null.
	 */
	public Drawable loadDrawable_optimized(final String imageUrl, final Context mContext, final Handler handler) {
		new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext, localFileName, 0);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile_optimized(mContext, localFileName, 0);
				}

				Drawable drawable = new BitmapDrawable(bmp);
				handler.obtainMessage(0, drawable).sendToTarget();
			}
		}.start();

		return null;
	}

	/**
	 * Returns the started thread instead of null; width is passed to both the cache read and the
	 * read after download.
	 */
	public Thread loadDrawable(final String imageUrl, final Context mContext, final int width,
			final ImageCallback_bitmap callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				callback.imageLoaded(bmp, imageUrl);
			}
		};

		Thread th = new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, "");

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, "");
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		};
		th.start();

		return th;
	}

	/**
	 * Same pattern with width and height, delivering a BitmapDrawable that wraps the result even
	 * when it is null.
	 */
	public Thread loadDrawable(final String imageUrl, final Context mContext, final int width, final int height,
			final ImageCallbacks callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				callback.imageLoaded(drawable, imageUrl);
			}
		};

		Thread th = new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, height, "");

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, height, "");
				}

				Drawable drawable = new BitmapDrawable(bmp);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		};
		th.start();

		return th;
	}

	/**
	 * width and flag are passed to both the cache read and the read after download.
	 */
	@SuppressLint("HandlerLeak")
	public Thread loadDrawable(final String imageUrl, final Context mContext, final int width, final String x,
			final boolean flag, final ImageCallback_bitmap callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bmp = (Bitmap) msg.obj;
				callback.imageLoaded(bmp, imageUrl);
			}
		};

		Thread th = new Thread() {
			public void run() {
				String localFileName = MD5Util.getMD5(imageUrl.getBytes()) + ".png";
				Bitmap bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, "", flag);

				if (bmp == null) {
					CSFileUtil.downloadPICFile(mContext, imageUrl, localFileName);
					bmp = CSFileUtil.loadBitmapFromFile(mContext, localFileName, width, "", flag);
				}

				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		};
		th.start();

		return th;
	}

	/**
	 * Any failure, such as a bad URL or unreadable data, is swallowed and gives null.
	 */
	public Drawable loadImageFromUrl(String imageUrl) {
		Drawable drawable = null;
		try {
			// PatchInputStream makes skip requests on the network stream run to completion while
			// the decoder reads.
			drawable = Drawable.createFromStream(new PatchInputStream(new URL(imageUrl).openStream()), "src");
		} catch (Exception e) {
		}
		return drawable;
	}

	/**
	 * Drawable callback used by the Drawable-returning loaders.
	 */
	public interface ImageCallbacks {
		public void imageLoaded(Drawable drawable, String imageUrl);
	}

	public interface ImageCallback_bitmap {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	// 保证 skip 跳过所需的全部字节
	public class PatchInputStream extends FilterInputStream {

		public PatchInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			// Loops until n bytes are skipped: for n=1000, skips of 512 and then 488 return 1000.
			// If the inner stream skips 0, the loop stops and returns the count skipped so far.
			long m = 0L;
			while (m < n) {
				long _m = in.skip(n - m);
				if (_m == 0L)
					break;
				m += _m;
			}
			return m;
		}
	}

	/**
	 * Has the same shape as ImageCallback_bitmap but is a separate type, used only by loadBitmap.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
