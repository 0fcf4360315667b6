/*
 * Lets the signed-in user edit their profile: name, gender, city, birthday and avatar. The user
 * record comes from the local database and fills the form. Taps then change the shared fields sex,
 * type, mFileNames and the two city names. Saving runs in two steps when a new avatar file exists:
 * the file is uploaded with xUtils, and the returned path is passed to editUserInfo. Without a new
 * avatar, editUserInfo runs directly. That method posts only the fields that differ from the
 * stored record, on a worker thread, and reports back through MyHandler on the main thread.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mrwujay.cascade.activity.BaseActivity;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.view.DatePopu;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 编辑资料
 */
public class UserEditingActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener {
	private Context context;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.mViewProvince)
	private WheelView mViewProvince;
	@ViewInject(R.id.mViewCity)
	private WheelView mViewCity;
	@ViewInject(R.id.user_city_select_layout)
	private RelativeLayout user_city_select_layout;
	@ViewInject(R.id.select_btn)
	private TextView select_btn;
	//头像
	@ViewInject(R.id.user_avatar_layout)
	private RelativeLayout user_avatar_layout;
	@ViewInject(R.id.user_avatar)
	private CircularImage user_avatar;
	@ViewInject(R.id.user_name)
	private EditText user_name;
	@ViewInject(R.id.user_phone)
	private TextView user_phone;
	@ViewInject(R.id.user_city)
	private TextView user_city;
	@ViewInject(R.id.user_birthday)
	public static TextView user_birthday;
	@ViewInject(R.id.user_sex_g)
	private TextView user_sex_g;
	@ViewInject(R.id.user_sex_b)
	private TextView user_sex_b;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.righttitle)
	private TextView righttitle;
	//保存服务上回来的描述
	private String returnDesc;
	InputMethodManager imm ;
	private DatePopu datePopu;
	private final int UP_OK = 1;
	private final int UP_NO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_editing_activity);
		// Injection must come before any use of the annotated fields below, or they stay null.
		ViewUtils.inject(this);
		centertitle.setText("编辑资料");
		righttitle.setText(" 保存 ");
		righttitle.setVisibility(View.VISIBLE);
		context = this;
		// The handler is built here, on the main thread, so messages sent from the save thread are
		// handled on that thread.
		handler = new MyHandler();
		// loadUser must run before setUser, which reads info straight away.
		loadUser();
		setUser();
		user_avatar_layout.setOnClickListener(this);
		user_city.setOnClickListener(this);
		select_btn.setOnClickListener(this);
		leftpic.setOnClickListener(this);
		user_birthday.setOnClickListener(this);
		user_sex_b.setOnClickListener(this);
		user_sex_g.setOnClickListener(this);
		righttitle.setOnClickListener(this);
		setUpListener();
		setUpData();
	}
	
	/**
	 * Stored user record. It is both the baseline for change detection and the object
	 * DataAnalysis.json2UserUpdate merges the server reply into.
	 */
	private UserInfo info;
	private void loadUser() {
		try {
			info = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gender 2 highlights user_sex_g and gender 1 highlights user_sex_b. Any other value
	 * highlights neither and leaves sex at 0.
	 */
	private void setUser() {//设置信息
		MyApplication.bitmapUtils.display(user_avatar, info.getAvatar());
		user_name.setText(info.getUserName());
		if(info.getGender() == 2){
			user_sex_b.setBackgroundResource(R.drawable.text_view_no_border);
			user_sex_g.setBackgroundResource(R.drawable.text_view_border);
			sex = 2;
		}else if (info.getGender() == 1) {
			user_sex_g.setBackgroundResource(R.drawable.text_view_no_border);
			user_sex_b.setBackgroundResource(R.drawable.text_view_border);
			sex = 1;
		}else {
			user_sex_g.setBackgroundResource(R.drawable.text_view_no_border);
			user_sex_b.setBackgroundResource(R.drawable.text_view_no_border);
		}
		// Concatenating with an empty string turns whatever getMobile returns into text for the
		// view.
		user_phone.setText(""+info.getMobile());
		user_city.setText(info.getLocation());
		user_birthday.setText(info.getBirthday());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			finish();
			break;
		case R.id.righttitle:
			// With an avatar file pending, the upload runs first and its success callback calls
			// editUserInfo. Otherwise the profile is saved at once.
			closeKey();
			if(mFileNames != null){
				UpdateImg();
			}else {
				editUserInfo();
			}
			break;
		case R.id.user_city:
			closeKey();
			// Taking focus away from the name field keeps the keyboard from reopening while the
			// wheel picker is shown.
			user_name.setFocusable(false);
			user_name.setFocusableInTouchMode(false);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			user_city_select_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.user_avatar_layout:
			closeKey();
			// Marks the profile as changed, so saving posts even if no text field was edited.
			type = true;
			Intent intent1 = new Intent(context,PhotoWallActivity.class);
			intent1.putExtra("type", 3);
			startActivityForResult(intent1, 3);
			break;
		case R.id.user_sex_b:
			sex = 1;
			closeKey();
			user_sex_g.setBackgroundResource(R.drawable.text_view_no_border);
			user_sex_b.setBackgroundResource(R.drawable.text_view_border);
			break;
		case R.id.user_sex_g:
			sex = 2;
			closeKey();
			user_sex_b.setBackgroundResource(R.drawable.text_view_no_border);
			user_sex_g.setBackgroundResource(R.drawable.text_view_border);
			break;
		case R.id.user_birthday:
			closeKey();
			// The date popup is not opened while the city picker is on screen.
			if(!user_city_select_layout.isShown()){
				datePopu = new DatePopu(UserEditingActivity.this,info.getBirthday());
				datePopu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// Restores the name field's focus and the resize input mode set aside when the picker
		// opened. It then writes the wheel choice as province and city joined by a space.
		case R.id.select_btn:
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			user_name.setFocusable(true);
			user_name.setFocusableInTouchMode(true);
			user_city_select_layout.setVisibility(View.GONE);
			user_city.setText(mCurrentProviceName+" "+mCurrentCityName);
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * phito and PICKED_PHOTO are compared with result codes from PhotoWallActivity.
	 * JIAN_REQUEST_CODE and CAMERA_REQUEST_CODE are request codes for the crop and camera
	 * activities.
	 */
	public final int phito = 7;
	public final int PICKED_PHOTO = 8;
	public final int JIAN_REQUEST_CODE = 9;
	public final int CAMERA_REQUEST_CODE = 10;
	/**
	 * A non-null value means a new avatar is pending upload. It is reset to null when the crop or
	 * the camera is cancelled.
	 */
	private File mFileNames;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Matches the result code, not the request code. PhotoWallActivity answers with 8 plus a
		// "paths" extra to crop a chosen picture, or with 7 to ask for the camera. RESULT_OK is
		// -1, so neither case matches a normal success.
		switch (resultCode) {
		case PICKED_PHOTO:
			String paths = data.getStringExtra("paths");
			Log.e("qqqqq", "paths    "+paths);
			File file = new File(paths);
			startPhotoZoom(Uri.fromFile(file));
			break;
		case phito:
			mFileNames = new File(MyApplication.ImgPath + "photo_" + TimeUtil.getTime2SaveImage()
					+ ".jpg");
			// 打开摄像头拍照
			Utils.getPhotoByCamera(this, CAMERA_REQUEST_CODE, mFileNames);
			break;
		}
		
		switch (requestCode) {
		case JIAN_REQUEST_CODE:// 调用系统裁剪图片返回的
			if (resultCode == RESULT_OK && data != null) {
				setPicToView(data);// 调用保存好的图片
			} else {
				mFileNames = null;
			}
			break;
		case CAMERA_REQUEST_CODE:// 调用相机拍照
			if (resultCode == RESULT_OK) {
				// The camera wrote to mFileNames, and startPhotoZoom then points mFileNames at a
				// fresh file for the crop output. The photo is the input and the new file the
				// result.
				startPhotoZoom(Uri.fromFile(mFileNames));
			} else {
				mFileNames = null;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 发送至截图界面
	public void startPhotoZoom(Uri uri) {
		// The crop writes to a new timestamped file, and that file is what gets uploaded.
		mFileNames = new File(MyApplication.ImgPath + "photo_" + TimeUtil.getTime2SaveImage()
				+ ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The cropper is asked for a square 100 by 100 image. It is both written to mFileNames and
		// returned in the "data" extra.
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("output", Uri.fromFile(mFileNames));
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, JIAN_REQUEST_CODE);

	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(photo);
			// With no bitmap in the extras, the avatar is shown from the file the cropper wrote,
			// and nothing is written here.
			if (photo == null) {
				user_avatar.setImageURI(Uri.fromFile(mFileNames));
				return;
			}
			user_avatar.setImageBitmap(photo);
			// The returned bitmap overwrites the crop output file, so the upload sends this image.
			saveBitmapFile(photo, mFileNames);
		}
	}

	public void saveBitmapFile(Bitmap bitmap, File file) {

		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// JPEG at quality 100. An IOException is only printed, and mFileNames keeps whatever
			// the cropper wrote.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @category 选择城市
	 */
	
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
	}

	private void setUpData() {
		// Runs first because the province adapter and updateCities read mProvinceDatas.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		// updateCities already calls updateAreas, so the second call only recomputes the same city
		// name.
		updateCities();
		updateAreas();
	}

	/**
	 * 根据当前的市，更新当前市名并取区的数据
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// Example: with the province wheel on its third entry and the city wheel at index 0, the
		// current city becomes the first name in that province's city list.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		// A province with no city list gets a single empty entry, so the wheel is never given
		// null.
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resetting to the first city keeps the index inside the new province's list before
		// updateAreas reads it.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change resets the city wheel through updateCities. A city change only
		// refreshes the current city name.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
    }
	//修改
	private int sex = 0;
	/**
	 * userName, city and birthday stay empty unless their value changed. path is filled only by a
	 * successful avatar upload. All of them are posted as they stand.
	 */
	String userName = "";
	String city = "";
	String birthday = "";
	String path = "";
	Boolean type = false;
	private void editUserInfo() {
		// An empty name stops the save with a toast and nothing is sent.
		if(user_name.getText().toString().length() == 0){
			Utils.showToastColor(context, "", "请输入用户名", "", 2000);
		}else {
			if(!info.getUserName().equals(user_name.getText().toString())){
				type = true;
				userName = user_name.getText().toString();
			}
			if(!info.getLocation().equals(user_city.getText().toString())){
				city = user_city.getText().toString();
				type = true;
			}
			if(!info.getBirthday().equals(user_birthday.getText().toString())){
				birthday = user_birthday.getText().toString();
				type = true;
			}
			// Gender has no separate field to fill. sex is always posted, and a difference only
			// marks the profile as changed.
			if(info.getGender() != sex){
				
				type = true;
			}
			// Nothing changed and no avatar tapped: the screen closes without a request.
			if(type){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A network call, so it runs off the main thread. Only the first
							// object of the returned array is inspected.
							JSONArray array = DataPost.editUserInfo(context, userName, path, city, sex, birthday);
							JSONObject jsonObject = array.getJSONObject(0);
							if (jsonObject != null) {
								// A returnCode of "100" means success. The updated user is stored
								// locally before UP_OK closes the screen.
								if("100".equals(jsonObject.getString("returnCode"))){
									UserInfo userInfo = DataAnalysis.json2UserUpdate(info, array);
									UserDB_dao.addUserInfo(userInfo, User.class, MyApplication.userDb);
									handler.sendEmptyMessage(UP_OK);
								}else {
									// returnDesc is set before the message is sent, so the handler
									// reads the server's text.
									returnDesc = jsonObject.getString("returnDesc");
									handler.sendEmptyMessage(UP_NO);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else {
				finish();
			}
		}
	}
	
	/**
	 * 上传头像 uploadHost
	 * 
	 */
	public void UpdateImg() {
		// This local path is the upload URL and hides the field path, which receives the server's
		// stored file path later.
		String path = MyApplication.uploadHost;
		RequestParams params = new RequestParams();
		// The cropped avatar goes as a multipart file under the name "filedata".
		params.addBodyParameter("filedata", mFileNames);
		uploadMethod(params, path);
	}
	
	public void uploadMethod(RequestParams params, String uploadHost) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.e("qqqqq", "    ssssss       " + current + "/" + total);
				} else {
					Log.e("qqqqq", current + "/" + total);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("qqqqq", "responseInfo   " + responseInfo.result);
				if(responseInfo.result != null){
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// The server's reply must hold info.path. That value goes into the field
						// used by editUserInfo, so the avatar change is posted with the profile.
						path = jsonObject.getJSONObject("info").getString("path");
						editUserInfo();
						Log.e("qqqqq", " path "+path);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed upload is only logged, so the profile is not saved and no toast
				// appears.
				Log.e("qqqqq", " error   "+msg);
			}
		});
	}
	
	private void closeKey() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes any soft keyboard on the window that holds the name field.
		imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
	}
	private MyHandler handler;
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The local record was already updated on the worker thread before this message
			// arrived.
			case UP_OK://保存成功
				Utils.showToastColor(context, "", "修改成功", "", 2000);
				finish();
				break;
			case UP_NO:
				Utils.showToastColor(context, "", returnDesc, "", 2000);
				break;
			}
		}
	}
	
}
