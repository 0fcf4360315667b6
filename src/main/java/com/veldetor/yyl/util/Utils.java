/*
 * Static helpers shared by the app's screens: intent building for page navigation and dialing,
 * colored spans for toasts and text views, layout-parameter setters, background statistics posts,
 * connectivity and running-service checks, and file, download and image utilities. newIntent is
 * the common step for navigation and adds a new-task flag when the caller is not an Activity. copy
 * is the shared stream loop for the file writers.
 */
package com.veldetor.yyl.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.service.ListenInfoService;
import com.veldetor.yyl.ui.MPlayerActivity;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.ui.WebviewCommentDetail;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.view.FastBlur;

/**
 * 通用工具：页面跳转、提示、视图尺寸、统计、网络、文件和图片
 */
public class Utils {

	// 强调色（数字、评分）
	private static final int COLOR_NUM = Color.parseColor("#fb8c00");
	/**
	 * Used for both colored ends of showToastColor and for amounts in setRedCorlorText.
	 */
	private static final int COLOR_RED = Color.parseColor("#e53935");

	/**
	 * 打开页面
	 */
	public static void goOtherPage(Context context, Class<?> cls) {
		context.startActivity(newIntent(context, cls));
	}

	/**
	 * 打开页面，带上 bundle 中的全部参数
	 */
	public static void goOtherPage(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = newIntent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 打开页面，参数 "detail"
	 */
	public static void goOtherPage(Context context, Class<?> cls, int detail) {
		Intent intent = newIntent(context, cls);
		intent.putExtra("detail", detail);
		context.startActivity(intent);
	}

	/**
	 * 打开页面，参数 "detail"
	 */
	public static void goOtherPage(Context context, Class<?> cls, String detail) {
		Intent intent = newIntent(context, cls);
		intent.putExtra("detail", detail);
		context.startActivity(intent);
	}

	/**
	 * 打开页面，参数 "type" 和 "uid"（网页页面为地址和标题）
	 */
	public static void goOtherPage(Context context, Class<?> cls, String type, String uid) {
		Intent intent = newIntent(context, cls);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	/**
	 * Every goOtherPage overload and IsPush start from this intent, so all of them can be called
	 * from a service or application context.
	 */
	private static Intent newIntent(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// 不是从 Activity 打开时需要新的任务栈
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/**
	 * 打开推送或网页指定的页面：话题详情、评论详情、视频，其余为图文详情
	 */
	public static void IsPush(Context context, WebGoPageInfo goPageInfo) {
		// A url without an http or https scheme is treated as a path under MyApplication.Path and
		// is rewritten in the passed object to a file URL. A null url is left as is.
		if (goPageInfo.getUrl() != null && !goPageInfo.getUrl().contains("http://")
				&& !goPageInfo.getUrl().contains("https://")) {
			goPageInfo.setUrl("file://" + MyApplication.Path + goPageInfo.getUrl());
		}
		String sign = goPageInfo.getPagename();
		Intent intent = newIntent(context, WebviewDetail.class);
		// The page name is checked before the model, so a topicDetail entry opens WebActivity even
		// when its model is 3. setClass keeps the flag that newIntent added.
		if ("topicDetail".equals(sign)) {
			intent.setClass(context, WebActivity.class);
			// The id must parse as an int here; otherwise NumberFormatException is thrown before
			// any page opens.
			intent.putExtra("detail", Integer.parseInt(goPageInfo.getId()));
		} else if ("comment_detail".equals(sign)) {
			intent.setClass(context, WebviewCommentDetail.class);
			intent.putExtra("goPageInfo", goPageInfo);
		} else if ("3".equals(goPageInfo.getModel())) {
			intent.setClass(context, MPlayerActivity.class);
			intent.putExtra("videoUrl", goPageInfo.getUrl());
			intent.putExtra("title", goPageInfo.getTitle());
			intent.putExtra("id", goPageInfo.getId());
		} else {
			intent.putExtra("goPageInfo", goPageInfo);
		}
		context.startActivity(intent);
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 提示：left 和 right 用强调色，center 为正文
	 */
	public static void showToastColor(Context context, String left, String center, String right, int duration) {
		// Spans are applied per piece, so only left and right are colored and center keeps the
		// toast's default color.
		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(color(left, COLOR_RED));
		text.append(center);
		text.append(color(right, COLOR_RED));
		Toast.makeText(context, text, duration).show();
	}

	private static CharSequence color(String text, int color) {
		SpannableString s = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE keeps the color on the given text only, even after more text is
		// appended around it.
		s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/**
	 * 防止重复点击：视图暂停响应 1 秒
	 */
	public static void stopView(final View view) {
		view.setClickable(false);
		// Clickability is restored 1000 ms later through the view's own message queue.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setClickable(true);
			}
		}, 1000);
	}

	/**
	 * 收起软键盘
	 */
	public static void closeKeyword(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the window token of the given view, so any view in the same
		// window will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 数字（强调色）换行后接说明，如 "12\n关注"
	 */
	public static void setCorlorText(TextView textView, String num, String text) {
		SpannableStringBuilder s = new SpannableStringBuilder();
		s.append(color(num, COLOR_NUM));
		s.append("\n").append(text);
		textView.setText(s);
	}

	/**
	 * 金额（红色）换行后接说明，如 "￥10\n被打赏"
	 */
	public static void setRedCorlorText(TextView textView, String num, String text) {
		SpannableStringBuilder s = new SpannableStringBuilder();
		s.append(color(num, COLOR_RED));
		s.append("\n").append(text);
		textView.setText(s);
	}

	/**
	 * 评分文字（强调色）
	 */
	public static CharSequence scoreColor(String score) {
		return color(score, COLOR_NUM);
	}

	/**
	 * 由生日的月、日得到星座
	 */
	public static String getConstellation(int month, int day) {
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
				"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		// 每月中换星座的日子
		int[] edges = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		// Each month's edge is the first day of the next sign. March 20 gives names[2], 双鱼座, and
		// March 21 gives names[3], 白羊座. December 22 and later gives names[12], which wraps back to
		// 摩羯座. month must be 1 to 12.
		return day < edges[month - 1] ? names[month - 1] : names[month];
	}

	/**
	 * 设置视图宽高和外边距
	 */
	public static void initView(View view, int width, int height, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.MarginLayoutParams(width, height);
		}
		lp.width = width;
		lp.height = height;
		// Existing params that do not support margins only get the new size, and the margin
		// arguments are then ignored.
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
		}
		view.setLayoutParams(lp);
	}

	/**
	 * 设置 RelativeLayout 中视图的宽高和外边距
	 */
	public static void initView4Relative(View view, int width, int height, int left, int top, int right,
			int bottom) {
		RelativeLayout.LayoutParams lp;
		// Existing RelativeLayout params are updated in place, so their layout rules survive. Any
		// other kind is replaced by fresh params without rules.
		if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			lp.width = width;
			lp.height = height;
		} else {
			lp = new RelativeLayout.LayoutParams(width, height);
		}
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusBar(Context context) {
		// getIdentifier returns 0 when the platform has no such dimen, and the height is then
		// reported as 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 把图片缩小、模糊后设为视图背景
	 */
	public static void blur(Context context, Bitmap bkg, View view) {
		// Shrinking to 1/8 before blurring makes radius 10 cover a wider area at lower cost; for
		// example, 1080x720 becomes 135x90. The max with 1 keeps very small bitmaps from scaling
		// to zero width or height.
		float scaleFactor = 8;
		int width = Math.max(1, (int) (bkg.getWidth() / scaleFactor));
		int height = Math.max(1, (int) (bkg.getHeight() / scaleFactor));
		Bitmap overlay = Bitmap.createScaledBitmap(bkg, width, height, true);
		overlay = FastBlur.doBlur(overlay, 10, true);
		view.setBackground(new BitmapDrawable(context.getResources(), overlay));
	}

	/**
	 * 页面访问统计
	 */
	public static void getPageName(final Context context, final String pageName) {
		// DataPost.getPageName runs on a new thread and may throw IOException or JSONException.
		// Both are only printed, and the caller gets no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataPost.getPageName(context, pageName);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 内容统计（type 4：打开详情）
	 */
	public static void addStatistics(final Context context, final String id, final int type) {
		// Same fire-and-forget pattern as getPageName: one new thread per call, with errors
		// printed and dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataPost.addStatistics(context, id, type);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Same rule as NetUtil.getNetworkState returning none: no active network, or one that is
		// not connected, gives false.
		return info != null && info.isConnected();
	}

	/**
	 * 电视识别服务是否在运行
	 */
	public static boolean isServiceRunning(Context context) {
		return isServiceRunning(context, ListenInfoService.class.getName());
	}

	/**
	 * 指定类名的服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and a match needs the exact fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 屏幕分辨率 "宽*高"，同时记下宽高
	 */
	public static String getPhoneResolution(Activity activity) {
		// Besides returning text such as "1080*1920", both calls store the sizes in
		// MyApplication.W and MyApplication.H.
		return getPhoneW(activity) + "*" + getPhoneH(activity);
	}

	public static int getPhoneW(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		MyApplication.W = dm.widthPixels;
		return MyApplication.W;
	}

	public static int getPhoneH(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		MyApplication.H = dm.heightPixels;
		return MyApplication.H;
	}

	/**
	 * 拨号（号码）
	 */
	public static void go2Tel(Context context, String tel) {
		go2Tels(context, "tel:" + tel);
	}

	/**
	 * 拨号（"tel:" 地址）
	 */
	public static void go2Tels(Context context, String url) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 唯一 id
	 */
	public static String getUnid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 把 assets 中的 wap 包复制到 strOutFileName
	 */
	public static void copyBigDataToSD(Context context, String strOutFileName) throws IOException {
		// The target file is created or overwritten, and both streams are closed even if copying
		// fails.
		InputStream in = context.getAssets().open("wap_local.zip");
		OutputStream out = new FileOutputStream(strOutFileName);
		try {
			copy(in, out);
		} finally {
			out.close();
			in.close();
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 文件的 MD5（32 位小写十六进制）
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// Reads in 8 KB chunks, so a large file is never held in memory whole.
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			return MD5Util.toHex(md5.digest());
		} catch (IOException e) {
			e.printStackTrace();
			// A read error yields an empty string. A file that cannot be opened instead throws
			// FileNotFoundException from the constructor above.
			return "";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把 MD5 补足 32 位（前面补 0）
	 */
	public static String md5_32(String md5) {
		StringBuilder s = new StringBuilder(md5);
		// Left-pads with zeros, so a 30-character hash gains two leading zeros. Strings of 32 or
		// more characters are returned unchanged.
		while (s.length() < 32) {
			s.insert(0, '0');
		}
		return s.toString();
	}

	/**
	 * 下载 url 到 file
	 */
	public static void saveUrlFile(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 is thrown as an IOException carrying the code and url,
			// before the file is created.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 路径或地址中的文件名，不含扩展名
	 */
	public static String getFileName(String path) {
		// lastIndexOf returns -1 when there is no slash, so the whole path is the name;
		// "/a/b/photo.jpg" gives "photo". A dot at index 0, as in ".nomedia", is kept rather than
		// treated as an extension.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * 文件扩展名（不含 "."）
	 */
	public static String getFileFormet(String path) {
		// "a/b.tar.gz" gives "gz". Without any dot, lastIndexOf is -1 and the whole path is
		// returned.
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 拍照，照片存到 file
	 */
	public static void getPhotoByCamera(Activity activity, int requestCode, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the photo to file, and the result reaches
		// activity.onActivityResult with requestCode.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 把图片存为 JPEG，质量逐步降低直到不超过 100 KB
	 */
	public static void compressImage(Bitmap image, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down from 90 by 10 to a floor of 10 and stops there, so a very large image
		// may still be written above 100 KB.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			// Only the last compressed bytes are written. An I/O error is printed and no exception
			// reaches the caller.
			FileOutputStream out = new FileOutputStream(path);
			try {
				baos.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载网络图片，失败时为 null
	 */
	public static Bitmap loadBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				InputStream in = conn.getInputStream();
				try {
					// decodeStream returns null when the data is not a decodable image, so null
					// covers that case as well as I/O errors.
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Flushes but leaves closing both streams to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}
}
