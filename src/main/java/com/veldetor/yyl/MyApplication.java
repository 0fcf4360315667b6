package com.veldetor.yyl;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.dbentity.Listen;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.dbhelp.ListenDBHelp;
import com.veldetor.yyl.dbhelp.UserDBHelp;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.xutils.bitmap.BitmapHelp;

/**
 * 应用入口：全局路径、地址、状态和共用对象
 */
public class MyApplication extends Application {

	// 配置文件名
	public static final String SharedPreferenceMame = "yyl_config";

	// 本地文件夹（onCreate 时按应用外部存储目录设置），以 "/" 结尾
	public static String Path;
	/**
	 * Subfolders of Path, each ending in "/", created by initPath.
	 */
	public static String ImgPath;
	public static String download;
	// 录音文件夹，以 "/" 结尾
	public static String mRecorder;
	// 本地 wap 包文件夹，不以 "/" 结尾
	public static String wap;
	// 远程 wap 包地址
	public static String downhtmlUrl = "http://static.example/wap";
	// 启动图文件名（存于 ImgPath，扩展名 .jpg）
	public static String img_name = "loading";

	// H5 页面
	public static String web_home_url;
	/**
	 * Pages inside the unpacked wap folder. special_url and prize_exchange_url end in "?id=", so
	 * callers append the id to them.
	 */
	public static String detail_url;
	public static String special_url;
	public static String gold_Url;
	public static String play_tour_url;
	public static String withdraw_url;
	public static String withdraw_comment_url;
	public static String prize_exchange_url;
	public static String prize_message_url;

	// 上传
	public static String uploadHost = "http://upload.example/upload";
	/**
	 * Copied from uploadHost when the class loads, so a later change to uploadHost does not carry
	 * over to uploadUrl.
	 */
	public static String uploadUrl = uploadHost;
	public static String hostUrl = "";
	// 视频 FTP
	public static String videoUp = "upload.example";
	public static String videoName = "video";
	public static String videoPassword = "video";

	// 版本名（"x.y.z"，取自包信息）
	public static String VERSION_NAME = "1.0.0";
	// 内置 wap 包的版本时间 yyyyMMddHHmm，本地 wap 文件夹早于它时重新解压
	public static long VERSION_HTML = 201601010000L;
	public static String channel = "yyl";
	// 设备唯一标识（保存在配置 "macAdrress"）
	public static String uniqueId;
	// 手机号格式
	public static String regPhoneNum = "^(1(([3578][0-9])|(47)))\\d{8}$";

	// 启动图的更新时间
	public static long loading_updateTime;
	// 金币
	public static int score;
	// 屏幕宽高
	public static int W;
	public static int H;

	// 识别超时（毫秒）：自动识别时用 time_long，否则 time_short
	public static int time = 120000;
	public static int time_long = 600000;
	public static int time_short = 120000;
	// 自动识别是否开启
	public static boolean autoOpenType = false;
	// 识别服务是否在工作
	public static boolean listenServiceType = false;
	public static boolean isListen = false;
	public static boolean listenFirst = false;
	public static boolean listenFalg = false;
	// true 时请求超时不发 POST_TIMEOUT 广播
	public static boolean time_out_type = false;
	// 最近一次识别结果，待加入识别历史
	public static ListenInfo info_history;

	/**
	 * Assigned in onCreate. If a DbException is thrown there, the failure is only logged and these
	 * stay null.
	 */
	public static DbUtils userDb;
	public static DbUtils listenDb;
	public static BitmapUtils bitmapUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that Path and its folders exist before anything below, or any later
		// component, uses them.
		initPath();
		// 上次保存的启动图时间、金币（宽高随后按屏幕重设）
		SharedPreferencesUtil.getData(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		W = dm.widthPixels;
		H = dm.heightPixels;

		// A random UUID is made only when none was saved, and it is stored at once, so the same id
		// comes back on every launch until the app data is cleared.
		uniqueId = SharedPreferencesUtil.getStringData(this, "macAdrress");
		if (uniqueId == null || uniqueId.length() == 0) {
			uniqueId = UUID.randomUUID().toString();
			SharedPreferencesUtil.setParameter(this, "macAdrress", uniqueId);
		}

		// If the package lookup fails, VERSION_NAME keeps its default "1.0.0".
		try {
			VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			userDb = UserDBHelp.getInstance(this, User.class, null, true, false);
			listenDb = ListenDBHelp.getInstance(this, Listen.class, null, true, false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		// 获取上传地址
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on its own thread so the network request doesn't block onCreate; a
					// JSONException is only logged.
					DataPost.getUploadUrl(MyApplication.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 设置并创建本地文件夹和 H5 地址
	 */
	private void initPath() {
		// Rooted in the app-specific external files directory, which is removed when the app is
		// uninstalled.
		Path = getExternalFilesDir(null).getAbsolutePath() + "/yyl/";
		ImgPath = Path + "img/";
		download = Path + "download/";
		mRecorder = Path + "recorder/";
		// wap has no trailing slash, so each page address below adds its own "/".
		wap = Path + "wap";
		// mkdirs also creates Path as the parent; the wap folder itself is not created here.
		new File(ImgPath).mkdirs();
		new File(download).mkdirs();
		new File(mRecorder).mkdirs();

		web_home_url = "file://" + wap + "/index.html";
		detail_url = "file://" + wap + "/detail.html";
		special_url = "file://" + wap + "/special.html?id=";
		gold_Url = "file://" + wap + "/gold.html";
		play_tour_url = "file://" + wap + "/play_tour.html";
		withdraw_url = "file://" + wap + "/withdraw.html";
		withdraw_comment_url = "file://" + wap + "/withdraw_comment.html";
		prize_exchange_url = "file://" + wap + "/prize_exchange.html?id=";
		prize_message_url = "file://" + wap + "/prize_message.html";
	}
}
