/*
 * Shows a web page, described by the WebGoPageInfo in the starting intent, in a pull-to-refresh
 * WebView, with a comment bar for typed or press-and-hold voice comments. The page talks to the
 * activity through WebViewMenthod, which posts GET_PHOTO and GET_VIDEO messages to detailHandler.
 * The activity then opens a picker, uploads the file on a worker thread or through
 * FileUploadService, and hands the resulting path back to the page together with the stored
 * selector. Worker threads, the upload callback and the timer task post message codes to
 * detailHandler, which applies them on the main thread. The public static commentid and
 * toCommentid name the comment to refresh; onResume uses and clears them.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ImageBean;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;
import com.veldetor.yyl.service.ListenInfoService;
import com.veldetor.yyl.util.FileUploadService;
import com.veldetor.yyl.util.HttpUpload;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.VideoupdateDialog;
import com.veldetor.yyl.view.WebViewMenthod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewDetail extends Activity implements View.OnClickListener,
		MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

	/**
	 * Runs the video upload; a new instance is built for each upload or retry, and it reports
	 * through callBack and handler.
	 */
	private FileUploadService fileUploadService;

	private WebViewMenthod webViewMenthod;

	/**
	 * Read only by the SET_share case, which shows a toast when its prize value is 1.
	 */
	private ShareGold gold;
	private VideoupdateDialog videoUpDialog;
	private Dialog photoDialog, photoDialog1;

	private PullToRefreshWebView mPullWebView;
	private WebView detail_webview;
	private EditText detail_edittext;
	private Button detail_record_btn;
	private ImageView recorder_img, recorder_img_no;
	private TextView detail_submit;
	private RelativeLayout detail_comment_layout;
	private AnimationDrawable animationDrawable;
	private ImageView top_lift_back, top_right_btn;
	private TextView top_title;

	private UserInfo userInfo;

	/**
	 * The timer and its current task enforce the 90-second voice limit; StartTimer replaces the
	 * task on every press so only one limit is pending.
	 */
	private MyTimerTask mTimerTask;
	private Timer timer;
	private detailHandler handler;
	private WebGoPageInfo goPageInfo;

	/**
	 * These values are both handler message codes and activity request codes.
	 */
	private final int RECORD_UPLOAD_OK = 1;
	private final int RECORD_UPLOAD_NO = 2;
	private final int TEXT_UPLOAD_OK = 3;
	private final int TEXT_UPLOAD_NO = 4;
	private final int SHOW_DAILG = 5;
	private final int CLASS_DAILG = 6;
	private final int STOP_LONG = 7;
	private final int GET_PHOTO = 8;
	private final int CAMERA_REQUEST_CODE = 9;
	private final int ALBUM_REQUEST_CODE = 10;
	private final int SET_IMAGE = 11;
	private final int SET_photo = 12;
	private final int SET_share = 13;
	private final int GET_VIDEO = 14;
	private final int NATIVE_REQUEST_CODE = 15;
	private final int VIDEO_UP_OK = 16;
	private final int VIDEO_UP_NO = 17;
	private final int UPLOAD_percentage = 18;
	private final int CAMERA_REQUEST_CODES = 19;

	/**
	 * Together these drive the submit button: both true means a tap sends the typed text,
	 * isSubmitType alone means a tap switches from voice back to keyboard input, and false means a
	 * tap switches to voice input.
	 */
	private Boolean isSubmitType = false;
	private Boolean isEditType = false;
	/**
	 * True only after the delayed mRecorder.start() has run, so release paths know whether stop()
	 * may be called.
	 */
	private boolean isRecord = false;

	private Context context;

	private LinearLayout layout;
	MediaRecorder mRecorder;
	File soundFile;

	/**
	 * isTimer blocks the delayed recorder start once the finger is lifted; LongTimer marks that
	 * the 90-second limit already stopped the recording; onStart and onEnd keep one press and one
	 * release from being handled twice.
	 */
	private boolean isTimer = false,LongTimer = false,
	LongTime = false,
			onStart = false, onEnd = false;

	/**
	 * Last load progress reported by ProgressChromeClient, from 0 to 100.
	 */
	private int urlPro = 0;
	/**
	 * fileUrl is the current voice file, set by Record and read by uploadRecord; uploadUrl is the
	 * optional target the page sends with GET_PHOTO.
	 */
	private String fileUrl, uploadUrl;

	public static String commentid;
	public static String toCommentid; // 记录点击评论或回复项目的id 用来刷新对应的评论

	/**
	 * mFileName and mFilePath are reused for the camera capture path or the chosen video's name
	 * and path; selector is the value the page sent, returned unchanged with upload results.
	 */
	private String mFileName, mFilePath, selector, getFilePath, ImagePath;
	private String mImgPath;

	/**
	 * Length of the last recording in whole seconds, computed by uploadRecord.
	 */
	private int duration;

	/**
	 * Set when a press stopped ListenInfoService, so the release or limit path restarts it once
	 * and clears the flag.
	 */
	private Boolean isListening = false;
	/**
	 * Kept after a failed upload so the retry dialog can resend it; the cancel button clears it.
	 */
	private ImageBean video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.webview_detail);

		layout = (LinearLayout) findViewById(R.id.web_linear);
		mFilePath = MyApplication.ImgPath;
		// A DbException leaves userInfo null, which the comment and video paths treat as not
		// logged in.
		try {
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Created on the main thread here, so every message it receives is handled on the main
		// thread.
		handler = new detailHandler();
		context = this;

		// The starting intent must carry this extra, because intnPage reads it without a null
		// check.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra(
				"goPageInfo");

		videoUpDialog = new VideoupdateDialog(context, R.style.MyDialog);

		intnPage();
	}

	/**
	 * 初始化控件 和 事件
	 */
	private void intnPage() {

		timer = new Timer();
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		if (goPageInfo.getPageTitle() == null) {
			top_title.setText("详情");
		} else {
			top_title.setText(goPageInfo.getPageTitle());
		}

		if (goPageInfo.getIsShare() == 1) {
			top_right_btn.setVisibility(View.VISIBLE);
			top_right_btn.setBackgroundResource(R.drawable.share_btn_bg);
		}

		recorder_img = (ImageView) findViewById(R.id.recorder_img);

		recorder_img_no = (ImageView) findViewById(R.id.recorder_img_no);
		animationDrawable = (AnimationDrawable) recorder_img.getBackground();

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		// Pull-down refresh reloads the page only when getRefresh() is 1; pull-up loading is
		// always off.
		if (goPageInfo.getRefresh() != 1) {
			mPullWebView.setPullRefreshEnabled(false);
		}
		mPullWebView.setPullLoadEnabled(false);
		mPullWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						detail_webview.reload();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {

					}
				});

		// The WebView comes from the refresh wrapper and must exist before WebViewMenthod is
		// built, because the bridge is given this instance.
		detail_webview = mPullWebView.getRefreshableView();

		webViewMenthod = new WebViewMenthod(this, context, detail_webview,
				goPageInfo.getUrl(), handler,top_title);

		detail_webview.setWebChromeClient(new ProgressChromeClient());

		detail_comment_layout = (RelativeLayout) findViewById(R.id.detail_comment_layout);
		detail_submit = (TextView) findViewById(R.id.detail_submit);
		detail_edittext = (EditText) findViewById(R.id.detail_edittext);
		detail_record_btn = (Button) findViewById(R.id.detail_record_btn);

		top_lift_back.setOnClickListener(this);
		detail_submit.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);

		// 判断是否显示评论功能
		if (("" + goPageInfo.getIsComment()).equals("1")) {

			detail_comment_layout.setVisibility(View.VISIBLE);

		} else {
			detail_comment_layout.setVisibility(View.GONE);
		}

		detail_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any non-empty text turns the button into a send button; clearing the text turns
				// it back into the record icon and hides the keyboard.
				if (s.length() > 0) {
					isSubmitType = true;
					isEditType = true;
					detail_submit
							.setBackgroundResource(R.drawable.detail_submit_bg);
					detail_submit.setText("评论");
				} else {
					isEditType = false;
					isSubmitType = false;
					detail_submit
							.setBackgroundResource(R.drawable.detail_submit_record);
					detail_submit.setText("");
					Utils.closeKeyword(context, detail_submit);
				}

			}
		});

		// Press-and-hold recording: a press prepares a recorder and starts it 500 ms later,
		// sliding above the button shows the cancel image, and lifting either cancels, uploads or
		// reports a too-short take. Returning true keeps the later events of the gesture coming
		// here.
		detail_record_btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					if (!onStart) {// 防止多次点击录音

						onStart = true;
						onEnd = false;
						detail_record_btn.setText("松开结束");
						int i = (int) event.getY();
						if (MyApplication.listenServiceType) { // 如果监听服务在播放语音就停止
							Intent intentService = new Intent(
									WebviewDetail.this,
									ListenInfoService.class);
							stopService(intentService);
							isListening = true;
						}

						// Record() prepares mRecorder or leaves it null on failure; the delayed
						// start checks for null.
						Record();
						recorder_img.setVisibility(View.VISIBLE);
						animationDrawable.start();
						// Reset on each press. isTimer becomes true on release, so lifting within
						// 500 ms stops the pending start, leaves isRecord false and leads to the
						// too-short branch.
						isTimer = false;
						LongTimer = false;
						LongTime = false;
						handler.postDelayed(new Runnable() { // 延迟 等待录音准备好

									@Override
									public void run() {

										if (!isTimer && mRecorder != null) {

											mRecorder.start();
											isRecord = true;
										}

									}
								}, 500);
						StartTimer();  // 开启定时器记录时间 超过 90秒通知 STOP_LONG 关闭录音服务
					}

					break;

				case MotionEvent.ACTION_MOVE:
					int i = (int) event.getY();
					// Example: a finger 200 px above the button gives y = -200, and -200 + 150 <
					// 0, so the cancel image shows; y = -100 keeps the recording image.
					if (i + 150 < 0) {
						recorder_img_no.setVisibility(View.VISIBLE);
						recorder_img.setVisibility(View.GONE);
					}

					else {
						recorder_img_no.setVisibility(View.GONE);
						recorder_img.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:

					if (!onEnd) {// 防止多次点击录音
						animationDrawable.stop();
						recorder_img.setVisibility(View.GONE);
						recorder_img_no.setVisibility(View.GONE);
						// Setting isTimer here stops a delayed start that has not run yet.
						isTimer = true;
						onEnd = true;
						detail_record_btn.setText("按住说话");

						// LongTimer is set once STOP_LONG has stopped and uploaded the take, so a
						// later release does nothing more even after uploadRecord has reset onEnd.
						if (!LongTimer) {
							int j = (int) event.getY();
							// Released in the cancel area: the take is stopped and discarded after
							// the same 500 ms delay, without uploading, and onStart and onEnd are
							// reset so the next press works.
							if (j + 150 < 0) {

								handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												if (isRecord)
													mRecorder.stop();
												animationDrawable.stop();
												recorder_img.setVisibility(View.GONE);
												recorder_img_no.setVisibility(View.GONE);
												if (isListening) {
													Intent intentService = new Intent(
															WebviewDetail.this,
															ListenInfoService.class);
													startService(intentService);
													isListening = false;
												}
												isRecord = false;
												if (mRecorder != null)
													mRecorder.release();
												mRecorder = null;
												onStart = false;
												onEnd = false;
											}
										}, 500);

								if (mTimerTask != null) {
									mTimerTask.cancel();
								}
								break;
							}

							// isRecord is false when the press was shorter than the start delay or
							// the recorder failed to prepare.
							if (isRecord) {
								// After the recorder is released, uploadRecord runs, and its
								// worker resets onStart and onEnd when the upload finishes.
								if (soundFile != null && soundFile.exists()) {
									// 延迟释放 避免未录制好 提前停止 录制错误
									handler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															mRecorder.stop();
															animationDrawable
																	.stop();
															recorder_img
																	.setVisibility(View.GONE);

															if (isListening) {
																Intent intentService = new Intent(
																		WebviewDetail.this,
																		ListenInfoService.class);
																startService(intentService);
																isListening = false;
															}

															isRecord = false;
															mRecorder.release();
															mRecorder = null;
															uploadRecord(); // 上传录制的文件
														}
													}, 500);

								}
							} else {

								Utils.showToast(context, "亲录音时间太短了", 0);
								recorder_img.setVisibility(View.GONE);
								animationDrawable.stop();

								if (isListening) {
									Intent intentService = new Intent(
											WebviewDetail.this,
											ListenInfoService.class);
									startService(intentService);
									isListening = false;
								}

								isRecord = false;
								if (mRecorder != null) {
									mRecorder.release();
									mRecorder = null;
								}
								onStart = false;
								onEnd = false;
							}
							if (mTimerTask != null) {// 关闭定时器
								mTimerTask.cancel();

							}
							detail_record_btn.setClickable(true);

						}

					}
					break;
				}

				return true;
			}
		});

		// Returning false leaves every key event to the WebView's own handling.
		detail_webview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}
		});

	}

	/**
	 * Receives results from worker threads, callBack, MyTimerTask and WebViewMenthod and applies
	 * them on the main thread.
	 */
	class detailHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case RECORD_UPLOAD_OK:// 语音上传成功
				animationDrawable.stop();
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				Utils.showToast(context, "提交成功", 0);
				// The new id comes from the upload worker; "0" is the second argument that
				// onResume replaces with toCommentid.
				webViewMenthod
						.refreshContentComment(commentid, "0");

				break;
			case TEXT_UPLOAD_OK:// 评论文字上传成功
				detail_submit.setClickable(true);
				Utils.showToast(context, "提交成功", 0);
				isEditType = false;
				detail_submit
						.setBackgroundResource(R.drawable.detail_submit_record);
				detail_submit.setText("");
				detail_edittext.setText("");
				isSubmitType = false;
				webViewMenthod
						.refreshContentComment(commentid, "0");
				Utils.closeKeyword(context, detail_submit);
				break;
			// A failed send clears the input and resets the button like a success, but shows no
			// toast and refreshes nothing.
			case TEXT_UPLOAD_NO:// 评论文字上传失败
				detail_submit.setClickable(true);
				isEditType = false;
				detail_submit
						.setBackgroundResource(R.drawable.detail_submit_record);
				detail_submit.setText("");
				detail_edittext.setText("");
				isSubmitType = false;
				Utils.closeKeyword(context, detail_submit);
				break;
			// Setting onStart and onEnd to true makes the coming finger release a no-op;
			// uploadRecord's worker clears them once the upload ends.
			case STOP_LONG:// 亲录音时间太长超过90秒
				onStart = true;
				onEnd = true;
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				animationDrawable.stop();
				LongTimer = true;
				Utils.showToast(context, "亲录音时最长90秒", 0);
				if (soundFile != null && soundFile.exists()) {

					mRecorder.stop();
					recorder_img.setVisibility(View.GONE);
					animationDrawable.stop();

					if (isListening) {
						Intent intentService = new Intent(WebviewDetail.this,
								ListenInfoService.class);
						startService(intentService);
						isListening = false;
					}

					isRecord = false;
					mRecorder.release();
					mRecorder = null;
					uploadRecord();
				}
				break;
			// The page sends JSON with a required selector and an optional uploadUrl; a parse
			// error keeps the previous selector and still opens the picker.
			case GET_PHOTO:// 获取照片地址
				Bundle jsonData = msg.getData();
				String data = jsonData.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data);
					selector = jsonObject.getString("selector");
					if (!jsonObject.isNull("uploadUrl")) {
						uploadUrl = jsonObject.getString("uploadUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				selectPhoto();
				break;
			// getFilePath was written by the upload worker just before it posted this message.
			case SET_photo:

				webViewMenthod
						.afterPhotoUpload(getFilePath, selector);
				break;
			case SET_share: // 分享送金币提示
				if (gold != null && gold.getPrize() == 1)
					Utils.showToast(context, "分享获得" + gold.getScore() + "金币",
							0);
				break;
			// The user is reloaded because a login may have happened since onCreate; without a
			// user the login page opens instead of the video picker.
			case GET_VIDEO: // 获取视频地址
				try {
					userInfo = UserDB_dao.getUsedUser(User.class,
							MyApplication.userDb);
				} catch (DbException e) {
					e.printStackTrace();
				}
				Bundle jsonData1 = msg.getData();
				String data1 = jsonData1.getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data1);
					selector = jsonObject.getString("selector");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (userInfo != null) {
					updateVideo();
				} else
					Utils.goOtherPage(context, Login.class);

				break;
			case VIDEO_UP_OK:

				// The page is given the generated upload name built in onActivityResult.
				String path = video.getVideoName();
				Log.e("qqqqq", " 2222222222222            " + path);
				webViewMenthod.afterVideoUpload(path,
						selector);
				Utils.showToast(context, "上传成功", 0);
				videoUpDialog.dismiss();
				break;
			case VIDEO_UP_NO:

				UP_NO_dialog();

				break;
			case UPLOAD_percentage:
				// 修改进度条
				videoUpDialog.textView.setText("正在上传  " + msg.arg1 + "%");
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 上传失败 对话框 重新上传 或者取消
	 */
	protected void UP_NO_dialog() {

		// Retry builds a new FileUploadService for the same video and shows the progress dialog
		// again; cancel drops the video.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("视频上传失败！");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("重新上传",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						fileUploadService = new FileUploadService(video,
								callBack, true, handler);
						fileUploadService.start();
						videoUpDialog.show();

						dialog.dismiss();

					}
				});

		builder.setNegativeButton("取消上传",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						video = null;
						dialog.dismiss();
					}
				});

		// 创建对话框
		AlertDialog alertDialog = builder.create();

		// 显示对话框
		alertDialog.show();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.top_lift_back:
			// The title-bar back steps through WebView history first; the hardware back key in
			// onKeyDown always finishes.
			if (detail_webview.canGoBack()) {
				detail_webview.goBack(); // goBack()表示返回WebView的上一页面
			} else
				finish();
			break;

		case R.id.detail_submit:

			// Without a logged-in user, any tap opens the login page instead of toggling input.
			if (userInfo != null) {
				if (isSubmitType) { // 提交发送消息

					if (isEditType) { // 点击是进行文字评论上传
						detail_submit.setClickable(false);
						uploadComment();

					} else { // 按钮显示 录音 则切换录音

						isSubmitType = false;
						detail_submit
								.setBackgroundResource(R.drawable.detail_submit_record);
						detail_edittext.setVisibility(View.VISIBLE);
						detail_record_btn.setVisibility(View.GONE);
					}

				} else { // 按钮显示录音 发送按钮
							// 如果没有录音则显示输入框

					isSubmitType = true;
					detail_submit
							.setBackgroundResource(R.drawable.detail_keyboard_bg);
					detail_edittext.setVisibility(View.GONE);
					detail_record_btn.setVisibility(View.VISIBLE);
					Utils.closeKeyword(context, detail_submit);

				}
			} else {
				Utils.goOtherPage(context, Login.class);
				Utils.showToast(context, "登录后才能评论", 0);
			}
			break;
		case R.id.top_right_btn:

			ShareWebPopu popu = new ShareWebPopu(context, goPageInfo);
			popu.showAtLocation(top_right_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;

		}

	}

	// 录音
	private void Record() {

		mRecorder = new MediaRecorder();
		try {

			File file = new File(MyApplication.mRecorder);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The name is the current time in milliseconds plus .m4a, so each press writes a new
			// file.
			fileUrl = MyApplication.mRecorder + System.currentTimeMillis()
					+ ".m4a";
			soundFile = new File(fileUrl);
			// Mono AAC at 8 kHz and 16 kbit/s in an MPEG-4 container.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncodingBitRate(16000);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			mRecorder.setAudioChannels(1);

			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setOutputFile(soundFile.getAbsolutePath());
			mRecorder.prepare();

		} catch (Exception e) {

			// Any setup failure releases the recorder and leaves mRecorder null, which the delayed
			// start and the release paths check.
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;

		}
	}

	/**
	 * 上传录音结果
	 */
	private void uploadRecord() {

		// MediaPlayer reports milliseconds, truncated here to seconds: 4500 ms gives 4, and the
		// comment is sent with 5 (duration + 1). If the file can't be opened, duration keeps its
		// earlier value.
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(fileUrl));

		if (mp != null) {
			duration = mp.getDuration() / 1000;
			mp.release();
			mp = null;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DAILG);
				String uploadUrl = MyApplication.uploadUrl;

				try {
					String filePath = HttpUpload.uploadFile(fileUrl, uploadUrl,
							"filedata");

					// An empty path from uploadFile means the file was not accepted.
					if (!filePath.equals("")) {

						try {
							// Voice comments pass 2 with the uploaded path; uploadComment passes 1
							// with the text. A non-empty return is the new comment id.
							String code = DataPost.getUsetComment(
									context, goPageInfo.getId(),
									filePath, 2, duration + 1, "");
							if (code != null && code.length() > 0) {
								commentid = code;
								handler.sendEmptyMessage(RECORD_UPLOAD_OK);
							} else {
								handler.sendEmptyMessage(RECORD_UPLOAD_NO);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(RECORD_UPLOAD_NO);
					}

				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {

					handler.sendEmptyMessage(CLASS_DAILG);
					// Resetting here, on the worker thread, re-enables recording after success,
					// failure or exception.
					onStart = false;
					onEnd = false;
				}
			}
		}).start();

	}

	/**
	 * 上传评论文字给服务器
	 */
	private void uploadComment() {

		// Trimmed, so whitespace-only input counts as empty and is rejected.
		final String edit = detail_edittext.getText().toString().trim();

		if (edit.equals("")) {
			Utils.showToast(context, "评论内容不能为空", 0);
			detail_edittext.setText("");
			detail_submit.setClickable(true);

			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {

				handler.sendEmptyMessage(SHOW_DAILG);
				try {
					// 发送评论内容
					String code = DataPost.getUsetComment(context,
							goPageInfo.getId(), edit, 1, 0, "");
					if (code != null && code.length() > 0) {
						commentid = code;
						handler.sendEmptyMessage(TEXT_UPLOAD_OK);
					} else {
						handler.sendEmptyMessage(TEXT_UPLOAD_NO);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {

					handler.sendEmptyMessage(CLASS_DAILG);
				}

			}
		}).start();

	}

	// 照片选择
	private void selectPhoto() {

		// The album screen is opened with type 9 and answers on ALBUM_REQUEST_CODE.
		Intent intent = new Intent(this, PhotoWallActivity.class);
		intent.putExtra("type", 9);
		startActivityForResult(intent, ALBUM_REQUEST_CODE);
	}

	/**
	 * 跳转至选择视频文件夹
	 */
	private void updateVideo() {
		// Opens the system content picker for any video type.
		Intent i_video = new Intent();
		i_video.setType("video/*");
		i_video.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i_video, NATIVE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		Log.e("qqqqq", "  requestCode " + requestCode + "   resultCode   "
				+ resultCode);

		// This first switch is keyed on resultCode: a result of 9 starts the camera into a
		// time-stamped file under the image path and expects CAMERA_REQUEST_CODES, and a result of
		// 10 uploads the "paths" extra.
		switch (resultCode) {
		case CAMERA_REQUEST_CODE: { // 拍照
			LogUtils.e("   url   xzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz  ");
			mFileName = MyApplication.ImgPath + "photo_"
					+ TimeUtil.getTime2SaveImage() + ".jpg";
			// 获取照片

			Utils.getPhotoByCamera(this, CAMERA_REQUEST_CODES, new File(
					mFileName));
			break;
		}

		case ALBUM_REQUEST_CODE: { // 获取相册
			String urls = data.getStringExtra("paths");
			LogUtils.e("   url   " + urls);
			setPicToView(urls);

			break;
		}
		}

		// Only RESULT_OK results reach the camera-upload and video-upload branches.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case CAMERA_REQUEST_CODES: { // 拍照

				// Uploads the captured photo off the main thread; an exception posts nothing, so
				// the page gets no answer.
				new Thread(new Runnable() {

					@Override
					public void run() {

						String uploadUrl = MyApplication.uploadUrl;
						try {
							getFilePath = HttpUpload.uploadFile(mFileName,
									uploadUrl, "filedata");
							handler.sendEmptyMessage(SET_photo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				break;
			}

			// 本地视频上传
			case NATIVE_REQUEST_CODE:
				// A null result intent means nothing was picked.
				if (data != null) {
					video = new ImageBean();
					Uri mUri = data.getData();

					String url = mUri.toString();

					Log.e("aaaaa", "  视频地址   " + url);
					if (url.indexOf("file://") != -1) {

						String filePath = url.substring(7, url.length());

						Log.e("aaaaa", "  视频地址  1111 " + filePath);

						mFilePath = filePath;
						mFileName = Utils.getFileName(filePath);
						String formet = Utils.getFileFormet(mFilePath);

						Log.e("zzzzz", "  视屏格式      " + formet);
						// Only these eight extensions are accepted here; any other shows a toast
						// and skips the upload.
						if (formet.equals("3gp") || formet.equals("avi")
								|| formet.equals("f4v") || formet.equals("mkv")
								|| formet.equals("mp4") || formet.equals("mov")
								|| formet.equals("flv") || formet.equals("mpg")) {
							Bitmap bitmap = createVideoThumbnail(filePath);
							video.setBitmap(bitmap);
							video.setPath(filePath);
							video.setType(2);
							// The upload name is page id, user mobile and current milliseconds
							// joined by underscores, plus the extension; GET_VIDEO checked for a
							// user before opening the picker.
							video.setVideoName(goPageInfo.getId()
									+ "_"
									+ userInfo.getMobile()
									+ "_"
									+ System.currentTimeMillis()
									+ "."
									+ formet);

						} else {
							Utils.showToast(this, "请选择正确的视屏文件！", 0);
							break;
						}

						fileUploadService = new FileUploadService(video,
								callBack, true, handler);
						fileUploadService.start();
						videoUpDialog.show();

					}

					else {

						// Other URIs are resolved through the content resolver's _data and
						// _display_name columns; without a _data column nothing is uploaded, and
						// the extension is not checked against a list.
						Cursor cursor = null;
						try {
							Uri uri = data.getData();
							cursor = getContentResolver().query(uri, null,
									null, null, null);
							if ((null != cursor) && (cursor.getCount() > 0)
									&& (cursor.getColumnIndex("_data") != -1)) {
								cursor.moveToFirst();
								String filePath = cursor.getString(cursor
										.getColumnIndexOrThrow("_data"));
								String fileName = cursor.getString(cursor
										.getColumnIndexOrThrow("_display_name"));

								Log.d("aaaaa", "地址:" + filePath + "  名称:"
										+ fileName);
								mFilePath = filePath;
								mFileName = fileName;
								Bitmap bitmap = createVideoThumbnail(filePath);
								video.setBitmap(bitmap);
								video.setPath(filePath);
								String formet = Utils.getFileFormet(mFileName);

								video.setType(2);
								video.setVideoName(goPageInfo.getId()
										+ "_"
										+ userInfo.getMobile()
										+ "_"
										+ System.currentTimeMillis()
										+ "."
										+ formet);

								fileUploadService = new FileUploadService(
										video, callBack, true, handler);
								fileUploadService.start();

								videoUpDialog.show();

							}
						} finally {

							// The cursor is closed whether or not the upload started.
							if (null != cursor)
								cursor.close();

						}
					}

				}

				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Only UPLOAD_FAIL and UPLOAD_SUCCESS lead anywhere; both post to handler, so the dialog and
	 * the page are updated on the main thread.
	 */
	private FileUploadService.FileUploadCallBack callBack = new FileUploadService.FileUploadCallBack() {

		@Override
		public void setMsg(String msg, int type, int percentage) {
			if (type == FileUploadService.LOGIN_ING) {

				Log.e("qqqqq", "正在连接服务器...");
			} else if (type == FileUploadService.LOGIN_FAIL) {

			} else if (type == FileUploadService.LOGIN_SUNCCESS) {

			} else if (type == FileUploadService.UPLOAD_ING) {

			} else if (type == FileUploadService.UPLOAD_FAIL) {

				handler.sendEmptyMessage(VIDEO_UP_NO);
				Log.e("zzzzz", "上传失败");

			} else if (type == FileUploadService.UPLOAD_SUCCESS) {

				handler.sendEmptyMessage(VIDEO_UP_OK);
				Log.e("zzzzz", "上传成功1111");

			} else if (type == FileUploadService.SUBMIT_ING) {

			} else if (type == FileUploadService.SUBMIT_FAIL) {

			} else if (type == FileUploadService.SUBMIT_SUCCESS) {

			}

		}

	};

	/**
	 * Uploads the picked image path on a worker thread and posts SET_photo with the result; an
	 * exception posts nothing.
	 */
	private void setPicToView(final String urls) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String uploadUrl = MyApplication.uploadUrl;
				try {
					getFilePath = HttpUpload.uploadFile(urls, uploadUrl,
							"filedata");
					handler.sendEmptyMessage(SET_photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Starts the system camera and expects its result under CAMERA_REQUEST_CODE; the file name set
	 * here is replaced when that result is handled.
	 */
	private View.OnClickListener photoByCamera = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			photoDialog.dismiss();
			mFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);

		}
	};

	/**
	 * Opens a chooser for any image and expects the result under ALBUM_REQUEST_CODE.
	 */
	private View.OnClickListener photoByAlbum = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			mFileName = System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
			startActivityForResult(wrapperIntent, ALBUM_REQUEST_CODE);
			photoDialog.dismiss();
		}
	};

	/**
	 * Writes the bitmap as JPEG at quality 100; file errors are ignored, and the stream is closed
	 * only when writing succeeds.
	 */
	public static void savePic(Bitmap b, File filePath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null for a null or empty path, otherwise whatever BitmapFactory decodes, which can
	 * also be null.
	 */
	public static Bitmap getSDCardBitmap(String ImagePath) {

		Bitmap bitmap = null;

		if (null != ImagePath && ImagePath.length() >= 1) {

			File file = new File(ImagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeFile(file.getPath());

		}
		return bitmap;

	}

	/**
	 * Runs on the Timer's thread, so it only posts STOP_LONG and leaves the recorder to the
	 * handler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(STOP_LONG);
		}

	}

	/**
	 * Back always finishes, even when the WebView has history; other keys are reported as
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the recordings directory on exit; delete removes the files but keeps the folders.
		File file = new File(MyApplication.mRecorder);
		if (file != null)
			delete(file);

		// The WebView is detached from its layout before destroy().
		detail_webview.destroyDrawingCache();
		layout.removeView(detail_webview);
		detail_webview.destroy();

	}

	/**
	 * Removes files recursively but no directories: a folder holding a.m4a and sub/b.m4a loses
	 * both files and keeps itself and sub.
	 */
	public void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
		}
	}

	/**
	 * 90000 ms is the 90-second limit; the previous task is cancelled first so an earlier press
	 * cannot fire STOP_LONG into this recording.
	 */
	public void StartTimer() { // 开启定时器

		if (timer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}

			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 90000);
		}
	}

	@Override
	public void onError(MediaRecorder arg0, int arg1, int arg2) {

	}

	@Override
	public void onInfo(MediaRecorder arg0, int arg1, int arg2) {

	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			urlPro = newProgress;

			// Progress of 80 or more counts as loaded: the page is shown and a pull-down refresh
			// ends without waiting for 100.
			if (newProgress >= 80) {
				detail_webview.setVisibility(View.VISIBLE);
				mPullWebView.onPullDownRefreshComplete();
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Reaches MediaMetadataRetriever through reflection. On SDK 9 and below it uses captureFrame;
	 * otherwise it prefers embedded artwork and falls back to getFrameAtTime(). Every failure
	 * returns null, and the retriever is released in finally.
	 */
	public static Bitmap createVideoThumbnail(String filePath) {
		Class<?> clazz = null;
		Object instance = null;
		try {
			clazz = Class.forName("android.media.MediaMetadataRetriever");
			instance = clazz.newInstance();

			Method method = clazz.getMethod("setDataSource", String.class);
			method.invoke(instance, filePath);

			// The method name changes between API Level 9 and 10.
			if (Build.VERSION.SDK_INT <= 9) {
				return (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
			} else {
				byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture")
						.invoke(instance);
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					if (bitmap != null)
						return bitmap;
				}
				return (Bitmap) clazz.getMethod("getFrameAtTime").invoke(
						instance);
			}
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} catch (InstantiationException e) {
		} catch (InvocationTargetException e) {
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} finally {
			try {
				if (instance != null) {
					clazz.getMethod("release").invoke(instance);
				}
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Pages whose model is "vote" are reloaded when the user comes back to them.
		if (goPageInfo != null)
			if (goPageInfo.getModel() != null)
				if (goPageInfo.getModel().equals("vote"))
					detail_webview.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		detail_webview.onResume();
		// The user is reloaded on every resume so a login done elsewhere takes effect; the page
		// gets user and app info whether or not a user is found.
		try {
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);

			if (userInfo != null) {
				webViewMenthod
						.setUserInfoAndAppInfo();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (userInfo == null)  // 防止没有到登录界面返回
			if (webViewMenthod != null)
				webViewMenthod
						.setUserInfoAndAppInfo();

		// When toCommentid is set, the page refreshes commentid with toCommentid, and both statics
		// are then cleared so the refresh happens once.
		if (toCommentid != null)  //关闭了评论界面刷新评论
			if (toCommentid.length() > 0) {
				Log.e("qqqqq", "qqqqqqq     刷新       ");
				webViewMenthod.refreshContentComment(
						commentid, toCommentid);
				toCommentid = null;
				commentid = null;
			}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView together with the activity; onResume resumes it.
		detail_webview.onPause();
	}

}
