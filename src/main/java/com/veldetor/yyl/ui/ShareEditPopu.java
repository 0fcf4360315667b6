/*
 * Activity that lets the user edit the text before sharing to Sina Weibo, opened by the share
 * popups when no valid Weibo client is present. onCreate reads an optional InvitationInfo from the
 * "detail" extra, fills the text and preview image from it or from default promo values, and shows
 * the keyboard after a delay. The share button builds ShareParams from the edited text and
 * finishes at once. On success actionListener starts addStatistics, whose worker thread stores the
 * reward in gold and signals MyHandler with message 99 to show a score toast on the main thread.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ShareEditPopu extends Activity implements View.OnClickListener {
	@ViewInject(R.id.share_close)
	private TextView share_close;
	@ViewInject(R.id.share_btn)
	private TextView share_btn;
	@ViewInject(R.id.share_text)
	private EditText share_text;
	@ViewInject(R.id.share_img)
	private ImageView share_img;
	private Context context;
	/**
	 * Null when opened without a "detail" extra, as from SettingSharePopu; each use in onCreate,
	 * onClick and addStatistics checks it first.
	 */
	InvitationInfo info;
	/**
	 * Written by the statistics thread and read by MyHandler; message 99 is sent only after a
	 * non-null write, so the handler never sees null here.
	 */
	private ShareGold gold;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may inflate
	 * and show views.
	 */
	MyHandler handler = new MyHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_edit_popu);
		// ViewUtils.inject fills the @ViewInject fields from the content view, so it must follow
		// setContentView and precede any use of those fields.
		ViewUtils.inject(this);
		info=(InvitationInfo) getIntent().getSerializableExtra("detail");
		context=this;
		share_text.setFocusable(true);
		share_text.setFocusableInTouchMode(true);
		share_text.requestFocus();
		share_text.setSelection(share_text.getText().toString().length());
		if (info!=null) {
		// Preview text is "author:content", e.g. username "user1" and content "hi" give
		// "user1:hi".
		share_text.setText(info.getAuthor().getUsername()+":"+info.getContent().getText());
			// Image priority is the first post picture when the list is non-empty, else the circle
			// logo, else the app icon; onClick repeats the same order for the shared image.
			if (info.getContent().getPic() != null && !info.getContent().getPic().isEmpty()) {
				MyApplication.bitmapUtils.display(share_img, info
						.getContent().getPic().get(0).getUrl());
			} else if (info.getCircle()!= null){
				MyApplication.bitmapUtils.display(share_img, info.getCircle().getLogPic());
			} else {
				MyApplication.bitmapUtils.display(share_img, "http://static.example/download/IOS/app.png");
			}
		}else{
			share_text.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看"+"http://share.example/app.html");
			MyApplication.bitmapUtils.display(share_img, "http://static.example/download/IOS/app.png");
		}
		share_close.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		share_img.setOnClickListener(this);
		// open the soft keyboard once the layout is ready
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) share_text
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(share_text, 0);
			}
		}, 998);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_close:
			Utils.showToast(context, "取消分享", 2000);
			finish();
			break;
		case R.id.share_btn:
			ShareSDK.initSDK(context);
			Platform.ShareParams sp = new Platform.ShareParams();
			if(info!=null){
			// The edited text is kept and the post URL is appended after ":". For example,
			// "name:hi" becomes "name:hi:" followed by the URL. Without a post, the text is sent
			// as is, since the default text already ends with the app link.
			sp.setText(share_text.getText().toString()+":"+info.getUrl());
			if (info.getContent().getPic() != null && !info.getContent().getPic().isEmpty()) {
				sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
			} else if (info.getCircle()!= null) {
				sp.setImageUrl(info.getCircle().getLogPic());
			}else{
				sp.setImageUrl("http://static.example/download/IOS/app.png");
			}
			}else{
				// Without a post the edited text is sent unchanged and the shared image is the app
				// icon.
				sp.setText(share_text.getText().toString());
				sp.setImageUrl("http://static.example/download/IOS/app.png");
			}
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.setPlatformActionListener(actionListener);
           weibo.share(sp);
			// finish follows share immediately, so the outcome reaches actionListener after this
			// screen has closed, through the stored context.
			finish();
			break;
		}
	
	}

	/**
	 * Success only triggers addStatistics, whose toast appears just when a positive reward comes
	 * back; failure and cancel show toasts directly.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Utils.showToastColor(context, "", "分享失败", "", 2000);
			
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			addStatistics();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

			Utils.showToastColor(context, "", "分享取消", "", 2000);
		}
	};
	// 分享统计
		public void addStatistics() {
			// nothing to count when opened without a post
			if (info == null) {
				// Returning here also means a completed share without a post shows no toast at
				// all.
				return;
			}
			// DataPost.addStatistics declares IOException and JSONException, so it runs on its own
			// thread and reports back only through handler.
			new Thread(new Runnable() {
				public void run() {
					try {
						// The post id is sent as a decimal string, e.g. id 42 becomes "42"; the
						// constant 2 is passed as it stands.
						gold=DataPost.addStatistics(context, info.getId() + "",
								2);
						if(gold!=null){
							handler.sendEmptyMessage(99);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		/**
		 * Handles only code 99; any other code is ignored before the call to super.
		 */
		class MyHandler extends Handler {
			@SuppressLint("InflateParams")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 99:
					// Score 5 shows the success title with "  5金币" beneath; zero or a negative
					// score shows nothing.
					if (gold.getScore()>0) {
						LayoutInflater inflater = LayoutInflater.from(context);
						View	view = inflater.inflate(R.layout.share_toast, null);
						TextView	textscore = (TextView) view.findViewById(R.id.share_gold_text);
						TextView	textTile = (TextView) view.findViewById(R.id.share_text);
						textTile.setText("分享成功");
						textscore.setText("  "+gold.getScore()+"金币");
						// The application context keeps the toast usable after finish has already
						// closed this activity.
						Toast toast = new Toast(context
								.getApplicationContext());
						toast.setGravity(Gravity.CENTER, 12, 40);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.setView(view);
						toast.show();
					} 
					break;
				default:
					break;
				}
				super.handleMessage(msg);

			}
		}
}
