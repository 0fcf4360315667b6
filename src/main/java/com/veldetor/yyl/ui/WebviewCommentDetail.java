/*
 * Shows a web page in a pull-to-refresh WebView and lets the user post a comment on it, either as
 * typed text or as a hold-to-talk voice clip. The record button's touch listener drives a
 * MediaRecorder built by Record. The recorder starts half a second after the press and stops on
 * release, on an upward swipe of more than 150 pixels (which cancels), or when a 90-second timer
 * task fires. Uploads run on background threads and report through detailHandler messages, which
 * update the views on the main thread and ask WebViewMenthod to refresh the comments. The
 * onStart/onEnd, isRecord, isTimer and LongTimer flags are shared by the touch listener, the
 * delayed runnables and the handler.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshWebView;
import com.veldetor.yyl.service.ListenInfoService;
import com.veldetor.yyl.util.HttpUpload;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.WebViewMenthod;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpException;
import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewCommentDetail extends Activity implements View.OnClickListener ,MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener{
	private EditText detail_edittext;
	private TextView detail_submit,top_title;
	private Button detail_record_btn;
	private detailHandler handler;
	/**
	 * Message codes sent by worker threads and the timer task to detailHandler, which acts only on
	 * the ones it has a case for.
	 */
	private final int RECORD_UPLOAD_OK = 1;
	private final int RECORD_UPLOAD_NO = 2;
	private final int TEXT_UPLOAD_OK = 3;
	private final int TEXT_UPLOAD_NO = 4;
	private final int SHOW_DAILG = 5;
	private final int CLASS_DAILG = 6;
	private final int STOP_LONG = 7;
	private final int GET_PHOTO = 8;
	private Boolean isSubmitType = false; //区分不同的显示类型
	private Boolean isEditType = false; //区分是否有文本输入
	/**
	 * True only once mRecorder.start() has succeeded in the delayed start runnable; a release with
	 * this still false is treated as a recording that is too short.
	 */
	private boolean isRecord = false;
	/**
	 * Set to true on release so that a start runnable still pending (the finger was lifted within
	 * 500 ms) skips starting the recorder.
	 */
	private boolean isTimer = false;
	/**
	 * LongTimer is set by STOP_LONG after the 90-second limit has already stopped and released the
	 * recorder, so a later release must not do this again.
	 */
	private boolean LongTimer = false,LongTime = false;
	MediaRecorder mRecorder;
	private String fileUrl,ImagePath,mFileName,mImgPath;
	File soundFile;
	private UserInfo userInfo;
	private Context context;
	private ImageView recorder_img,recorder_img_no;
	private final int CAMERA_REQUEST_CODE = 9;
	private final int ALBUM_REQUEST_CODE = 10;
	private final int SET_IMAGE = 11;
	private final int SET_photo = 12;
	private final int SET_share = 13;
	private String mFilePath,getFilePath;
	private AnimationDrawable animationDrawable;
	private RelativeLayout detail_comment_layout;
	private int duration;
	private WebView detail_webview;
	private String commentid;
	private WebGoPageInfo goPageInfo;
	/**
	 * Per-press guards against handling a second DOWN or UP for the same recording; they are reset
	 * when a recording is cancelled or discarded, and in uploadRecord's finally block.
	 */
	private boolean onStart = false,onEnd = false;
	private MyTimerTask mTimerTask;
	private Timer timer;
	private ImageView top_lift_back,top_right_btn;
	private WebViewMenthod webViewMenthod;
	private PullToRefreshWebView mPullWebView;
	private Dialog photoDialog,photoDialog1;
	private int urlPro = 0;
	/**
	 * Records that ListenInfoService was stopped for this recording, so whichever path ends the
	 * recording starts it again exactly once.
	 */
	private Boolean isListening = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.webview_detail);
		
		mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/JSZYAPP/imgs/";
		handler = new detailHandler();
		context = this;
		// The extra must be present, because intnPage reads its title and URL straight away.
		goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		intnPage();
	}
	
	@SuppressLint("JavascriptInterface")
	private void intnPage(){
		// Created before any press can happen; StartTimer schedules nothing while this is null.
		timer = new Timer();
		top_lift_back = (ImageView) findViewById(R.id.top_lift_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right_btn = (ImageView) findViewById(R.id.top_right_btn);
		
		top_title.setText(goPageInfo.getTitle());
		top_right_btn.setVisibility(View.GONE);
		top_right_btn.setBackgroundResource(R.drawable.share_btn_bg);
		recorder_img = (ImageView) findViewById(R.id.recorder_img);
		recorder_img_no = (ImageView) findViewById(R.id.recorder_img_no);
		// The cast requires the layout to give recorder_img an AnimationDrawable background; it is
		// started on press and stopped on each end path.
		animationDrawable=(AnimationDrawable) recorder_img.getBackground();
		
		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// Only the page is reloaded; ProgressChromeClient ends the refresh indicator.
				detail_webview.reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {

			}
		});
		detail_webview = mPullWebView.getRefreshableView();
		// The handler and title view are passed in, and this object is later asked to refresh the
		// comment list after a successful post.
		webViewMenthod = new WebViewMenthod(WebviewCommentDetail.this,context, detail_webview,goPageInfo.getUrl(),handler,top_title);
        // It reveals the page and ends the pull refresh.
        detail_webview.setWebChromeClient(new ProgressChromeClient());
		detail_comment_layout = (RelativeLayout) findViewById(R.id.detail_comment_layout);
		detail_submit = (TextView) findViewById(R.id.detail_submit);
		detail_edittext = (EditText) findViewById(R.id.detail_edittext);
		detail_record_btn = (Button) findViewById(R.id.detail_record_btn);
		
		top_lift_back.setOnClickListener(this);
		detail_submit.setOnClickListener(this);
		top_right_btn.setOnClickListener(this);
		// 输入文本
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
				// Non-empty text sets both flags, turning the submit button into a send button;
				// clearing the text brings back the record-toggle icon and hides the keyboard.
				if (s.length() > 0) {
					isSubmitType = true;
					isEditType = true;
					detail_submit
							.setBackgroundResource(R.drawable.detail_submit_bg);
					detail_submit.setText("评论"); // 变成可发送的评论
					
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
		// 按住说话
		detail_record_btn.setOnTouchListener(new View.OnTouchListener() {
			// Y position captured on DOWN. A release or move more than 150 pixels above it means
			// cancel: with a down at 600, an up at 420 gives 570 < 600 and cancels, while an up at
			// 460 gives 610 and keeps the clip.
			int start_y = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) // 获取触屏动作
				{
				case MotionEvent.ACTION_DOWN:
					if(!onStart){
						onStart = true;
						onEnd = false;
						detail_record_btn.setText("松开结束");
						start_y = (int)event.getY();
						// Any running ListenInfoService is stopped so it does not compete with the
						// microphone recording.
						if(MyApplication.listenServiceType){
							Intent intentService = new Intent(WebviewCommentDetail.this,ListenInfoService.class);
							stopService(intentService);
							isListening = true;
						}
						
						Record();
						recorder_img.setVisibility(View.VISIBLE);
						animationDrawable.start();
						
						isTimer = false;
						LongTimer = false;LongTime = false;
						// The start is delayed by 500 ms. A RuntimeException from start() is only
						// logged, which leaves isRecord false, so the release then follows the
						// too-short path.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isTimer) {
									try {
										mRecorder.start();
										isRecord = true;
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
								}
							}
						}, 500);
						// Schedules the 90-second automatic stop, replacing any earlier timer
						// task.
						StartTimer();
					}
					break;
				case MotionEvent.ACTION_UP:
					if(!onEnd){
						animationDrawable.stop();
						recorder_img.setVisibility(View.GONE);
						recorder_img_no.setVisibility(View.GONE);
						isTimer = true;
						onEnd = true;
						detail_record_btn.setText("按住说话");
						// When the 90-second stop has already run, the recorder is gone and onEnd
						// was set, so nothing more is done here.
						if(!LongTimer){
							int end_y = (int)event.getY();
							if(end_y + 150 < start_y){//向上滑
								// The stop is posted 500 ms after the release, on the same handler
								// as the start posted 500 ms after the press. This means it runs
								// after the start runnable has already decided whether to start.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isRecord) {
											mRecorder.stop();
										}
										animationDrawable.stop();
										recorder_img.setVisibility(View.GONE);
										recorder_img_no.setVisibility(View.GONE);
										if(isListening){
											Intent intentService = new Intent(WebviewCommentDetail.this,ListenInfoService.class);
											startService(intentService);
											isListening = false;
										}
										isRecord = false;
										mRecorder.release();
										mRecorder = null;
										onStart = false;
										onEnd = false;
									}
								}, 500);
								// Cancelling the timer stops STOP_LONG from firing later on a
								// recorder that has already been released.
								if (mTimerTask != null) {
									mTimerTask.cancel();
								}
								return true;
							}else{
								// A clip is kept only if the recorder really started and the
								// output file exists; it is stopped, released and uploaded after
								// the same 500 ms delay.
								if (isRecord) {
									if (soundFile != null && soundFile.exists()) {
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												mRecorder.stop();
												animationDrawable.stop();
												recorder_img.setVisibility(View.GONE);
												if(isListening){
													Intent intentService = new Intent(WebviewCommentDetail.this,ListenInfoService.class);
													startService(intentService);
													isListening = false;
												}
												isRecord = false;
												mRecorder.release();
												mRecorder = null;
												uploadRecord();
											}
										}, 500);
									}
								} else {
									// The recorder never started, so it is released without
									// calling stop(), and the flags are reset so a new press is
									// accepted.
									Utils.showToast(context, "亲录音时间太短了", 0);
									recorder_img.setVisibility(View.GONE);
									animationDrawable.stop();
									if(isListening){
										Intent intentService = new Intent(WebviewCommentDetail.this,ListenInfoService.class);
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
								if (mTimerTask != null) {
									mTimerTask.cancel();
								}
							}
							detail_record_btn.setClickable(true);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// While the finger moves, the cancel image is swapped in whenever the finger
					// is past the same 150-pixel threshold used on release.
					int now_y = (int)event.getY();
					if(now_y + 150 < start_y){//向上滑
						recorder_img_no.setVisibility(View.VISIBLE);
						recorder_img.setVisibility(View.GONE);
					}else{
						recorder_img_no.setVisibility(View.GONE);
						recorder_img.setVisibility(View.VISIBLE);
					}
					break;
				}
				return true;
			}
		});
		detail_webview.setOnKeyListener(new View.OnKeyListener() {  
			@Override  
			public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {  
				// Returning false leaves every key event to the WebView's default handling.
				return false;  
			}  
		});  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back:
			// Back first steps through the WebView's history; only with no history left does it
			// hide the keyboard and close the screen.
			if (detail_webview.canGoBack()) {
				detail_webview.goBack();
			} else {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive() && getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				finish();
			}
			break;
		case R.id.detail_submit:
			try {
				// The stored user is looked up on every tap; on a DbException the field keeps the
				// value from the previous lookup, which starts as null.
				userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (userInfo != null) {
				// There are three states. Text present (both flags true) sends the comment. Record
				// mode shown without text switches back to the keyboard. Otherwise the input
				// switches to record mode.
				if (isSubmitType) {
					if (isEditType) {
						// Disabled until TEXT_UPLOAD_OK or TEXT_UPLOAD_NO, or the empty-text check
						// in uploadComment, enables it again, so a comment cannot be sent twice
						// while posting.
						detail_submit.setClickable(false);
						uploadComment();
					} else {
						isSubmitType = false;
						detail_submit
								.setBackgroundResource(R.drawable.detail_submit_record);
						detail_edittext.setVisibility(View.VISIBLE);
						detail_record_btn.setVisibility(View.GONE);
					}
				} else {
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
		}
	}
	
	@SuppressLint("InlinedApi")
	private void Record() {
		// A new recorder is built for each press. Source, format, encoder settings, output file
		// and prepare() are called in the order MediaRecorder requires. Any failure is only
		// logged, leaving an unprepared recorder whose later start() throws.
		mRecorder = new MediaRecorder();
		try {
			File file = new File(MyApplication.mRecorder);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The name is the prefix, then the current millisecond clock, then ".m4a", so each
			// press writes a new file; the prefix must end with a path separator.
			fileUrl = MyApplication.mRecorder
					+ System.currentTimeMillis() + ".m4a";
			soundFile = new File(fileUrl);
			
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// Speech-grade settings: 16 kbit/s AAC, one channel, 8 kHz sampling.
			mRecorder.setAudioEncodingBitRate(16000);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioChannels(1);//1(单声道)
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setOutputFile(soundFile.getAbsolutePath());
			mRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void uploadRecord() {
		// The duration comes in milliseconds and is truncated to whole seconds: a 4.7 s clip gives
		// 4, and 5 is posted. If create returns null, the field keeps its previous value, which
		// starts at 0.
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(fileUrl));
		if(mp != null){
			 duration = mp.getDuration()/1000; //总时长,以秒为单位
	        mp.release();	
		}
		// 实现音频上传
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DAILG);
				
				String uploadUrl = MyApplication.uploadUrl;
				try {
					// Returns the server-side path of the uploaded file; an empty string means the
					// upload failed.
					String filePath = HttpUpload.uploadFile(fileUrl,uploadUrl, "filedata");
					if (!filePath.equals("")) {
						try {
							// Type 2 marks a voice comment (text uses 1). The returned string is
							// the new comment id, and null or empty counts as failure.
							String code = DataPost.getUsetComment(context,goPageInfo.getId(), filePath, 2,duration+1,goPageInfo.getParent_comment_id());//录音
							if (code != null && code.length() > 0) {
								commentid = code;
								// Shares the new id through a static field on WebviewDetail.
								WebviewDetail.commentid = commentid;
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
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					handler.sendEmptyMessage(CLASS_DAILG);
					onStart = false;
					onEnd = false;
				}
			}
		}).start();
	}
	
	private void uploadComment() {
		// Trimmed, so text made only of whitespace is rejected as empty.
		final String edit = detail_edittext.getText().toString().trim();
		if(edit.equals("")){
			Utils.showToast(context, "评论内容不能为空", 0);
			detail_submit.setClickable(true);
		}else{
		// 发表评论
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DAILG);
				
				try {
					String code = DataPost.getUsetComment(context,goPageInfo.getId(),
							edit, 1,0,goPageInfo.getParent_comment_id());//文字
					if (code != null && code.length() > 0) {
						commentid = code;
						WebviewDetail.commentid = commentid;
						handler.sendEmptyMessage(TEXT_UPLOAD_OK);
					} else {
						handler.sendEmptyMessage(TEXT_UPLOAD_NO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					handler.sendEmptyMessage(CLASS_DAILG);
				}
				
			}
		}).start();
	}
	}
	
	/**
	 * Created in onCreate on the main thread, so its messages run there and may touch the views
	 * even when they are sent from worker or timer threads.
	 */
	class detailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_UPLOAD_OK:
				animationDrawable.stop();
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				// Reloads the comments in the page around the newly created comment id.
				webViewMenthod.refreshContentComment(commentid, "1");//type=1刷新评论
				WebviewDetail.toCommentid = goPageInfo.getParent_comment_id();
				Utils.showToast(context, "提交成功", 0);
				
				break;
			case TEXT_UPLOAD_OK:
				detail_submit.setClickable(true);
				webViewMenthod.refreshContentComment(commentid, "1");//type=1刷新评论
				WebviewDetail.toCommentid = goPageInfo.getParent_comment_id();
				Utils.showToast(context, "提交成功", 0);
				isEditType = false;
				detail_submit
						.setBackgroundResource(R.drawable.detail_submit_record);
				detail_submit.setText("");
				detail_edittext.setText("");
				isSubmitType = false;
				Utils.closeKeyword(context, detail_submit);
				break;
			// On failure the input is reset the same way as on success, but the comments are not
			// refreshed and no success toast is shown.
			case TEXT_UPLOAD_NO:
				detail_submit.setClickable(true);
				isEditType = false;
				detail_submit
						.setBackgroundResource(R.drawable.detail_submit_record);
				detail_submit.setText("");
				detail_edittext.setText("");
				isSubmitType = false;
				Utils.closeKeyword(context, detail_submit);
				break;
			case STOP_LONG:
				// Marking both onStart and onEnd makes the finger's later UP and any new DOWN do
				// nothing until uploadRecord's finally block clears them.
				onStart = true;
				onEnd = true;
				recorder_img.setVisibility(View.GONE);
				recorder_img_no.setVisibility(View.GONE);
				animationDrawable.stop();
				LongTimer = true;
				Utils.showToast(context, "亲录音时最长90秒", 0);
				if (soundFile != null && soundFile.exists()) {
					// At 90 s the 500 ms start has long since run, so the recorder is recording
					// when it is stopped here.
					mRecorder.stop();
					recorder_img.setVisibility(View.GONE);
					animationDrawable.stop();
					if(isListening){
						Intent intentService = new Intent(WebviewCommentDetail.this,ListenInfoService.class);
						startService(intentService);
						isListening = false;
					}
					isRecord = false;
					mRecorder.release();
					mRecorder = null;
					uploadRecord();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private class ProgressChromeClient extends WebChromeClient{  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {  
        	urlPro = newProgress;
        	// The page is shown and the pull refresh ends once loading reaches 80 percent, before
        	// it is fully complete.
        	if(newProgress>=80){
	   			detail_webview.setVisibility(View.VISIBLE);
	   			mPullWebView.onPullDownRefreshComplete();
        	}
            super.onProgressChanged(view, newProgress);  
        }  
    }  
	
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every recorded file under this directory when the screen closes; the directories
		// themselves remain.
		File actFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/JSZYAPP/mRecorder/");
		delete(actFile);
		detail_webview.destroyDrawingCache();
		detail_webview.destroy();
	}
	/**
	 * Deletes plain files and recurses into directories, but never deletes a directory; an empty
	 * or unreadable directory is skipped.
	 */
	public void  delete (File file) {  
	    if (file.isFile()) {  
	       file.delete();  
	       return;  
	    }  
	    if(file.isDirectory()){  
	        File[] childFiles = file.listFiles();  
	        if (childFiles == null || childFiles.length == 0) {  
	            return;  
	        }  
	        for (int i = 0; i < childFiles.length; i++) {  
	            delete(childFiles[i]);  
	        }  
	    }  
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the WebView resume timers and media along with the activity.
		detail_webview.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		detail_webview.onPause();
	}
	
	/**
	 * run() executes on the Timer's own thread, so it only posts STOP_LONG and leaves the view and
	 * recorder work to the handler.
	 */
	class MyTimerTask extends TimerTask { // 90秒后自动停止录音

		@Override
		public void run() {
			handler.sendEmptyMessage(STOP_LONG);
		}
	}
	/**
	 * Cancels any pending task first so that only one 90,000 ms auto-stop is ever scheduled per
	 * recording.
	 */
	public void StartTimer() {
		if (timer != null) {
			if(mTimerTask != null){
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			timer.schedule(mTimerTask, 90000);
		}
	}
}
