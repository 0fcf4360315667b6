/*
 * Shows a full-screen popup over an activity with up to six posting shortcuts and an optional "top
 * circle" entry. The shortcuts come from a TopicSetting stored as JSON in ACache, and the circle
 * from a cached CircleInfo object. showMoreWindow calls init to size the window, then builds and
 * wires the views, runs the staggered slide-in, and sets a downscaled, blurred screenshot of the
 * activity as the background. Closing runs the reverse animation and then dismisses. destroy frees
 * the screenshot bitmaps.
 */
package com.veldetor.yyl.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.TopicSetting;
import com.veldetor.yyl.ui.PhotoWallActivity;
import com.veldetor.yyl.ui.PostMessageActivity;
import com.veldetor.yyl.ui.PostSearchActivity;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class PostWindow extends PopupWindow implements OnClickListener {
	/**
	 * Log tag, used only for the blur timing message.
	 */
	private String TAG = PostWindow.class.getSimpleName();

	Activity mContext;

	private RelativeLayout layout;

	/**
	 * Slot containers, images and labels are index-aligned: index i in each list is the same
	 * shortcut slot, 0 to 5.
	 */
	private List<LinearLayout> list;
	private List<ImageView> list_img;
	private List<TextView> list_text;

	/**
	 * Screen size in pixels from the display metrics; the popup is sized to exactly this.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Top of the visible display frame, used as the vertical offset when showing.
	 */
	private int statusBarHeight;

	/**
	 * mBitmap is the decor view's drawing cache; overlay is the blurred, downscaled copy that
	 * blur() caches and reuses.
	 */
	private Bitmap mBitmap = null;
	private Bitmap overlay = null;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this window; the animation runnables run there.
	 */
	private Handler mHandler = new Handler();

	private TopicSetting setting;
	private CircleInfo circleInfo;

	private ACache aCache;

	public PostWindow(Activity context) {
		mContext = context;
		aCache = ACache.get(mContext);
	}

	/**
	 * Must run before showing, because showMoreWindow relies on it for the window size and
	 * statusBarHeight.
	 */
	public void init() {

		// 获取状态栏高度
		Rect frame = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;

		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;

		setWidth(mWidth);
		setHeight(mHeight);

	}

	/**
	 * Returns the cached overlay if one exists, so the screen is only captured again after
	 * closeAnimation has cleared it.
	 */
	private Bitmap blur() {
		if (null != overlay) {
			return overlay;
		}
		long startMs = System.currentTimeMillis();

		View view = mContext.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		// The popup has not been shown yet when this runs, so the capture contains only the
		// activity's own content.
		mBitmap = view.getDrawingCache();

		// Drawing through a 1/8 scale shrinks the blur input; for example, a 1080x1920 screen
		// becomes a 135x240 bitmap before FastBlur runs.
		float scaleFactor = 8;
		float radius = 10;

		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		// Bitmap filtering smooths the downscale instead of dropping pixels.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);

		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
		return overlay;
	}

	/**
	 * Expects ACache to already hold a "TopicSetting" JSON object, because toString() is called on
	 * it without a null check; "topCircle" may be absent.
	 */
	@SuppressWarnings("unchecked")
	public void showMoreWindow(View anchor, int bottomMargin) {

		// 隐藏导航栏
		mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		init();

		// 本地存储数据
		JSONObject jsonObject = aCache.getAsJSONObject("TopicSetting");
		Gson gson = new Gson();

		setting = gson.fromJson(jsonObject.toString(), TopicSetting.class);
		circleInfo = (CircleInfo) aCache.getAsObject("topCircle");

		list = new ArrayList<LinearLayout>();

		list_img = new ArrayList<ImageView>();
		list_text = new ArrayList<TextView>();

		layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.post_window, null);

		setContentView(layout);

		ImageButton close = (ImageButton) layout.findViewById(R.id.center_music_window_close);

		LinearLayout popu_layout_1 = (LinearLayout) layout.findViewById(R.id.popu_layout_1);
		LinearLayout popu_layout_2 = (LinearLayout) layout.findViewById(R.id.popu_layout_2);
		LinearLayout popu_layout_3 = (LinearLayout) layout.findViewById(R.id.popu_layout_3);
		LinearLayout popu_layout_4 = (LinearLayout) layout.findViewById(R.id.popu_layout_4);
		LinearLayout popu_layout_5 = (LinearLayout) layout.findViewById(R.id.popu_layout_5);
		LinearLayout popu_layout_6 = (LinearLayout) layout.findViewById(R.id.popu_layout_6);

		list.add(popu_layout_1);
		list.add(popu_layout_2);
		list.add(popu_layout_3);
		list.add(popu_layout_4);
		list.add(popu_layout_5);
		list.add(popu_layout_6);

		ImageView popu_image_1 = (ImageView) layout.findViewById(R.id.popu_image_1);
		ImageView popu_image_2 = (ImageView) layout.findViewById(R.id.popu_image_2);
		ImageView popu_image_3 = (ImageView) layout.findViewById(R.id.popu_image_3);
		ImageView popu_image_4 = (ImageView) layout.findViewById(R.id.popu_image_4);
		ImageView popu_image_5 = (ImageView) layout.findViewById(R.id.popu_image_5);
		ImageView popu_image_6 = (ImageView) layout.findViewById(R.id.popu_image_6);

		list_img.add(popu_image_1);
		list_img.add(popu_image_2);
		list_img.add(popu_image_3);
		list_img.add(popu_image_4);
		list_img.add(popu_image_5);
		list_img.add(popu_image_6);

		TextView popu_text_1 = (TextView) layout.findViewById(R.id.popu_text_1);
		TextView popu_text_2 = (TextView) layout.findViewById(R.id.popu_text_2);
		TextView popu_text_3 = (TextView) layout.findViewById(R.id.popu_text_3);
		TextView popu_text_4 = (TextView) layout.findViewById(R.id.popu_text_4);
		TextView popu_text_5 = (TextView) layout.findViewById(R.id.popu_text_5);
		TextView popu_text_6 = (TextView) layout.findViewById(R.id.popu_text_6);

		list_text.add(popu_text_1);
		list_text.add(popu_text_2);
		list_text.add(popu_text_3);
		list_text.add(popu_text_4);
		list_text.add(popu_text_5);
		list_text.add(popu_text_6);

		// At most six entries are bound, because there are only six slots; extra entries are
		// skipped by the break.
		for (int i = 0; i < setting.getSetList().size(); i++) {
			// Final copy of the index, so the click listener can read it after the loop has moved
			// on.
			final int j = i;
			if (i > 5) {
				break;
			}
			MyApplication.bitmapUtils.display(list_img.get(i), setting.getSetList().get(i).getLogPic());
			list_text.get(j).setText(setting.getSetList().get(i).getName());
			list_img.get(j).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Type 1 opens the search page with the entry as "detail"; for any other type,
					// settingVal "talk" or "camera" chooses the page, and any other value only
					// closes the popup.
					if (setting.getSetList().get(j).getType() == 1) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", setting.getSetList().get(j));
						Utils.goOtherPage(mContext, PostSearchActivity.class, bundle);
					} else {
						if (setting.getSetList().get(j).getSettingVal().equals("talk")) {
							Utils.goOtherPage(mContext, PostMessageActivity.class);
						} else if (setting.getSetList().get(j).getSettingVal().equals("camera")) {
							// 直接跳转到图片墙选择照片
							Intent intent = new Intent(mContext, PhotoWallActivity.class);
							intent.putExtra("type", 4);
							// Request code 7 means the photo result is delivered to the hosting
							// activity's onActivityResult, not to this popup.
							mContext.startActivityForResult(intent, 7);
						}
					}

					dismiss();

				}
			});
		}

		LinearLayout clrcle_layout = (LinearLayout) layout.findViewById(R.id.clrcle_layout);
		ImageView circle_img = (ImageView) layout.findViewById(R.id.circle_img);
		TextView circle_name = (TextView) layout.findViewById(R.id.circle_name);
		TextView circle_desc = (TextView) layout.findViewById(R.id.circle_desc);

		// The circle row is shown only when a cached CircleInfo exists; its description reads
		// "sourceName:source".
		if (null != circleInfo) {
			clrcle_layout.setVisibility(View.VISIBLE);
			MyApplication.bitmapUtils.display(circle_img, circleInfo.getLogPic());
			circle_name.setText(circleInfo.getName());
			circle_desc.setText(circleInfo.getSourceName() + ":" + circleInfo.getSource());
		} else {
			clrcle_layout.setVisibility(View.GONE);
		}
		clrcle_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("detail", circleInfo);
				Utils.goOtherPage(mContext, PostMessageActivity.class, bundle);

				dismiss();
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("zzzzz", "nnnnnnnnnnnnnnnnnnnnnnnnnnnnn  xxxxxxx");
				// Restores the system bars that showMoreWindow hid, then animates out only if the
				// popup is still on screen.
				mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				if (isShowing()) {
					closeAnimation(list);
				}
			}
		});

		// Starts the delayed item runnables before showAtLocation, so the first item, which has no
		// delay, begins animating as the window appears.
		showAnimation(list);

		setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		setOutsideTouchable(true);

		setFocusable(true);
		// Gravity.BOTTOM with a y offset of statusBarHeight places the full-screen window that
		// many pixels up from the bottom edge.
		showAtLocation(anchor, Gravity.BOTTOM, 0, statusBarHeight);
	}

	/**
	 * 逐个弹出各项的动画
	 */
	private void showAnimation(List<LinearLayout> list) {

		// 逐个 item 弹出效果
		for (int i = 0; i < list.size(); i++) {

			// Every slot also routes clicks to this class's onClick.
			final View child = list.get(i);
			OnClickListener listener = this;
			child.setOnClickListener(listener);

			// Hidden first so that an item does not appear in place before its own delayed
			// slide-in starts.
			child.setVisibility(View.INVISIBLE);
			// Delays step by 50 ms per index, so six items start at 0, 50, 100, 150, 200 and 250
			// ms, each moving up 600 px to rest over 300 ms.
			mHandler.postDelayed(new Runnable() {
				public void run() {

					if (child.getId() == R.id.clrcle_layout) {
						if (null != circleInfo) {
							child.setVisibility(View.VISIBLE);
						} else {
							child.setVisibility(View.GONE);
						}
					} else {
						child.setVisibility(View.VISIBLE);
					}

					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
					fadeAnim.setDuration(300);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();

				}
			}, i * 50);

		}
	}

	/**
	 * 逐个收回各项的动画，结束后关闭窗口
	 */
	private void closeAnimation(List<LinearLayout> list) {

		// 逐个 item 收回效果
		for (int i = 0; i < list.size(); i++) {

			final View child = list.get(i);
			OnClickListener listener = this;
			child.setOnClickListener(listener);

			// Reverse stagger: with six items, the last starts at 0 ms and the first at 150 ms,
			// each sliding down 600 px over 200 ms.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					child.setVisibility(View.VISIBLE);

					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
					fadeAnim.setDuration(200);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(100);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
					fadeAnim.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {

						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							// Hidden at the end so an item does not stay visible below its resting
							// place.
							child.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});

				}
			}, (list.size() - i - 1) * 30);

			// Dismissal is tied to popu_layout_1, index 0, and is posted at (6 - 0) * 30 + 80 =
			// 260 ms.
			if (child.getId() == R.id.popu_layout_1) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, (list.size() - i) * 30 + 80);
			}
		}
		// Cleared so the next showMoreWindow captures a fresh screenshot instead of reusing this
		// one.
		overlay = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popu_layout_1:
			break;

		}
	}

	/**
	 * Restores the system bars and recycles both bitmaps, nulling them so nothing reuses a
	 * recycled bitmap.
	 */
	public void destroy() {

		Log.e("zzzzz", "nnnnnnnnnnnnnnnnnnnnnnnnnnnnn  xxxxxxx");
		mContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		if (null != overlay) {
			overlay.recycle();
			overlay = null;
			System.gc();
		}
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}
}
