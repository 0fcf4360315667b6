/*
 * A splash activity that prepares a local H5 bundle, brings its files in line with a remote tree
 * of MD5 values, and shows a downloadable splash image before opening MainActivity. onCreate
 * copies the zip to storage when it is missing. It extracts the zip when the wap directory is
 * absent or older than MyApplication.VERSION_HTML. It then starts one worker thread that walks the
 * remote tree and downloads missing or changed files, and another that fetches the splash image
 * info. MyHandler controls timing: message 4 checks whether the image needs downloading and, if
 * so, sends message 2 to download it. Message 5, sent three seconds after start, moves to
 * MainActivity at once, or two seconds later when a splash image is cached.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.LoadPic;
import com.veldetor.yyl.model.WebDataInfo;
import com.veldetor.yyl.util.AsyncImageLoader;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.util.ZipExtractorTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	private Context context;
	private MyHandler handler;
	private WebDataInfo dataInfo;
    /**
     * compareJson builds local paths as htmlUrl + url + "/" + key and download URLs as
     * MyApplication.downhtmlUrl (the remote H5 address) with the same suffix.
     */
    private static String htmlUrl = MyApplication.wap;
    private ImageView img_load;
    private ImageView img_gg;
    private LoadPic logiPic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity);
		context = this;
		img_load = (ImageView) findViewById(R.id.img_load);
		img_gg = (ImageView) findViewById(R.id.img_gg);
		// mkdir creates only the last directory level, so the parent of MyApplication.Path must
		// already exist.
		File file = new File(MyApplication.Path);
		if (!file.exists()) {
			file.mkdir();
		}
		
		File fileZip = new File(MyApplication.Path+"wap_local.zip");
		String zipurl = MyApplication.Path + "wap_local.zip";
		// The bundled zip is copied only when no copy is present yet.
		if (!fileZip.exists()) {
			try {
				Utils.copyBigDataToSD(context, zipurl);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 判断h5是否存在
		File files = new File(htmlUrl);
		// With no wap directory, the directory is created and the zip is extracted into Path by an
		// asynchronous task.
		if (!files.exists()) {
			files.mkdir();
			// 解压wap包到本地
			ZipExtractorTask task = new ZipExtractorTask(zipurl,
					MyApplication.Path, context, true);
			task.execute();
		} else {
			// 判断wap包是否更新
			Long time = files.lastModified();
			// The directory's modification time, converted by TimeUtil.str2Dates, is compared with
			// VERSION_HTML; if it is older, the zip is copied again and extracted again.
			if (TimeUtil.str2Dates(time.toString()) < MyApplication.VERSION_HTML) {
				try {
					Utils.copyBigDataToSD(context, zipurl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 开始复制wap包到本地,并解压
				ZipExtractorTask task = new ZipExtractorTask(zipurl,
						MyApplication.Path, context, true);
				task.execute();
			}
		}

		// The tree sync runs on its own thread, alongside the extraction task started above.
		readJson2Map();
		// The handler must exist before setTimer and getCilentStartInfo, both of which send
		// through it.
		handler = new MyHandler();
		context = this;
		setTimer();
		setLoadingPic();
		getCilentStartInfo();
	}

	/**
	 * 计时器
	 */
	private void setTimer() {
		// After 3000 ms, message 5 decides whether to wait for the splash image or leave at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
			}
		}, 3000);
	}
	
    private void checkLoadingPic(){
    	Log.e("qqqqq", "qqqqqqqqqqqqqqqqqqq");
    	//加载图片下载信息
		if(logiPic.getUpdateTime() != MyApplication.loading_updateTime){
			Message msg = new Message();
			msg.what = 2;
			msg.obj = logiPic;
			handler.sendMessage(msg);
		}
		else{
			File file1 = new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
			if(!file1.exists()){
				Message msg = new Message();
				msg.what = 2;
				msg.obj = logiPic;
				handler.sendMessage(msg);
	    	}
		}
    }
	
	/**
	 * Returns true only for text that parses as a JSON object; an MD5 string or a JSON array gives
	 * false.
	 */
	public static boolean isJson(String value) {
        boolean success = false;
        try {
            new JSONObject(value);
            success = true;
        }
        catch (JSONException e) {
        }
        return success;
    }

	/**
	 * @param url
	 *            json对比，不相同的更新
	 */
	public void compareJson(JSONObject json1, final String url) {
		// Object values are treated as subdirectories and string values as expected MD5 hashes.
		// For example, {"js":{"a.js":"…"}} with url "" creates htmlUrl + "/js", recurses with url
		// "/js", and checks htmlUrl + "/js/a.js".
		Iterator<String> i = json1.keys(); // 获取js对象的所有属性名称
		while (i.hasNext()) { // 遍历key,判断本地json是否有key
			final String key = i.next();
			try {
				// Keys that resolve outside the wap directory, such as ones containing "..", are
				// skipped before any directory is made or file downloaded.
				if (!isInsideWapDir(new File(htmlUrl + url + "/" + key))) {
					continue;
				}
				String jsonString = json1.getString(key);
				if (isJson(jsonString)) {
					JSONObject jsonObject = new JSONObject(jsonString);
					String urls = url + "/" + key;
					File file = new File(htmlUrl + urls);
					if (!file.exists()) { // 如果不存在就创建文件夹
						file.mkdirs();
					}
					compareJson(jsonObject, urls); // json中还有json 继续递归
				} else {
					final String md5 = jsonString; // md5 值
					String loadurl = htmlUrl + url + "/" + key; // 文件路径
					if (Utils.fileIsExists(loadurl)) { // 已经存在的文件处理
						final File file = new File(loadurl); // 文件
						String md5s = Utils.getMd5ByFile(
								new File(htmlUrl + url + "/" + key)); // 本地文件的MD5 值
						//32位处理
						if(md5s.length()!=32){
							md5s=Utils.md5_32(md5s);
						}
						if (!( md5.equals(md5s))) {
								// Each mismatched file gets its own download thread, which saves
								// over the existing file.
								new Thread(new Runnable() { // 文件md5 不对 重新获取
								@Override
								public void run() {
									try {
										Utils.saveUrlFile(MyApplication.downhtmlUrl
												+ url + "/" + key, file);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					} else {
						// A missing file is created empty first; if creation fails the error is
						// printed and the download is still attempted.
						final File file = new File(htmlUrl + url, key);

						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Log.e("md5 ", "2 下载    " + MyApplication.downhtmlUrl
											+ url + "/" + key);
									Utils.saveUrlFile(MyApplication.downhtmlUrl + url
											+ "/" + key, file);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			} catch (JSONException e) {
				// Failures are caught per key, so one bad entry is printed and the loop continues
				// with the next key.
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
	 * such as "wap2" from passing as inside "wap".
	 */
	private static boolean isInsideWapDir(File file) throws IOException {
		String base = new File(htmlUrl).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	public void readJson2Map() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					 // The tree is read from the "liveTree" object of the first array element and
					 // compared from the root path "".
					 JSONObject j =DataPost.getLiveTree(context).getJSONObject(0).getJSONObject("liveTree");
					compareJson(j, "");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	public void getCilentStartInfo(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Only a non-null result is saved to preferences and triggers message 4 to
					// check the cached image.
					logiPic = DataPost.getLoginpic(context);
					if(logiPic != null){
						SharedPreferencesUtil.setParameter(context, "loading_updateTime", logiPic.getUpdateTime());
						handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}

	private void loadPic(LoadPic lp){
		final LoadPic lpic = lp;
		new Thread(new Runnable(){
			@Override
			public void run() {
					// The cached image's time in MyApplication.loading_updateTime is updated only
					// after the bitmap has been downloaded and written, so a failed attempt still
					// differs at the next check.
					Bitmap bitmap =  AsyncImageLoader.getInstance().loadBitmapFromUrl(lpic.getImgPath());
					if (bitmap != null) {
							boolean bool = AsyncImageLoader.getInstance().BitmapToFile(MyApplication.ImgPath, MyApplication.img_name, bitmap);
							if(bool){
								MyApplication.loading_updateTime = lpic.getUpdateTime();
							}
					}
			}
		}).start();
	}
	
	private void setLoadingPic(){
		Log.e("qqqqq", "ssssssssssss111111111         111111111111");
		// A cached splash image is decoded and shown at once; if there is none, img_gg stays as
		// laid out.
		File file = new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
		if(file.exists()){
			Log.e("qqqqq", "ssssssssssss111111111         2222222222222222221");
			Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
			img_gg.setImageBitmap(bitmap);
			Log.e("qqqqq", "ssssssssssss111111111    33333333333333333111");
		}
	}
	
	class MyHandler extends Handler {
		private final int GO_PAGE = 1;
		private final int LOAD_PIC = 2;
		private final int GET_PIC = 4;
		private final int SET_PIC = 5;
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// MainActivity is started, with dataInfo under "detail" when it is set, and the splash
			// screen then finishes.
			case GO_PAGE:
				if (dataInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", dataInfo);
					Utils.goOtherPage(context, MainActivity.class, bundle);
				} else {
					Utils.goOtherPage(context, MainActivity.class);
				}
				finish();
				break;
			case GET_PIC:
				checkLoadingPic();
				break;
			case LOAD_PIC:
				// With no stored image time (0), any old cached image is deleted before the new
				// download starts.
				if(MyApplication.loading_updateTime == 0){
					File files = new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
					if(files.exists()){
						files.delete();
					}
				}
				LoadPic lp = (LoadPic) msg.obj;
				loadPic(lp);
				break;
			case SET_PIC:
				//是否有新图片加载
				File file = new File(MyApplication.ImgPath + MyApplication.img_name + ".jpg");
				// When a splash image exists, the loading image is hidden and leaving is delayed
				// 2000 ms, so the splash lasts about five seconds in total instead of three.
				if(file.exists()){
					img_load.setVisibility(View.GONE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run(){
							handler.sendEmptyMessage(GO_PAGE);
						}
					}, 2000);
				}else{
					handler.sendEmptyMessage(GO_PAGE);
				}
				break;
			}
		}
	}
}
