/*
 * Runs the screen where a user creates a fan group for a circle. onCreate reads the circle id and
 * starts a background check of the user's right to create a group. Worker threads and the upload
 * callback report back through the handler with message codes: 3 shows the tips, 2 toasts the
 * server's text, and 1 toasts it and closes the screen. Tapping the icon picks a photo, which is
 * cropped, shown, saved and uploaded, and the returned path goes into iconPath_net. Submit needs
 * the eligibility flag, a signed-in user, a name, a description and that uploaded path before it
 * posts createChatRoom.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.Description;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 创建粉丝群
 */
@ContentView(R.layout.createfans_team_activity)
public class CreateFansTeamActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.leftpic)
	ImageView leftpic;
	@ViewInject(R.id.righttitle)
	TextView righttitle;
	@ViewInject(R.id.centertitle)
	TextView centertitle;

	@ViewInject(R.id.roomteam_icon)
	ImageView roomteam_icon;// 群头像

	@ViewInject(R.id.roomteam_name)
	TextView roomteam_name;// 群名称

	@ViewInject(R.id.roomteam_desc)
	TextView roomteam_desc;// 群介绍

	@ViewInject(R.id.roomteam_submit)
	TextView roomteam_submit;// 创建

	@ViewInject(R.id.roomteam_tip1)
	TextView roomteam_tip1;// 条件1

	@ViewInject(R.id.roomteam_tip2)
	TextView roomteam_tip2;// 条件2

	@ViewInject(R.id.roomteam_tip3)
	TextView roomteam_tip3;// 条件3

	String name, desc;
	Bitmap bitmap;
	File mFileNames;
	/**
	 * iconPath_net stays empty until an icon upload succeeds, and creatChatRoom refuses to submit
	 * while it is empty.
	 */
	private String iconPath = MyApplication.ImgPath + "img_chatroomicon.jpg",
			iconPath_net = "";
	/**
	 * Read from the "detail" intent extra; -1 when the extra is absent, which creatChatRoom
	 * rejects together with any value <= 0.
	 */
	private int circleId;
	/**
	 * isCreateGroup is 0 (the int default) until the eligibility reply is parsed, so icon picking
	 * and submit are both refused before then.
	 */
	private int isCreateGroup, availableNum;

	CusProgress progress;

	private UserInfo userInfo;
	private Context context;
	String tip1, tip2, tip3;
	/**
	 * Filled in server order; handler case 3 maps entries 0, 1 and 2 onto the three tip views.
	 */
	private List<Description> tips = new ArrayList<Description>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Missing extra gives -1, e.g. opening the screen without "detail" makes every submit
		// toast "数据错误".
		circleId = getIntent().getIntExtra("detail", -1);
		centertitle.setText("创建粉丝群");
		righttitle.setVisibility(View.INVISIBLE);

		context = this;
		leftpic.setOnClickListener(this);
		roomteam_icon.setOnClickListener(this);
		roomteam_submit.setOnClickListener(this);
		progress = new CusProgress(this);

		// Called only from onCreate, so eligibility is fetched once per activity instance.
		getDataInfo();

	}

	@Override
	protected void onResume() {
		LogUtils.e("circleId=" + circleId);
		super.onResume();
		// Re-read on every resume, so a sign-in finished on the Login screen counts when this
		// screen comes back.
		try {
			userInfo = UserDB_dao.getUsedUser(User.class,
					MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 获取建群资格信息
	 */
	private void getDataInfo() {
		// The request runs off the main thread; results go through the handler because views may
		// only be touched on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyReceiver receiver = new MyReceiver(
						"http://api.example/myclientapi/dataService");
				receiver.setPublicParameter(context);
				receiver.setPostMethod("getUserAuth");
				receiver.setPostParams();
				receiver.connectPost();
				JSONArray data = receiver.getSource();

				LogUtils.e(data.toString());
				try {
					// "100" is the success code; any other code sends returnDesc to the user as
					// message 2.
					if (data.getJSONObject(0).getString("returnCode")
							.equals("100")) {

						JSONObject itemsObject = data.getJSONObject(0)
								.getJSONObject("fansGroup");

						isCreateGroup = itemsObject.getInt("isCreateGroup");
						availableNum = itemsObject.getInt("availableNum");

						JSONArray item2 = itemsObject
								.getJSONArray("description");
						// Cleared first so the list holds only this reply's entries.
						tips.clear();
						for (int j = 0; j < item2.length(); j++) {
							Description description = new Description();
							description.setText(item2.getJSONObject(j)
									.getString("text"));
							description.setIsSatisfy(item2.getJSONObject(j)
									.getInt("isSatisfy"));
							tips.add(description);
						}

						// 设置数据
						Message message = new Message();
						// Code 3 makes the handler fill the tip views and possibly enable the
						// submit button.
						message.what = 3;
						handler.sendMessage(message);

					} else {
						// 请求失败
						Message message = new Message();
						message.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("returnDesc",
								data.getJSONObject(0).getString("returnDesc"));
						message.setData(bundle);
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * @Description: 创建房间
	 */
	private void creatChatRoom() {

		// Checked before the inputs so a bad circle id is reported even when the form is complete.
		if (circleId <= 0) {
			Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
		} else {
			// Copied into fields on the UI thread because the worker thread below reads name and
			// desc, not the views.
			name = roomteam_name.getText().toString().trim();
			desc = roomteam_desc.getText().toString().trim();

			if (StringUtils.isEmpty(name)) {
				Toast.makeText(context, "请先输入群名称", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(desc)) {
				Toast.makeText(context, "请先输入群介绍", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(iconPath_net)) {
				Toast.makeText(context, "请先选择群头像", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						MyReceiver receiver = new MyReceiver(
								"http://api.example/myclientapi/dataService");
						receiver.setPublicParameter(context);
						receiver.setPostMethod("createChatRoom");
						receiver.addPostParams("circleId", circleId);
						receiver.addPostParams("name", name);
						receiver.addPostParams("description", desc);
						receiver.addPostParams("logPic", iconPath_net);

						receiver.setPostParams();
						receiver.connectPost();
						JSONArray data = receiver.getSource();

						LogUtils.e(data.toString());
						try {
							if (data.getJSONObject(0).getString("returnCode")
									.equals("100")) {
								Message message = new Message();
								// Code 1 toasts the server text and finishes the activity, ending
								// creation.
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString(
										"returnDesc",
										data.getJSONObject(0).getString(
												"returnDesc"));
								message.setData(bundle);
								handler.sendMessage(message);

							} else {
								// 请求失败
								Message message = new Message();
								message.what = 2;
								Bundle bundle = new Bundle();
								bundle.putString(
										"returnDesc",
										data.getJSONObject(0).getString(
												"returnDesc"));
								message.setData(bundle);
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			finish();
			break;
		case R.id.roomteam_icon:
			// Picking is refused only for 0, while submit below requires exactly 1, so any other
			// value allows picking but not creating.
			if (isCreateGroup == 0) {
				Toast.makeText(context, "您当前不符合建群资格", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(context, PhotoWallActivity.class);
				// PhotoWallActivity receives type 6; its result code (7 or 11) decides the next
				// step in onActivityResult.
				intent.putExtra("type", 6);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.roomteam_submit:// 创建
			if (isCreateGroup == 1) {
				if (userInfo != null) {
					creatChatRoom();
				} else {
					// No stored user means submit opens Login instead of posting.
					Utils.goOtherPage(this, Login.class);
				}

			} else {
				Toast.makeText(context, "您当前不符合建群资格", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		}
	}

	/**
	 * 处理通讯
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Toast.makeText(context, msg.getData().getString("returnDesc"),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(context, msg.getData().getString("returnDesc"),
						Toast.LENGTH_SHORT).show();
				break;
			// Every tip shares one "wrong" drawable; satisfied tips get no mark.
			case 3:// 设置状态
				// One drawable is shared by all three tips, sized to the drawable's own minimum
				// width and height.
				Drawable drawable = getResources()
						.getDrawable(R.drawable.wrong);
				// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				roomteam_tip1.setText(tips.get(0).getText());
				roomteam_tip2.setText(tips.get(1).getText());
				roomteam_tip3.setText(tips.get(2).getText());

				// isSatisfy 0 marks a condition as unmet, e.g. [1, 0, 1] marks only the second
				// tip.
				if (tips.get(0).getIsSatisfy() == 0) {
					roomteam_tip1.setCompoundDrawables(drawable, null, null,
							null);
				}

				if (tips.get(1).getIsSatisfy() == 0) {
					roomteam_tip2.setCompoundDrawables(drawable, null, null,
							null);
				}
				if (tips.get(2).getIsSatisfy() == 0) {
					roomteam_tip3.setCompoundDrawables(drawable, null, null,
							null);
				}

				// The button turns blue only when eligible; nothing resets it otherwise.
				if (isCreateGroup == 1) {
					roomteam_submit
							.setBackgroundResource(R.drawable.shape_blue_button);
				}

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.e(requestCode + "||" + resultCode);
		// Both switches run on every result: resultCode 7 opens the camera into a new timestamped
		// file with request code 10, and 11 crops the path given in "paths". The requestCode
		// switch then handles crop (9) and camera (10) returns.
		switch (resultCode) {
			case 7:
				mFileNames = new File(MyApplication.ImgPath + "photo_"
						+ TimeUtil.getTime2SaveImage() + ".jpg");
				Utils.getPhotoByCamera(this, 10, mFileNames);
				break;
			case 11:
				String paths = data.getStringExtra("paths");
				Log.e("qqqqq", "paths    " + paths);
				File file = new File(paths);
				startPhotoZoom(Uri.fromFile(file));
				break;
		}

		switch (requestCode) {
		// Request 6 handles a picker result started elsewhere with that code; it also reads
		// "paths" and crops.
		case 6:
			String paths = data.getStringExtra("paths");
			Log.e("qqqqq", "paths    " + paths);
			File file = new File(paths);
			startPhotoZoom(Uri.fromFile(file));
			break;
		// The crop reply carries the bitmap in "data" because startPhotoZoom set return-data. It
		// is shown, written to the file startPhotoZoom just chose, then uploaded.
		case 9:// 裁剪返回
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					Drawable drawable = new BitmapDrawable(photo);
					roomteam_icon.setImageBitmap(photo);
					saveBitmapFile(photo, mFileNames);
					UpdateImg(mFileNames);
				}
			}
			break;
		case 10:// 拍照返回
			// A cancelled camera run leaves the icon unchanged.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(mFileNames));
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** * 裁剪图片方法实现 */
	public void startPhotoZoom(Uri uri) {
		// A fresh timestamped file is made for each crop; the cropped bitmap is later saved to it,
		// so older photos are not overwritten.
		mFileNames = new File(MyApplication.ImgPath + "photo_"
				+ TimeUtil.getTime2SaveImage() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("output", Uri.fromFile(mFileNames));
		// With return-data the bitmap comes back in the result extras, which request 9 reads.
		intent.putExtra("return-data", true);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// Request code 9 routes the crop result to the save-and-upload branch.
		startActivityForResult(intent, 9);
	}

	public void saveBitmapFile(Bitmap bitmap, File file) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把输入流写入文件
	 */
	public void inputstreamtofile(InputStream ins, File file)
			throws IOException {
		// Copies in 8192-byte chunks until read returns -1, then closes both streams, so the
		// caller must not reuse ins.
		OutputStream os = new FileOutputStream(file);
		int bytesRead = 0;
		byte[] buffer = new byte[8192];
		while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
		os.close();
		ins.close();
	}

	/**
	 * 上传图片
	 */
	public void UpdateImg(File file) {
		String path = MyApplication.uploadHost;
		RequestParams params = new RequestParams();
		// The server reads the image from the multipart field "filedata".
		params.addBodyParameter("filedata", file);
		uploadMethod(params, path);
	}

	public void uploadMethod(RequestParams params, String path) {
		HttpUtils http = new HttpUtils();
		// Upload is asynchronous; the progress dialog shows in onStart and is dismissed on success
		// or failure.
		http.send(HttpRequest.HttpMethod.POST, path, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progress.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							Log.e("qqqqq", "    ssssss       " + current + "/"
									+ total);
						} else {
							Log.e("qqqqq", current + "/" + total);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progress.dismiss();
						Log.e("qqqqq", "responseInfo   " + responseInfo.result);
						String content = responseInfo.result;
						try {
							if (content != null) {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getString("returnCode").equals(
										"100")) {
									// Only this path is kept; a successful upload sends no
									// message, so the user sees just the preview set earlier.
									iconPath_net = jsonObject
											.getJSONObject("info").getString(
													"path");
								} else {
									// A rejected upload leaves iconPath_net as it was and toasts
									// the server's returnDesc.
									Message message = new Message();
									message.what = 2;
									Bundle bundle = new Bundle();
									bundle.putString("returnDesc",
											jsonObject.getString("returnDesc"));

									message.setData(bundle);
									handler.sendMessage(message);

								}
								progress.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures are shown with the library's message text through code
						// 2.
						progress.dismiss();
						Log.e("qqqqq", " error   " + msg);
						Message message = new Message();
						message.what = 2;
						Bundle bundle = new Bundle();
						bundle.putString("returnDesc", msg);
						message.setData(bundle);
						handler.sendMessage(message);

					}
				});
	}
}
