/*
 * Bottom popup menu that shares a fixed promotional text, app link and app icon rather than any
 * post. Each ShareSDK button handler initializes ShareSDK, builds a Platform.ShareParams for its
 * target, hands it to the platform with the shared actionListener and closes the popup at once, so
 * results arrive later as toasts. When no valid Weibo client is present, the Weibo button opens
 * ShareEditPopu with no extras, so that screen falls back to the same default text and icon. The
 * copy button writes text and link to the clipboard without calling ShareSDK.
 */
package com.veldetor.yyl.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

import java.util.HashMap;

public class SettingSharePopu extends PopupWindow {
	
	/**
	 * Inflated share_popu root; it is both the popup's content view and the view whose touch
	 * listener handles taps above the panel.
	 */
	private View mMenuView;
	private TextView share_sina_btn,share_wxpy_btn,share_wxpyq_btn,share_message_btn;
	private Button btn_cancel;
	private TextView share_copy_btn;
	private RelativeLayout share_message_layout;
	/**
	 * Kept for the toasts in actionListener, which fire after the constructor has returned.
	 */
	private Context context;

	@SuppressWarnings("deprecation")
	public SettingSharePopu(final Context context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popu, null);
		share_sina_btn = (TextView) mMenuView.findViewById(R.id.share_sina_btn);
		share_wxpy_btn = (TextView) mMenuView.findViewById(R.id.share_wxpy_btn);
		share_wxpyq_btn = (TextView) mMenuView.findViewById(R.id.share_wxpyq_btn);
		share_message_btn = (TextView) mMenuView.findViewById(R.id.share_message_btn);
		share_copy_btn = (TextView)mMenuView.findViewById(R.id.share_copy_btn);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		share_message_layout = (RelativeLayout) mMenuView.findViewById(R.id.share_message_layout);
		// Hides the short-message row; share_message_btn is still looked up but never gets a click
		// listener here.
		share_message_layout.setVisibility(View.GONE);
		share_sina_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				// isClientValid chooses between sharing directly and opening the in-app editor; in
				// both cases the popup is dismissed afterwards.
				if (weibo.isClientValid()) {
					Platform.ShareParams sp = new Platform.ShareParams();
					// Slogan and link are joined with no separator, so the link follows the last
					// character of the slogan directly.
					sp.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看"+"http://share.example/app.html");
					sp.setImageUrl("http://static.example/download/IOS/app.png");
					weibo.setPlatformActionListener(actionListener);
							weibo.share(sp);
				} else {
					// No bundle is given here, so ShareEditPopu finds no "detail" extra and takes
					// its info == null branch with the default text and icon.
					Utils.goOtherPage(context, ShareEditPopu.class);
				}
				// dismiss runs right after share returns, so the popup closes before the platform
				// reports success, failure or cancel.
				dismiss();
			}
		});
		share_wxpy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(context);
				Platform.ShareParams sp = new Platform.ShareParams();
				// With SHARE_WEBPAGE the link is passed separately through setUrl, so unlike the
				// Weibo text it is not appended to the message.
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(context.getString(R.string.app_name));
				sp.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看");
				sp.setImageUrl("http://static.example/download/IOS/app.png");
				sp.setUrl("http://share.example/app.html");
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
				// For Moments the slogan goes in the title and no text is set, whereas the friends
				// share uses the app name as title.
				sp.setTitle(" 全新升级改版  为你而变  乐享圈子生活  给你好看");
				sp.setImageUrl("http://static.example/download/IOS/app.png");
				sp.setUrl("http://share.example/app.html");
				Platform wxpy = ShareSDK.getPlatform(WechatMoments.NAME);
				wxpy.setPlatformActionListener(actionListener);
				wxpy.share(sp);
				dismiss();
			}
		});
		share_copy_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看"+"http://share.example/app.html");
				// Only the copy path shows its toast here; the ShareSDK paths show theirs through
				// actionListener.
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
		// Focusable together with the background set below lets the popup take the back key and
		// touches outside its window.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(100000000);
		this.setBackgroundDrawable(dw);
		// An ACTION_UP above the top of pop_layout dismisses, e.g. with pop_layout's top at 300 an
		// UP at y = 120 closes the popup while y = 450 does not. Returning true claims the gesture
		// from its DOWN event, which is what makes the later UP arrive at this listener.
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
	 * Shared by the Weibo and both WeChat buttons; it only shows toasts and records no share
	 * statistics, unlike the listeners in SharePopu and ShareEditPopu.
	 */
	PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Utils.showToastColor(context, "", "分享失败", "", 2000);
			
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

			Utils.showToastColor(context, "", "已分享", "", 2000);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

			Utils.showToastColor(context, "", "分享取消", "", 2000);
		}
	};
}
