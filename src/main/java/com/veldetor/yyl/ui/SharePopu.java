/*
 * Bottom popup menu that shares one InvitationInfo post to Sina Weibo, WeChat friends, WeChat
 * Moments, short message or the clipboard. Each handler reads the post's text, author, pictures,
 * circle logo or URL, hands ShareParams to a ShareSDK platform and closes the popup at once. Weibo
 * and both WeChat results come back through actionListener; a completed share starts
 * addStatistics, whose worker thread stores the reward in gold and signals MyHandler with message
 * 99 to show a score toast on the main thread. Without a valid Weibo client the post is handed to
 * ShareEditPopu for editing instead.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class SharePopu extends PopupWindow {

	private View mMenuView;
	private TextView share_sina_btn, share_wxpy_btn, share_wxpyq_btn,
			share_message_btn;
	private Button btn_cancel;
	private TextView share_copy_btn;
	private RelativeLayout share_copy_layout;
	private Context context;
	/**
	 * Must be non-null: every share and copy handler and addStatistics dereference it without a
	 * check.
	 */
	InvitationInfo info;
	/**
	 * Written by the statistics thread before message 99 is sent and read by MyHandler afterwards.
	 */
	private ShareGold gold;
	/**
	 * Bound to the looper of the thread that constructs the popup; handleMessage inflates views,
	 * so that must be the main thread.
	 */
	MyHandler handler = new MyHandler();

	@SuppressWarnings("deprecation")
	public SharePopu(final Context context, final InvitationInfo info) {
		super(context);
		this.context = context;
		this.info = info;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popu, null);
		share_sina_btn = (TextView) mMenuView.findViewById(R.id.share_sina_btn);
		share_wxpy_btn = (TextView) mMenuView.findViewById(R.id.share_wxpy_btn);
		share_wxpyq_btn = (TextView) mMenuView
				.findViewById(R.id.share_wxpyq_btn);
		share_message_btn = (TextView) mMenuView
				.findViewById(R.id.share_message_btn);
		share_copy_btn = (TextView) mMenuView.findViewById(R.id.share_copy_btn);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		share_sina_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				if (weibo.isClientValid()) {
					Platform.ShareParams sp = new Platform.ShareParams();
					// Weibo text is the content, a colon, then the post URL, e.g. content "hi" and
					// URL U give "hi:U".
					sp.setText(info.getContent().getText()+":"+info.getUrl());
					// Only a null picture list falls back to the app icon; unlike the WeChat
					// handlers, the circle logo is not tried here.
					if (info.getContent().getPic() == null) {
						sp.setImageUrl("http://static.example/download/IOS/app.png");
					} else {
						sp.setImageUrl(info.getContent().getPic().get(0)
								.getUrl());
					}
					weibo.setPlatformActionListener(actionListener);
					weibo.share(sp);
				} else {
					// The post travels as the "detail" extra, which ShareEditPopu reads to prefill
					// "author:content" and choose its image.
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", info);
					Utils.goOtherPage(context, ShareEditPopu.class, bundle);
				}
				dismiss();
			}
		});
		share_wxpy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				// The friends share titles with the author's name, uses the content as text and
				// sends the post URL as the link target.
				sp.setTitle(info.getAuthor().getUsername());
				sp.setText(info.getContent().getText());
				if (info.getContent().getPic() != null) {
					sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
				} else if (info.getCircle() != null) {
					sp.setImageUrl(info.getCircle().getLogPic());
				} else {
					sp.setImageUrl("http://static.example/download/IOS/app.png");
				}
				sp.setUrl(info.getUrl());
				Platform wxpy = ShareSDK.getPlatform(Wechat.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});
		share_wxpyq_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				// Moments gets the content as both title and text.
				sp.setTitle(info.getContent().getText());
				sp.setText(info.getContent().getText());
				if (info.getContent().getPic() != null) {
					sp.setImageUrl(info.getContent().getPic().get(0).getUrl());
				} else if (info.getCircle() != null) {
					sp.setImageUrl(info.getCircle().getLogPic());
				} else {
					sp.setImageUrl("http://static.example/download/IOS/app.png");
				}
				sp.setUrl(info.getUrl());
				Platform wxpy = ShareSDK.getPlatform(WechatMoments.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});
		share_message_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				// Only the URL is sent, and no listener is set, so SMS shares show no toast and
				// never reach addStatistics.
				sp.setText(info.getUrl());
				Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
				msg.share(sp);
				dismiss();
			}
		});
		share_copy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies only the post URL, unlike SettingSharePopu, which copies the slogan
				// together with the link.
				cmb.setText(info.getUrl());
				Utils.showToastColor(context, "", "连接复制成功", "", 2000);
				dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(100000000);
		// A background drawable lets the PopupWindow respond to the back key and to touches
		// outside its window.
		this.setBackgroundDrawable(dw);
		// An UP above the top of pop_layout closes the popup, e.g. top 300 and UP at y = 120
		// dismisses; returning true keeps the gesture from DOWN so the UP reaches this listener.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Shared by the Weibo and both WeChat buttons; only completion leads to statistics and a
	 * possible reward toast.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Utils.showToastColor(context, "", "分享失败", "", 2000);

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			addStatistics();
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

			Utils.showToastColor(context, "", "分享取消", "", 2000);
		}
	};

	// 分享统计
	public void addStatistics() {
		// DataPost.addStatistics declares IOException and JSONException, so it runs on a new
		// thread and reaches the UI only through handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					// Post id goes as a decimal string, e.g. 42 as "42"; the constant 2 is passed
					// as it stands.
					gold = DataPost.addStatistics(context, info.getId() + "",
							2);
					// A null result sends nothing, so gold is non-null whenever MyHandler receives
					// 99.
					if (gold != null) {
						handler.sendEmptyMessage(99);
					}
				} catch (JSONException e) {
					// Errors are only printed; no toast tells the user.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Handles only code 99; other codes fall straight through to super.
	 */
	class MyHandler extends Handler {
		@SuppressLint("InflateParams")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				// Score 5 shows the success title with "  5金币"; a score of 0 or less shows
				// nothing.
				if (gold.getScore() > 0) {
					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater
							.inflate(R.layout.share_toast, null);
					TextView textscore = (TextView) view
							.findViewById(R.id.share_gold_text);
					TextView textTile = (TextView) view
							.findViewById(R.id.share_text);
					textTile.setText("分享成功");
					textscore.setText("  " + gold.getScore() + "金币");
					// The application context keeps the toast valid after the popup has already
					// been dismissed.
					Toast toast = new Toast(context.getApplicationContext());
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
