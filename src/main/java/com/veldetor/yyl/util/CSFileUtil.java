/*
 * Static helpers for the app's private files directory, external storage and downloads. Byte and
 * PNG writes go through openFileOutput, and reads go through openFileInput after checkFileIsExists
 * confirms a regular file at the same location. downloadPICFile buffers an HTTP GET body and hands
 * it to writeLocalFile. The bitmap loaders decode files from getFilesDir(), most of them in two
 * passes: a bounds-only pass, then a subsampled RGB_565 decode followed by cropping or scaling.
 * Most failures are swallowed and reported as false, null, "" or 0.0 rather than thrown.
 */
package com.veldetor.yyl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EncodingUtils;

/**
 * 
 *        封装文件、文件下载、WEB资源下载等
 * 
 */
public class CSFileUtil {

	/**
	 * Charset that getAssetsFile uses to turn the asset bytes into a String.
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * 
	 * 读取assets中的资源文件
	 * 
	 * @param file
	 *            资源文件名
	 * @return
	 */
	public static String getAssetsFile(Context context, String file) {
		// Stays "" when the asset cannot be opened or read, because every exception is caught and
		// only printed.
		String result = "";
		try {
			// The buffer is sized from available() and filled by a single read call.
			InputStream in = context.getResources().getAssets().open(file);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中

			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 
	 * 写文件
	 * 
	 * @param file
	 *            文件名
	 * @param msg
	 *            写文件内容
	 * @return
	 */
	public static boolean writeLocalFile(Context context, String file,
			byte[] msg) {
		// MODE_PRIVATE replaces any earlier content of the file. The result becomes true only
		// after write, flush and close all finish; any IOException, including a failed open,
		// leaves it false.
		boolean res = false;
		try {
			// 打开输出流
			FileOutputStream stream = context.openFileOutput(file,
					Context.MODE_PRIVATE);
			// 写数据
			stream.write(msg);
			stream.flush();
			stream.close();
			// 返回标志
			res = true;
		} catch (IOException e) {
		}
		return res;
	}

	/**
	 * 
	 * 写图片文件
	 * 
	 * @param file
	 *            文件名
	 * @param bmp
	 *            写入的图片
	 * @return
	 */
	public static boolean writeLocalFile(Context context, String file,
			Bitmap bmp) {
		// Same flow as the byte version, but the bitmap is compressed as PNG straight into the
		// stream. PNG is lossless, so the quality value 100 has no effect on the output.
		boolean res = false;
		try {
			// 打开输出流
			FileOutputStream stream = context.openFileOutput(file,
					Context.MODE_PRIVATE);
			// 写数据
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			// 返回标志
			res = true;
		} catch (IOException e) {
		}
		return res;
	}

	/**
	 * 
	 * 读文件
	 * 
	 * @param file
	 *            文件名
	 * @return
	 */
	public static byte[] readLocalFile(Context context, String file) {

		// Null means the file is missing or an IOException occurred, while an empty file yields a
		// zero-length array.
		byte[] datas = null;
		try {
			// The check and openFileInput both resolve the name inside getFilesDir(), so they look
			// at the same file.
			if (CSFileUtil.checkFileIsExists(context, file)) {
				// 读入到内存中
				FileInputStream stream = context.openFileInput(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Copies one byte per read() call until read returns -1 at end of stream.
				while (true) {
					int ch = stream.read();
					if (ch == -1)
						break;
					out.write(ch);
				}
				datas = out.toByteArray();
				stream.close();
				out.close();
			}
		} catch (IOException e) {
		}
		return datas;
	}

	/**
	 * 
	 * 读文件
	 * 
	 * @param file
	 *            文件名
	 * @return
	 */
	public static Bitmap readLocalImageFile(Context context, String file) {

		// Null covers a missing file, a read error, or bytes that decodeByteArray cannot decode as
		// an image.
		Bitmap bmp = null;
		try {
			if (CSFileUtil.checkFileIsExists(context, file)) {
				// 读入到内存中
				FileInputStream stream = context.openFileInput(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while (true) {
					int ch = stream.read();
					if (ch == -1)
						break;
					out.write(ch);
				}
				byte[] datas = out.toByteArray();
				bmp = BitmapFactory.decodeByteArray(datas, 0, datas.length);

				stream.close();
				out.close();
			}
		} catch (IOException e) {
		}
		return bmp;
	}

	/**
	 * Drains the stream to its end and closes it, so the caller cannot read from it afterwards;
	 * any exception yields null.
	 */
	public static byte[] readStreamFile(InputStream is) {
		byte[] datas = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while (true) {
				int ch = is.read();
				if (ch == -1)
					break;
				baos.write(ch);
			}
			datas = baos.toByteArray();

			baos.close();
			is.close();
		} catch (Exception e) {
		}
		return datas;
	}

	/**
	 * Returns true once the whole response body has been read and passed to writeLocalFile. Any
	 * exception, such as a malformed URL, a connect timeout or an HTTP error while getting the
	 * input stream, yields false.
	 */
	static public boolean downloadPICFile(Context mContext, String surl,
			String localFile) {
		boolean res = false;
		try {
			// URL对象1
			URL url = new URL(surl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);

			// 10 * 1000 ms gives a 10 second limit on connecting; no read timeout is set.
			conn.setConnectTimeout(10 * 1000);// 设置请求参数
			conn.setRequestMethod("GET");// 设置请求方法
			conn.setRequestProperty("accept",
					"*/*");// /设置接收的数据类型
			conn.connect();
			// 获得InputStream
			InputStream stream = conn.getInputStream();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				int ch = stream.read();
				if (ch == -1)
					break;
				out.write(ch);
			}
			byte[] datas = out.toByteArray();

			stream.close();
			conn.disconnect();
			out.close();

			// 写本地文件
			writeLocalFile(mContext, localFile, datas);

			return true;

		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * getParent() + separator + getName() rebuilds the files directory's own path, and fileName is
	 * appended under it. isFile is false both for a missing entry and for a directory.
	 */
	static public boolean checkFileIsExists(Context mContext, String fileName) {
		File fileDir = mContext.getFilesDir();
		String sFileName = fileDir.getParent() + File.separator
				+ fileDir.getName() + "/" + fileName;
		File file = new File(sFileName);
		return file.isFile();
	}

	/**
	 * Returns "" unless the name is a regular file. Otherwise lastModified, in milliseconds since
	 * the epoch, is formatted by CSToolsUtil with an empty second argument.
	 */
	public static String getFileDatetime(Context mContext, String fileName) {
		String dt = "";
		File fileDir = mContext.getFilesDir();
		String sFileName = fileDir.getParent() + File.separator
				+ fileDir.getName() + "/" + fileName;
		File file = new File(sFileName);
		if (file.isFile()) {
			dt = CSToolsUtil.fileDateTime2String(file.lastModified(), "");
		}
		return dt;
	}

	/**
	 * Same path construction as checkFileIsExists, but true only for an existing directory.
	 */
	static public boolean checkDirectoryIsExists(Context mContext,
			String dirName) {
		File fileDir = mContext.getFilesDir();
		String sFileName = fileDir.getParent() + File.separator
				+ fileDir.getName() + "/" + dirName;
		File file = new File(sFileName);
		return file.isDirectory();
	}

	/**
	 * mkdir creates only the last path component and returns false if it already exists or its
	 * parent is missing.
	 */
	static public boolean createDirectory(Context mContext, String dirName) {
		File fileDir = mContext.getFilesDir();
		String sFileName = fileDir.getParent() + File.separator
				+ fileDir.getName() + "/" + dirName;
		File file = new File(sFileName);
		return file.mkdir();
	}

	/**
	 * Returns null when the file is missing. The defaultImage resource is decoded only when the
	 * file exists but decodeFile returns null, and an exception during that fallback also leaves
	 * null.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName,
			int defaultImage) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bm = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName) == false)) {
			bm = null;
		} else {
			bm = BitmapFactory.decodeFile(bmpPath);
			if (bm == null) {
				try {
					bm = BitmapFactory.decodeResource(context.getResources(),
							defaultImage);
				} catch (Exception ex) {

				}
			}
		}

		return bm;
	}

	/**
	 * Like the version above but with no fallback resource, so an undecodable file also gives
	 * null.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bm = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName) == false)) {
			bm = null;
		} else {
			bm = BitmapFactory.decodeFile(bmpPath);
		}

		return bm;
	}

	/**
	 * Full-size decode in RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4 and keeps
	 * no alpha.
	 */
	public static Bitmap loadBitmapFromFile_optimizedFromQu(Context context,
			String fileName, int defaultImage) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bitmap = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(bmpPath, options);
		}
		return bitmap;

	}

	/**
	 * Target width is fixed at 500 pixels.
	 */
	public static Bitmap loadBitmapFromFile_optimized(Context context,
			String fileName, int defaultImage) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bitmap = null;
		int configWidth = 500;

		if ((CSFileUtil.checkFileIsExists(context, fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
			// and outHeight, which drive the sample size below.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bmpPath, options);

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			int be = 1;
			// Example: width 1200 gives round(2.4) = 2 and width 1300 gives round(2.6) = 3. Widths
			// of 500 or less keep 1, which means no subsampling.
			if (options.outWidth > configWidth) {
				be = Math.round((float) options.outWidth / configWidth);
			}

			if (be < 1) {
				be = 1;
			}

			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(bmpPath, options);
		}
		return bitmap;

	}

	/**
	 * Subsamples like loadBitmapFromFile_optimized but against maxWidth, then crops from the
	 * top-left corner. Returns null if the file is missing or the decode fails.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName,
			int maxWidth, String p, boolean isjukezhong) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bitmap = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bmpPath, options);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			int be = 1;
			// Example: outWidth 1600 with maxWidth 720 gives round(2.22) = 2.
			if (options.outWidth > maxWidth) {
				be = Math.round((float) options.outWidth / maxWidth);
			}

			if (be < 1) {
				be = 1;
			}

			options.inSampleSize = be;
			Bitmap bmp = BitmapFactory.decodeFile(bmpPath, options);

			if (!isjukezhong) {//只裁剪宽度，使其不超过最大宽度
				if ((bmp != null) && (bmp.getWidth() > 0)
						&& (bmp.getHeight() > 0)) {
					//如果手机显示的宽度大于当前图片值，则为图片大小
					int w = bmp.getWidth() < maxWidth ? bmp.getWidth():maxWidth;
					// Keeps the full height and cuts the width to min(width, maxWidth), so
					// narrower images pass through at their own width.
					Bitmap TempBitmap = Bitmap.createBitmap(bmp, 0, 0,
							w, bmp.getHeight());
					bitmap = TempBitmap;
				}
			} else {//截取
				if ((bmp != null) && (bmp.getWidth() > 0)
						&& (bmp.getHeight() > 0)) {
					// Crops to at most maxWidth by maxWidth / 2, then stretches to exactly that
					// size. Example: maxWidth 600 and a decoded 400×500 image give a 400×300 crop,
					// which is scaled to 600×300.
					Bitmap TempBitmap = Bitmap.createBitmap(bmp, 0, 0,
							(bmp.getWidth() < maxWidth) ? bmp.getWidth() : maxWidth,
							(bmp.getHeight() < (maxWidth / 2)) ? bmp.getHeight() : (maxWidth / 2));
					bitmap = Bitmap.createScaledBitmap(TempBitmap, maxWidth,
							maxWidth / 2, true);
				}
			}
		}
		return bitmap;

	}

	/**
	 * Scales the bitmap to newWidth while keeping its aspect ratio, and returns a new filtered
	 * bitmap.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 按宽度比例计算想要的高度
		int newHeight = (int) (height - ((float) ((width - newWidth) * height) / width));
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);

	}

	/**
	 * Produces a square bitmap of exactly maxWidth × maxWidth, or null when the file is missing or
	 * cannot be decoded.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName,
			int maxWidth, String p) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bitmap = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bmpPath, options);// 获取图像的原始宽度和高度
			int owidth = options.outWidth;
			int oheight = options.outHeight;
			// 设置了此属性一定要记得将值设置为false
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// 按较短的一边计算缩放比例
			int be;
			// Uses the shorter side with ceil. Example: 1000×3000 with maxWidth 300 gives
			// ceil(3.33) = 4, so the image decodes at about 250×750.
			if (owidth <= oheight) {
				be = (int) Math.ceil((float) owidth / maxWidth);
			} else {
				be = (int) Math.ceil((float) oheight / maxWidth);
			}

			// If the bounds pass fails, outWidth is -1, ceil(-1 / maxWidth) truncates to 0, and
			// this clamps it to 1.
			if (be <= 0) {
				be = 1;
			}

			options.inSampleSize = be;
			Bitmap bitmap1 = (BitmapFactory.decodeFile(bmpPath, options));

			if ((bitmap1 != null) && (bitmap1.getWidth() > 0)
					&& (bitmap1.getHeight() > 0)) {
				// Continuing the example, the 250×750 image is cropped to 250×300 from the
				// top-left, then stretched to 300×300.
				Bitmap TempBitmap = Bitmap.createBitmap(bitmap1, 0, 0,
						(bitmap1.getWidth() < maxWidth) ? bitmap1.getWidth() : maxWidth,
						(bitmap1.getHeight() < maxWidth) ? bitmap1.getHeight() : maxWidth);

				bitmap = Bitmap.createScaledBitmap(TempBitmap, maxWidth, maxWidth,
						true);
			}
		}
		return bitmap;

	}

	/**
	 * Fits the image to configWidth × configHeight by subsampling on the limiting side, then crops
	 * from the top-left without any scaling up.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName,
			int configWidth, int configHeight, String p) {

		final String bmpPath = context.getFilesDir() + "/" + fileName;
		Bitmap bitmap = null;

		if ((CSFileUtil.checkFileIsExists(context, fileName))) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bmpPath, options);// 获取图像的原始宽度和高度
			int owidth = options.outWidth;
			int oheight = options.outHeight;
			// 设置了此属性一定要记得将值设置为false
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			// 比较目标宽高比与原图宽高比，决定按宽或按高缩放
			float ramduicibi = (float) configWidth / configHeight;
			float baocunbi = (float) owidth / oheight;
			// Example: a 400×300 target (ratio 1.33) and a 2000×1000 source (ratio 2.0) sample by
			// height, ceil(1000 / 300) = 4, giving 500×250. The crop below then gives 400×250. A
			// result of 0 or less is treated by the decoder like 1.
			if (ramduicibi >= baocunbi) {
				options.inSampleSize = (int) Math.ceil((float) owidth / configWidth);
			} else {
				options.inSampleSize = (int) Math.ceil((float) oheight / configHeight);
			}

			Bitmap bitmap1 = (BitmapFactory.decodeFile(bmpPath, options));

			if ((bitmap1 != null) && (bitmap1.getWidth() > 0) && (bitmap1.getHeight() > 0)) {
				Bitmap TempBitmap = Bitmap.createBitmap(bitmap1, 0, 0, (bitmap1.getWidth() < configWidth) ? bitmap1.getWidth() : configWidth, (bitmap1.getHeight() < configHeight) ? bitmap1.getHeight() : configHeight);
				bitmap = TempBitmap;
			}
		}
		return bitmap;

	}

	/**
	 * Returns null when external storage is not in the MEDIA_MOUNTED state.
	 */
	static public String getSDRootPath() {

		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir == null ? null : sdDir.toString();

	}

	/**
	 * The path rebuilt from parent and name is the files directory itself, so only its contents
	 * are totalled, in megabytes.
	 */
	public static double getAppDataSeze(Context mContext) {
		File fileDir = mContext.getFilesDir();
		String sFileName = fileDir.getParent() + File.separator
				+ fileDir.getName();
		File file = new File(sFileName);
		return getDirSize(file);
	}

	/**
	 * Sums file lengths recursively, with each file converted to megabytes. Example: a 512 KB file
	 * adds 0.5. Directories add nothing themselves.
	 */
	public static double getDirSize(File file) {
		// 判断文件是否存在
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				double size = 0;
				for (File f : children)
					size += getDirSize(f);
				return size;
			} else {// 如果是文件则直接返回其大小,以“兆”为单位
				return (double) file.length() / 1024 / 1024;
			}
		} else {
			// A missing path prints a message and contributes 0.0 instead of failing.
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
			return 0.0;

		}
	}
}
