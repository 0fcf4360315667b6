/*
 * This is a screen for filing a report made of text, an address, a phone number and up to three
 * attachments, which can be photos or videos. Attachments picked through a chooser dialog land in
 * imageBeans, and setImage redraws the three preview slots from that list. Submitting validates
 * the fields on the UI thread. A worker thread then uploads each photo synchronously, starts
 * FileUploadService for each video, and posts the report through DataPost. Results return to the
 * UI thread as handler messages, and videoUpType decides whether the post's own result or the
 * video upload callback reports the outcome.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ImageBean;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.FileUploadService;
import com.veldetor.yyl.util.FileUploadService.FileUploadCallBack;
import com.veldetor.yyl.util.HttpUpload;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.BaoLiaoVideoSelectDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MyBaoLiao extends Activity implements OnClickListener {
	private FileUploadService fileUploadService;
	
	private ImageView top_lift_back;//返回
	private TextView top_right_btn;//报料
	
	private EditText baoliao_content;//报料内容
	private EditText baoliao_address;//发生地址
	private EditText baoliao_phone;//电话
	
	private ImageView img_add_1;//图片1
	private ImageView img_add_2;//图片2
	private ImageView img_add_3;//图片3
	
	private ImageView img_detail_1;//图片1删除
	private ImageView img_detail_2;//图片2删除
	private ImageView img_detail_3;//图片3删除
	
	/**
	 * Created in onCreate, so handleMessage runs on the main thread. Both the worker thread and
	 * the upload callback use it to touch views.
	 */
	private blHandler handler;
	private UserInfo userInfo;
	
	/**
	 * These are message codes for the handler, not activity request codes, so sharing values with
	 * CAMERA_REQUEST_CODE and the others causes no clash. The handler reacts only to OK, NO and
	 * CLOSE_DAILOG.
	 */
	public final int  SHOW_DAILOG = 1;
	public final int CLOSE_DAILOG =2;
	public final int OK = 3;
	public final int   NO= 4;
	
	/**
	 * UpBaoliao applies this pattern with Matcher.matches(), so the whole phone string must fit
	 * it, not just a substring.
	 */
	private final String regPhoneNum = MyApplication.regPhoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybaoliao);
		// This starts out as the image directory, but the video branch of onActivityResult later
		// overwrites it with a file path. The camera branch therefore sets it again before use.
		mFilePath =MyApplication.ImgPath;
		handler = new blHandler();
		InitLocation();
		try {
			// This must run before intnPage, which prefills the phone field from userInfo. The
			// mobile number is also used as the prefix of uploaded video names.
			userInfo = UserDB_dao.getUsedUser(User.class,MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		intnPage();
	}
	
	
	
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The location listener writes these on every fix.
	 */
	double lon,lat;
	/**
	 * Holds the text the listener last auto-filled. A later fix compares against it to tell
	 * whether the user has since edited the address.
	 */
	private String lastLocatedAddress = "";
	
	
	/**
	 * The listener is registered before start() so the first fix reaches it. Address type "all"
	 * makes fixes carry the city, district and street the listener joins. With a scan span of
	 * 60000 ms, fixes repeat about once a minute until onDestroy stops the client.
	 */
	private void InitLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); 
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(60000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void intnPage() {
		
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_right_btn = (TextView) findViewById(R.id.top_right_btn);
		
		baoliao_content = (EditText) findViewById(R.id.baoliao_content);
		img_add_1 = (ImageView) findViewById(R.id.img_add_1);
		img_add_2 = (ImageView) findViewById(R.id.img_add_2);
		img_add_3 = (ImageView) findViewById(R.id.img_add_3);
		
		img_detail_1 = (ImageView) findViewById(R.id.img_detail_1);
		img_detail_2 = (ImageView) findViewById(R.id.img_detail_2);
		img_detail_3 = (ImageView) findViewById(R.id.img_detail_3);
		
		baoliao_address = (EditText) findViewById(R.id.baoliao_address);
		baoliao_phone = (EditText) findViewById(R.id.baoliao_phone);
		
		top_lift_back.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);
		img_add_1.setOnClickListener(this);
		img_add_2.setOnClickListener(this);
		img_add_3.setOnClickListener(this);
		img_detail_1.setOnClickListener(this);
		img_detail_2.setOnClickListener(this);
		img_detail_3.setOnClickListener(this);
		img_add_1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		img_add_2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		img_add_3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		baoliao_phone.setText(userInfo.getMobile());
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_lift_back:
			finish();
			break;
		case R.id.top_right_btn:
			// Disabled so a second tap cannot start a second submission. Each validation failure
			// in UpBaoliao, and each CLOSE_DAILOG message, turns it back on.
			top_right_btn.setClickable(false);
			UpBaoliao();
			break;
			
			
		case R.id.img_add_1://图片1点击
			selectPhoto();
			break;
			
		case R.id.img_detail_1://图片1关闭
			// setImage shows delete button n only when the list holds at least n items, so the
			// index exists. Removing shifts later items down. For example, removing index 0 from
			// [A,B,C] leaves [B,C], so slot 1 now shows B.
			imageBeans.remove(0);
			setImage();
			break;

		case R.id.img_add_2://图片2
			selectPhoto();
			
			break;
		case R.id.img_detail_2://图片2关闭
			imageBeans.remove(1);
			setImage();
			break;
			
		case R.id.img_add_3://图片3
			selectPhoto();
			break;
		case R.id.img_detail_3://图片3关闭
			imageBeans.remove(2);
			setImage();
			break;
		default:
			break;
		}
		
	}
	
	private Dialog photoDialog;

	private String mFileName = "";
	private final int CAMERA_REQUEST_CODE = 1;// 相机上传请求码
	private final int ALBUM_REQUEST_CODE = 2;// 相册上传请求码
	private final int NATIVE_REQUEST_CODE = 3;// 本地选择视频请求码
	/**
	 * Attachments in display order, at most three. Type 1 marks a photo and type 2 a video, and
	 * the upload loop branches on this type.
	 */
	List<ImageBean> imageBeans=new ArrayList<ImageBean>();

	/*
	 * 添加图片
	 */
	private void selectPhoto(){
		// Listener order must match the order of names, since the dialog pairs them by position.
		// The current attachment count is passed so the dialog can adjust its choices.
		OnClickListener[] listeners = new OnClickListener[] { photoByCamera,photoByAlbum,videoByAlbum };
		String[] names = new String[] { "拍摄照片", "选择本地照片","选择本地视频" };
		Log.e("zzzzz","   拍照    "+imageBeans.size());
		
		photoDialog = new BaoLiaoVideoSelectDialog(MyBaoLiao.this, R.style.MyDialog,
				"选择照片", names, listeners,imageBeans.size());
		photoDialog.getWindow().setGravity(Gravity.BOTTOM);
		photoDialog.show();
	}
	
	// 拍照
	private android.view.View.OnClickListener photoByCamera = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			photoDialog.dismiss();
			photoDialog.cancel();
			photoDialog = null;
			// No output file is supplied, so onActivityResult must read the picture from the
			// result intent, either from its data Uri or from its "data" extra.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}
	};
	// 选择本地照片
	private android.view.View.OnClickListener photoByAlbum = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent_pick = new Intent(Intent.ACTION_PICK, null);
			intent_pick.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent_pick, ALBUM_REQUEST_CODE);
			photoDialog.dismiss();
			photoDialog.cancel();
			photoDialog = null;
		}
	};
	// 视频
	private android.view.View.OnClickListener videoByAlbum = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i_video = new Intent();
			i_video.setType("video/*");
			i_video.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(i_video, NATIVE_REQUEST_CODE);
			photoDialog.dismiss();
			photoDialog.cancel();
			photoDialog = null;
		}
	};
	
	private String mFilePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker adds nothing and leaves the slots unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// 照相上传
		case CAMERA_REQUEST_CODE:
			ImageBean bean1 = new ImageBean();
			Bitmap camera = null;
			// The Uri path is decoded first. The "data" extra bitmap is used only when that fails,
			// and if neither exists a failure toast is shown and nothing is added.
			Uri uri_camera= data.getData();
			if(uri_camera != null) {
				camera = BitmapFactory.decodeFile(uri_camera.getPath());
			}
			if (camera == null) {
				Bundle bundle = data.getExtras();
				if (bundle == null) {
					Toast.makeText(MyBaoLiao.this, "拍照失败", Toast.LENGTH_LONG)
					.show();
					return;
				}
				camera = (Bitmap) bundle.get("data");
			}
			FileOutputStream fos = null;
			try {
				mFilePath = MyApplication.ImgPath;
				// Naming the file with a timestamp keeps successive shots from overwriting each
				// other. Writing the bitmap to disk gives the upload a real file path.
				mFileName = "photo_" + TimeUtil.getTime2SaveImage() + ".jpg";
				File fPath = new File(mFilePath);
				if (!fPath.exists()) {
					fPath.mkdirs();
				}
				File picturefile = new File(mFilePath, mFileName);
				fos = new FileOutputStream(picturefile);
				camera.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				bean1.setBitmap(camera);
				// Directory and name are joined without a separator, so this is a valid path only
				// when ImgPath ends with one.
				bean1.setPath(mFilePath + mFileName);
				bean1.setType(1);
				imageBeans.add(bean1);
				setImage();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// 选择本地照片上传
		case ALBUM_REQUEST_CODE:
			if (data != null) {
				ImageBean bean = new ImageBean();
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// The bitmap is decoded only for the preview slot. The upload uses the
					// filesystem path read from MediaStore below.
					Bitmap bitmap = BitmapFactory.decodeStream(cr
							.openInputStream(uri));
					bean.setBitmap(bitmap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				bean.setPath(cursor.getString(column_index));
				bean.setType(1);
				imageBeans.add(bean);
				setImage();
			}
			break;
		case NATIVE_REQUEST_CODE:
			ImageBean vBean = new ImageBean();
			String url=data.getData().toString();
			Log.e("aaaaa", "  视频地址   "+url);
			if(url.indexOf("file://")!=-1){
				String filePath = url.substring(7, url.length());
				Log.e("aaaaa", "  视频地址  1111 "+filePath);
				mFilePath =filePath;
				mFileName =  Utils.getFileName(filePath);
				String videoformet = Utils.getFileFormet(mFilePath);
				Log.e("zzzzz", "  视屏格式      "+videoformet);
				// The extension must be one of eight formats. Otherwise a toast is shown and
				// nothing is added, though setImage still redraws.
				if(videoformet.equals("3gp")||videoformet.equals("avi")||videoformet.equals("f4v")||videoformet.equals("mkv")||videoformet.equals("mp4")||videoformet.equals("mov")||videoformet.equals("flv")||videoformet.equals("mpg")){
					Bitmap videoThumbnail =createVideoThumbnail(filePath);
					vBean.setBitmap(videoThumbnail); //设置缩略图
					vBean.setPath(filePath);
					vBean.setType(2);
					// The server-side name is the mobile number, an underscore, the current epoch
					// milliseconds and the extension, giving for example "<mobile>_<millis>.mp4".
					vBean.setVideoName(userInfo.getMobile()+"_"+System.currentTimeMillis()+"."+videoformet);
					imageBeans.add(vBean);
				}else{
					Utils.showToast(this,"请选择正确的视屏文件！", 2000);
				}
				setImage();
			}else{
				// Content Uris are resolved through a query for the file path and display name.
				// The extension comes from the display name. An empty cursor adds nothing, and the
				// finally block closes the cursor on every path.
				Cursor cursor = null;
				try {
					final Uri origUri = data.getData();
					final ContentResolver resolver = getContentResolver();
					cursor = resolver.query(origUri, null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String videoPath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						String fileName = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
						Log.d("aaaaa", "地址:" + videoPath + "  名称:" + fileName);
						mFilePath = videoPath;
						mFileName = fileName;
						
						Bitmap videoThumbnail = createVideoThumbnail(videoPath);
						vBean.setBitmap(videoThumbnail); //设置缩略图
						vBean.setPath(videoPath);
						String vformet = Utils.getFileFormet(mFileName);
						vBean.setType(2);
						vBean.setVideoName(userInfo.getMobile()+"_"+System.currentTimeMillis()+"."+vformet);
						imageBeans.add(vBean);
						setImage();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			break;
		}
	}
	
	/**
	 * MediaMetadataRetriever is reached by reflection. Every failure is swallowed, so the caller
	 * receives null when no frame can be read, and setImage then shows a video placeholder for a
	 * lone video. On SDK 10 and later an embedded picture is preferred, and a frame is grabbed
	 * only when none decodes.
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		Class<?> clazz = null;
		Object instance = null;
		Bitmap bitmap = null;
		try 
		{
			clazz = Class.forName("android.media.MediaMetadataRetriever");
			instance = clazz.newInstance();
			
			Method method = clazz.getMethod("setDataSource", String.class);
			method.invoke(instance, filePath);
			// The method name changes between API Level 9 and 10.
			if (Build.VERSION.SDK_INT <= 9) {
			
				bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
			} else {
				byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);
				if (data != null) 
				{
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if(bitmap!=null)
						return bitmap;
				}
				// The no-argument getFrameAtTime picks a frame chosen by the retriever itself.
				bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
			}
		} 
		catch (IllegalArgumentException e) {
		} 
		catch (RuntimeException e) {
		} 
		catch (InstantiationException e) {
		} 
		catch (InvocationTargetException e) {
		} 
		catch (ClassNotFoundException e) {
		} 
		catch (NoSuchMethodException e) {
		} 
		catch (IllegalAccessException e) {
		} 

		finally {
			try {
				// Because this is a finally block, release also runs after the early return of an
				// embedded picture.
				if (instance != null) {
					clazz.getMethod("release").invoke(instance);
				}
			} catch (Exception ignored) {}
		}

		return bitmap;
	}
	
	
	
	/**
	 * This is set on the worker thread once any video is queued, and it stops the post result from
	 * reporting success or failure. It is cleared by UPLOAD_SUCCESS in callBack, or by setImage
	 * when the list becomes empty.
	 */
	private boolean  videoUpType=false;
	/**
	 * The list size is mapped onto three slots. Occupied slots are not clickable, and only the
	 * first empty slot is shown as an add button. A lone video hides slots 2 and 3, so nothing can
	 * be added next to it, while a lone photo reveals slot 2. Any size other than 1 to 3 takes the
	 * empty-list branch.
	 */
	private void setImage(){
		if(imageBeans.size()==1){
			if(imageBeans.get(0).getType()==2){
				if(imageBeans.get(0).getBitmap()==null)
					img_add_1.setBackgroundResource(R.drawable.baoliao_video_bg);
				else
					img_add_1.setImageBitmap(imageBeans.get(0).getBitmap());
				img_add_2.setImageBitmap(null);
				img_add_3.setImageBitmap(null);
				img_add_2.setVisibility(View.GONE);
				img_add_3.setVisibility(View.GONE);
				img_detail_1.setVisibility(View.VISIBLE);
				img_detail_2.setVisibility(View.GONE);
				img_detail_3.setVisibility(View.GONE);
				
				img_add_1.setClickable(false);
				img_add_2.setClickable(true);
				img_add_3.setClickable(true);
			}else{
				img_add_1.setImageBitmap(imageBeans.get(0).getBitmap());
				img_add_2.setImageBitmap(null);
				img_add_3.setImageBitmap(null);
				img_add_2.setVisibility(View.VISIBLE);
				img_add_3.setVisibility(View.GONE);
				img_detail_1.setVisibility(View.VISIBLE);
				img_detail_2.setVisibility(View.GONE);
				img_detail_3.setVisibility(View.GONE);
				
				img_add_1.setClickable(false);
				img_add_2.setClickable(true);
				img_add_3.setClickable(true);
			}
		}else if(imageBeans.size()==2){
			img_add_1.setImageBitmap(imageBeans.get(0).getBitmap());
			img_add_2.setImageBitmap(imageBeans.get(1).getBitmap());
			img_add_3.setImageBitmap(null);
			img_add_2.setVisibility(View.VISIBLE);
			img_add_3.setVisibility(View.VISIBLE);
			img_detail_1.setVisibility(View.VISIBLE);
			img_detail_2.setVisibility(View.VISIBLE);
			img_detail_3.setVisibility(View.GONE);
			
			img_add_1.setClickable(false);
			img_add_2.setClickable(false);
			img_add_3.setClickable(true);
		}else if(imageBeans.size()==3){
			img_add_1.setImageBitmap(imageBeans.get(0).getBitmap());
			img_add_2.setImageBitmap(imageBeans.get(1).getBitmap());
			img_add_3.setImageBitmap(imageBeans.get(2).getBitmap());
			img_detail_1.setVisibility(View.VISIBLE);
			img_detail_2.setVisibility(View.VISIBLE);
			img_detail_3.setVisibility(View.VISIBLE);
			img_add_3.setVisibility(View.VISIBLE);
			img_add_2.setVisibility(View.VISIBLE);
			img_add_1.setClickable(false);
			img_add_2.setClickable(false);
			img_add_3.setClickable(false);
			
		}else{
			// An empty list means no video is pending, so the flag is cleared here as well.
			videoUpType = false;
			img_add_1.setImageBitmap(null);
			img_add_1.setBackgroundResource(R.drawable.baoliao_img_add);
			img_add_2.setVisibility(View.GONE);
			img_add_3.setVisibility(View.GONE);
			img_detail_1.setVisibility(View.GONE);
			img_detail_2.setVisibility(View.GONE);
			img_detail_3.setVisibility(View.GONE);
			img_add_1.setClickable(true);
			img_add_2.setClickable(true);
			img_add_3.setClickable(true);
		}
	}
	
	
	
	//报料提交
	private void UpBaoliao(){
		
		// Checks run in order: content, then address, then phone. Each failure re-enables the
		// submit button and stops before any network work.
		String baoliaoContent = baoliao_content.getText().toString().trim();
		if(baoliaoContent.length()<1){
			Utils.showToast(this, "请填写你要报料的内容！", 0);
			top_right_btn.setClickable(true);
			return;
		}
		final String address =baoliao_address.getText().toString().trim();
		if(address.length()<1){
			Utils.showToast(this, "请填写发生地点", 0);
			top_right_btn.setClickable(true);
			return;
		}
		final String phone =baoliao_phone.getText().toString();
		
		Pattern p = Pattern.compile(regPhoneNum);
		Matcher ma = p.matcher(phone);
		if(!ma.matches())
		{
			Utils.showToast(this, "请填写正确的手机号码", 0);
			top_right_btn.setClickable(true);
			return;
		}
		final String content=baoliaoContent;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DAILOG);
				
				JSONArray url = new JSONArray();
				// The try sits inside the loop, so an IOException skips only that photo and the
				// others still upload. Only photo results go into url, and video uploads run
				// asynchronously without being awaited.
				for(int i = 0;i<imageBeans.size();i++)
				try {
					if(imageBeans.get(i).getType()==1){
						String uploadFile = HttpUpload.uploadFile(imageBeans.get(i).getPath(), MyApplication.uploadUrl, "filedata");
						url.put(uploadFile);
					}else{
						videoUpType = true;
						fileUploadService = new FileUploadService(imageBeans.get(i),callBack,true,handler);
						fileUploadService.start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The post runs once, after every photo has uploaded, whatever the video uploads
				// are still doing.
				String code = DataPost.getbaoliao(MyBaoLiao.this, address,content,phone, url);
				// With no video pending, the code "100" counts as success. Otherwise the outcome
				// is left to callBack's UPLOAD_SUCCESS or UPLOAD_FAIL.
				if(!videoUpType){
					if(code.equals("100")){
						handler.sendEmptyMessage(CLOSE_DAILOG);
						handler.sendEmptyMessage(OK);
					}else{
						handler.sendEmptyMessage(NO);
						handler.sendEmptyMessage(CLOSE_DAILOG);
					}
				}
			}
		}).start();
	}
	
	/**
	 * On OK, the content and attachments are cleared but the address and phone are kept.
	 * CLOSE_DAILOG re-enables submission, and NO only shows a toast.
	 */
	class blHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				Utils.showToast(MyBaoLiao.this, "报料成功", 0);
				baoliao_content.setText("");
				imageBeans.clear();
				setImage();
				break;
			case NO:
				Utils.showToast(MyBaoLiao.this, "报料失败", 0);
				break;
			case CLOSE_DAILOG:
				top_right_btn.setClickable(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	
	/**
	 * The platform thumbnail for the given kind is scaled to width by height.
	 * OPTIONS_RECYCLE_INPUT frees the unscaled bitmap once it has been scaled.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {  
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);  
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);  
		return bitmap;  
	}
	
	
	
	/**
	 * Joins city, district and street, skipping null parts. The address field is overwritten only
	 * when it is empty or still holds the last auto-filled text, so typed input survives later
	 * fixes.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			lon=location.getLongitude();
			lat=location.getLatitude();
			String adress = "";
			if(location.getCity() != null){
				adress+=location.getCity();
			}
			if(location.getDistrict() != null){
				adress+=location.getDistrict();
			}
			if(location.getStreet() != null){
				adress+=location.getStreet();
			}
			String current = baoliao_address.getText().toString();
			if(current.length() == 0 || current.equals(lastLocatedAddress)){
				baoliao_address.setText(adress);
				lastLocatedAddress = adress;
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic location fixes. Only the most recently created FileUploadService is
		// closed, since the field keeps just the last one.
		mLocClient.stop();
		if(fileUploadService!=null)
		fileUploadService.closeFTP();
	}
	
	/**
	 * Only UPLOAD_FAIL and UPLOAD_SUCCESS act. Both re-enable submission, and success also clears
	 * videoUpType so a later photo-only submission reports through the post result again.
	 */
	private FileUploadCallBack callBack=new FileUploadCallBack() {
		
		@Override
		public void setMsg(String name, int i, int num) {
			if(i==FileUploadService.LOGIN_ING){
				Log.e("qqqqq", "正在连接服务器...");
			}else if(i==FileUploadService.LOGIN_FAIL){
				
			}else if(i==FileUploadService.LOGIN_SUNCCESS){
				
			}else if(i==FileUploadService.UPLOAD_ING){
				
			}else if(i==FileUploadService.UPLOAD_FAIL){
				handler.sendEmptyMessage(CLOSE_DAILOG);
				handler.sendEmptyMessage(NO);
				
			}else if(i==FileUploadService.UPLOAD_SUCCESS){
				handler.sendEmptyMessage(CLOSE_DAILOG);
				handler.sendEmptyMessage(OK);
				videoUpType = false;
			}else if(i==FileUploadService.SUBMIT_ING){
				
			}else if(i==FileUploadService.SUBMIT_FAIL){
				
			}else if(i==FileUploadService.SUBMIT_SUCCESS){
				
			}
		}
	};

}
