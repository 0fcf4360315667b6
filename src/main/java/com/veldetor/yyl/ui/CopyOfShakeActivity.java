/*
 * Runs a shake-to-win screen: each shake plays a sound, spins an image and asks the server for a
 * result on a worker thread, then shows a prize popup, a coin toast or a no-prize or limit dialog.
 * The sound and the request race each other. isRound is true while the sound plays and isDate is
 * true while the request is pending, and whichever finishes second posts the outcome to myHandler
 * on the main thread. The shake sensor is stopped for each round and restarted only when the
 * outcome has been shown or dismissed, so one round runs at a time. onResume must run before any
 * shake, because it builds the sensor listener, the sound player and the animation.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.FromWebShakeBean;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.util.ShakeListener;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CustomNotWinDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CopyOfShakeActivity extends Activity {
	Context context;
	private ShakeListener mShakeListener;
	ImageView iv_back;
	/**
	 * Message codes for myHandler; only SET_DATA, NO_GOODS_DATA and NO_NETWORK change the UI
	 * there, and SET_SCORE is handled by the separate handler field.
	 */
	private static final int CLOSE_DIALG = 6;
	private static final int SET_DATA = 3;
	private static final int GOODS_SUCCESS = 1;
	private static final int GOODS_DEFAULT = 2;
	private static final int NO_GOODS_DATA = 4;
	private static final int SHOW_DIALOG = 5;
	private static final int MESSAGE_DEFAULT = 8;
	private static final int NO_NETWORK = 9;

	private static final int SIGN_DATA = 10;
	private static final int SIGN_NO_DATA = 11;
	private static int score = 0;
	private static final int SET_SCORE = 12;
	/**
	 * Parsed result of the latest request; null when the status was not "100" or parsing threw. It
	 * is written on the worker thread and read on the main thread, and it stays set between
	 * rounds, which Shake uses for its limit check.
	 */
	FromWebShakeBean shakeResult;
	GoShakeInfo goShakeInfo;
	CustomNotWinDialog notWinDialog;
	Dialog NOdialog;
	/**
	 * Status string from the latest request, or null after a JSONException; the completion path
	 * resets it to "" once it has reported it.
	 */
	private String code;
	/**
	 * Same status string, kept unchanged so NO_GOODS_DATA can show it as toast text after code has
	 * been reset.
	 */
	private String error_prompt;
	private ImageView rotate;
	private MediaPlayer mediaPlayer = null;
	/**
	 * True from onResume until onPause or onStop; results that arrive outside that window are
	 * ignored by SET_DATA and NO_GOODS_DATA.
	 */
	private Boolean inShakeType = false;

	/**
	 * True from the start of the shake sound until its completion callback; tells the worker to
	 * leave reporting to that callback.
	 */
	private boolean isRound = false;

	/**
	 * True from startShake until the worker gets a response or an exception; tells the completion
	 * callback to leave reporting to the worker.
	 */
	private boolean isDate = false;
	private boolean isDailog = false;

	/**
	 * When true, onResume registers the sensor listener without starting it; SET_SCORE on handler
	 * clears it and starts the sensor.
	 */
	private boolean isPob_gold = false;

	private Animation operatingAnim;

	/**
	 * Finishes this activity and then ends the whole process, not just this screen.
	 */
	private View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			System.gc();
			System.runFinalization();
			System.exit(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyofsurprise_activity);
		initPage();
		// getExtras() returning null, or a missing "goShakeInfo" entry, fails here or on the first
		// shake, since Shake and getDataShake both read this object.
		goShakeInfo = (GoShakeInfo) getIntent().getExtras().getSerializable(
				"goShakeInfo");
		context = this;
		notWinDialog = new CustomNotWinDialog(context);
		getIntent().getStringExtra("detail");
		mediaPlayer = MediaPlayer.create(this, R.raw.shakes);
	}

	public void initPage() {
		iv_back = (ImageView) findViewById(R.id.layout_titlebar_iv_left);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 退出当前Activity
			}
		});
		rotate = (ImageView) findViewById(R.id.rotate);
	}

	/**
	 * Needs the listener and animation built in onResume; detaching the callback keeps late sensor
	 * events from starting a round while paused.
	 */
	protected void onPause() {
		super.onPause();
		mShakeListener.stop();
		inShakeType = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (operatingAnim.isInitialized()) {
			rotate.clearAnimation();
		}
		mShakeListener.setOnShakeListener(null);
	}

	protected void onResume() {
		super.onResume();
		// A fresh listener on every resume, so onPause's stop and detach never have to be undone.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());
		if (!isPob_gold) {
			mShakeListener.start();
		}
		// Replaces the player created in onCreate on every resume, releasing the previous one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.shakes);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(lin);
		inShakeType = true;
		bitmapCache.clear();
	}

	protected void onStop() {
		super.onStop();
		if (mShakeListener != null)
			mShakeListener.stop();
		inShakeType = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Both flags are set before the worker starts, so the worker sees isRound true and defers to
	 * the completion callback unless the sound has already ended.
	 */
	public void startShake() {
		mediaPlayer.start();
		isRound = true;
		isDate = true;
		getDataShake();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				isRound = false;
				// Example: the sound ends while the request runs, so isDate is true and nothing is
				// posted here; if the request already returned a result, isDate is false and
				// shakeResult is set, so SET_DATA is posted.
				if (isDate || shakeResult == null) {
					if (!isDate && code != null && code.length() > 0) {
						code = "";
						if (!Utils.checkNetwork(context)) {
							myHandler.sendEmptyMessage(NO_NETWORK);
						} else {
							myHandler.sendEmptyMessage(NO_GOODS_DATA);
						}
					} else {
						// Still pending when the sound ends, so the request reports once it returns.
						// A request that returned with no code only restarts the sensor.
						if (!isDate) {
							myHandler.sendEmptyMessage(NO_NETWORK);
						}
					}
				} else {
					myHandler.sendEmptyMessage(SET_DATA);
				}
				isDailog = true;
				myHandler.sendEmptyMessage(SHOW_DIALOG);
			}
		});

		startRoate();
		// The sensor stays off for the whole round; each outcome path in the handlers or dialogs
		// restarts it.
		mShakeListener.stop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Restarts the spin only if it had begun, so a rotation before any shake does not start
		// it.
		if (operatingAnim != null && rotate != null
				&& operatingAnim.hasStarted()) {
			rotate.clearAnimation();
			rotate.startAnimation(operatingAnim);
		}
	}

	public void startRoate() {
		// Null until the first onResume loads it.
		if (operatingAnim != null) {
			rotate.startAnimation(operatingAnim);
		}
	}

	public void getDataShake() {
		Log.e("qqqqq", "111111111111111111111qqqqqqqqqqqqqqqqqq");
		new Thread(new Runnable() {
			public void run() {
				JSONArray jsonArray = null;
				try {
					// Blocking network call, which is why it runs off the main thread.
					jsonArray = DataPost.getBuyingClearance(
							CopyOfShakeActivity.this, goShakeInfo.getId() + "",
							goShakeInfo.getVerify_code());
					// Cleared as soon as a response arrives, before parsing, so the completion
					// callback stops waiting for the worker.
					isDate = false;
					code = DataAnalysis.checkIsSuccess(jsonArray);
					error_prompt = code;
					// Only status "100" is parsed into a result; any other status leaves
					// shakeResult null and becomes the toast text.
					if ("100".equals(code)) {
						shakeResult = DataAnalysis.jsonToFromWebShakeBean(
								jsonArray, context);
					} else {
						shakeResult = null;
					}
					// Reports only if the sound has already finished; otherwise the completion
					// callback reports.
					if (!isRound) {
						if (shakeResult != null) {
							myHandler.sendEmptyMessage(SET_DATA);
						} else {
							if (!Utils.checkNetwork(context)) {
								myHandler.sendEmptyMessage(NO_NETWORK);
							} else {
								myHandler.sendEmptyMessage(NO_GOODS_DATA);
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					shakeResult = null;
					code = null;
					isDate = false;
					if (!isRound) {
						myHandler.sendEmptyMessage(NO_NETWORK);
					}
				} finally {
					// Posted after every outcome, including exceptions.
					myHandler.sendEmptyMessage(CLOSE_DIALG);
				}
			}
		}).start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GOODS_SUCCESS:

				break;
			case GOODS_DEFAULT:

				break;
			case SET_DATA:
				if (inShakeType) {
					// Prize opens the popup, which restarts the sensor when dismissed. Coins show
					// a toast and restart at once. A loss with isLast shows the limit dialog and
					// leaves the sensor off. Any other loss shows the no-prize dialog.
					if (shakeResult.isWin()) {
						if (shakeResult.isPrize()) {
							initShakeGift();
						} else {// 红包
							mShakeListener.start();
							Utils.showToast(context, "恭喜您获得"
									+ shakeResult.getCoin() + "金币！",
									2000);
						}
					} else {
						if (shakeResult.isLast()) {// 是否没有中奖次数
							notWinDialog.showLimitDialog();
							mShakeListener.stop();
						} else {
							// Reassigned on every loss; both buttons close this dialog and restart
							// the sensor.
							NOdialog = notWinDialog.showNoPrizeDialog();
							NOdialog.findViewById(R.id.shake_gift_close_btn)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													NOdialog.dismiss();
													mShakeListener.start();
												}
											});
							NOdialog.findViewById(R.id.shake_gift_get_btn)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													NOdialog.dismiss();
													mShakeListener.start();
												}
											});

						}
					}
				}
				break;
			// Shown when the server answered with a non-success status while the network is up.
			case NO_GOODS_DATA:
				if (inShakeType) {
					Utils.showToast(CopyOfShakeActivity.this, error_prompt,
							Toast.LENGTH_LONG);
					mShakeListener.start();
				}
				break;
			case CLOSE_DIALG:

				break;

			case SHOW_DIALOG:
				break;
			case MESSAGE_DEFAULT:

				break;
			// Restarts the sensor without any message and without the inShakeType check.
			case NO_NETWORK:
				mShakeListener.start();
				break;
			case SIGN_DATA:

				break;
			case SIGN_NO_DATA:

				break;

			}
		};
	};

	/**
	 * Second main-thread handler, reachable from outside; SET_SCORE ends the isPob_gold hold and
	 * starts the sensor.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_SCORE:
				isPob_gold = false;
				mShakeListener.start();
				break;
			}
		}
	};
	/**
	 * Current prize popup; onKeyDown checks it so back closes the popup before leaving the screen.
	 */
	private PopupWindow popup_shake_gift;

	/**
	 * 摇出礼物弹窗
	 */
	View popup_gift;

	/**
	 * Builds a new full-screen prize popup from shakeResult each time; it must only be called when
	 * shakeResult is non-null with isPrize() true.
	 */
	private void initShakeGift() {
		popup_gift = LayoutInflater.from(context).inflate(
				R.layout.shake_gift, null);
		RelativeLayout shake_gift = (RelativeLayout) popup_gift
				.findViewById(R.id.shake_gift);
		Utils.initView(shake_gift, -1, -1, 0, Utils.getStatusBar(context), 0, 0);
		ImageView shake_gift_img = (ImageView) popup_gift
				.findViewById(R.id.shake_gift_img);
		Utils.initView4Relative(shake_gift_img, MyApplication.W,
				MyApplication.W, 0, 0, 0, 0);
		TextView shake_gift_describe = (TextView) popup_gift
				.findViewById(R.id.shake_gift_describe);
		TextView shake_gift_win = (TextView) popup_gift
				.findViewById(R.id.shake_gift_win);
		ImageView shake_gift_close_btn = (ImageView) popup_gift
				.findViewById(R.id.shake_gift_close_btn);
		TextView shake_gift_get_btn = (TextView) popup_gift
				.findViewById(R.id.shake_gift_get_btn);
		int[] location = new int[2];
		shake_gift_win.getLocationOnScreen(location);
		initImage(shakeResult.getPic(), shake_gift_img);
		shake_gift_describe.setText(shakeResult.getName() + "\n该奖品由【"
				+ shakeResult.getProvider() + "】提供！");
		shake_gift_win.setText("市场价：" + shakeResult.getPrice() + "元");
		// The -1 sizes are MATCH_PARENT for width and height.
		popup_shake_gift = new PopupWindow(popup_gift, -1, -1, false);

		popup_shake_gift.setTouchable(true);
		popup_shake_gift.setFocusable(true);
		popup_shake_gift.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup.
		popup_shake_gift.setBackgroundDrawable(new BitmapDrawable());
		popup_shake_gift.setAnimationStyle(R.style.pop);
		popup_shake_gift.showAtLocation(iv_back, Gravity.CENTER, 0, 0);
		// Runs on every dismissal, including back key and the get button, restoring full window
		// opacity and restarting the sensor.
		popup_shake_gift
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						mShakeListener.start();
					}
				});
		shake_gift_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popup_shake_gift.dismiss();
				mShakeListener.start();
			}
		});
		// Opens WebCommon with the exchange URL plus the prize's exchange id under "type" and a
		// page title under "uid".
		shake_gift_get_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popup_shake_gift.dismiss();
				Intent intent = new Intent(context, WebCommon.class);
				intent.putExtra("type", MyApplication.prize_exchange_url
						+ shakeResult.getPrizeExchangeId());
				intent.putExtra("uid", "礼品兑换");
				startActivity(intent);
			}
		});
	}

	/**
	 * 图片初始化
	 * 
	 * @param imgUrl
	 * @param img
	 */
	private void initImage(String imgUrl, ImageView img) {
		// The image load is skipped when context is unset, which only happens before onCreate
		// assigns it.
		if (context != null) {
			MyApplication.bitmapUtils.display(img, imgUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses a showing prize popup instead of finishing; with no popup it finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popup_shake_gift != null && popup_shake_gift.isShowing()) {
				popup_shake_gift.dismiss();
				return false;
			}
			finish();
			return true;
		}
		return false;
	}

	/**
	 * A times_limit of 0 means every shake starts a round. Otherwise the last result's remaining
	 * count gates it: getLeftNum() of 0 shows the limit dialog and stops the sensor. The first
	 * shake always proceeds because shakeResult is still null.
	 */
	class Shake implements ShakeListener.OnShakeListener {
		public void onShake() {

			if (goShakeInfo.getTimes_limit() == 0) {
				startShake();
			} else {
				if (shakeResult != null && shakeResult.getLeftNum() <= 0) {
					notWinDialog.showLimitDialog();
					mShakeListener.stop();
				} else {
					startShake();
				}
			}
		}
	};

	/**
	 * Callback contract that reports a success flag.
	 */
	public interface ShakeCallback {
		abstract void callback(boolean isSuccess);
	}

	// --------------------设置图片的缓存机制---------------------
	List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	
}
