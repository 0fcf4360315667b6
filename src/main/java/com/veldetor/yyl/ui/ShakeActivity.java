/*
 * Runs a shake-to-win screen as a fragment. A shake picked up by the shared ShakeListener plays a
 * sound, swings a hand image with an animation and fetches a ShakeResult on a background thread.
 * The animation end and the fetch thread hand off through the isRound and isDate flags, so that
 * whichever finishes last posts SET_DATA to myHandler. The handler then picks one popup from the
 * fields of the result: a gift, an activity slide, a coin reward, a timed flash sale or an
 * ordinary item. Shaking stays stopped until that popup path restarts the listener. The static
 * listener, animation, player and flags are shared with the static leave and startIn calls, which
 * need an earlier onResume to have created them.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ShakeResult;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.ShakeListener;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircleArcView;
import com.veldetor.yyl.view.CircularImage;

import java.text.DecimalFormat;
import java.util.Timer;

import org.json.JSONException;

/**
 * Keeps its inflated view across onCreateView calls. Static members are shared by every instance
 * and by the static leave and startIn.
 */
public class ShakeActivity extends Fragment {

	private AnimationDrawable animationDrawable;
	/**
	 * Static so that leave() and startIn() can reach it. onResume creates it only once and then
	 * reuses it, pointing its callback at this instance's Shake on each resume.
	 */
	public static ShakeListener mShakeListener;
	public static ImageView rotate;
	public static Animation operatingAnim;
	private ImageView words_discteption, hands_bg, yyl_bg;
	private TextView crazily_channel_text;

	private static int score = 0;
	/**
	 * Plays the shake sound. onShake releases the previous player before creating a new one, while
	 * onPause releases it only when it is still playing.
	 */
	public static MediaPlayer mediaPlayer = null;
	/**
	 * True while the screen is active: set in onResume and startIn, cleared in leave. When it is
	 * false, myHandler drops SET_DATA and NO_GOODS_DATA, so a result that arrives after leaving
	 * opens no popup.
	 */
	public static Boolean inShakeType = false;
	/**
	 * True while the coin popup is up. onResume and startIn then leave the listener stopped, and
	 * the popup's close button and dismiss listener set it back to false.
	 */
	public static boolean isPob_gold = false;

	private PopupWindow popup;
	private PopupWindow popup_price;
	private PopupWindow popup_mer_gold;

	private PopupWindow popup_gold;
	private PopupWindow popup_activity;
	private Timer mTimer = new Timer();
	private int count = 1;
	/**
	 * True from a shake until 200 ms after the hand animation ends. While it is set, the fetch
	 * thread posts no result and leaves the dispatch to the animation end.
	 */
	private boolean isRound = false;
	/**
	 * True from a shake until the fetch thread returns. If it is still set when the animation
	 * ends, the fetch thread does the dispatch instead.
	 */
	private boolean isDate = false;
	/**
	 * Set when the animation ends before a usable result exists. The CLOSE_DIALG message, sent
	 * when any fetch finishes, clears it.
	 */
	private boolean isDailog = false;
	/**
	 * Records whether the coin popup's open button has already expanded the panel. merChatGolds
	 * resets it for every new popup, so the expansion runs once per popup.
	 */
	private boolean isMerBtnType = false;
	private boolean isShakeType = false;
	View popupView, popupActivity;
	View popup_price_view;
	View popup_gift;
	View popup_golds_view;
	private PopupWindow popup_shake_gift;
	/**
	 * Codes posted to myHandler, mostly from background threads, so that popups and listener
	 * restarts run on the handler's thread.
	 */
	private static final int GOODS_SUCCESS = 1;
	private static final int GOODS_DEFAULT = 2;
	private static final int SET_DATA = 3;
	private static final int NO_GOODS_DATA = 4;
	private static final int SHOW_DIALOG = 5;
	private static final int CLOSE_DIALG = 6;
	private static final int MESSAGE_SUCCESS = 7;
	private static final int MESSAGE_DEFAULT = 8;
	private static final int NO_NETWORK = 9;
	private static final int SIGN_DATA = 10;
	private static final int SIGN_NO_DATA = 11;
	private static final int SET_SCORE = 12;

	/**
	 * Latest fetch result. The fetch thread writes it, and the handler and every popup builder
	 * read it; it is null after an empty or malformed response.
	 */
	ShakeResult shakeResult;
	Context context;

	private View shakeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and binds only on the first call; later calls return the cached view, so its
		// state survives the fragment's view being recreated.
		if (shakeView == null)
		{
			shakeView = inflater.inflate(R.layout.surprise_activity, null);
			context = getActivity();
			initPage();
		}
		// A reused view can still be attached to the container from last time, and adding a view
		// that already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) shakeView.getParent();
        if (parent != null) {
            parent.removeView(shakeView);
        }
		return shakeView;

	}

	/**
	 * Binds the text view that every popup is shown against and the rotate image that startRoate
	 * animates.
	 */
	public void initPage() {

		crazily_channel_text = (TextView) shakeView.findViewById(R.id.crazily_channel_text);
		hands_bg = (ImageView) shakeView.findViewById(R.id.hands_bg);
		rotate = (ImageView) shakeView.findViewById(R.id.rotate);
		words_discteption = (ImageView) shakeView.findViewById(R.id.words_discteption);

	}

	/*
	 * 监听屏幕旋转
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 如果动画已开始 重新启动动画
		if (operatingAnim != null && rotate != null
				&& operatingAnim.hasStarted()) {
			rotate.clearAnimation();
			rotate.startAnimation(operatingAnim);
		}
	}

	/*
	 * 开启动画
	 */
	public void startRoate() {
		// Does nothing until onResume has loaded operatingAnim. A new listener replaces the old
		// one on every shake.
		if (operatingAnim != null) {
			rotate.startAnimation(operatingAnim);
			operatingAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The raised-hand image shows while the hand swings, and the resting image
					// returns when the animation ends.
					rotate.setImageResource(R.drawable.hands_up);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rotate.setImageResource(R.drawable.hands);
					// After a 200 ms pause, isRound is cleared and the flags decide what happens.
					// If the fetch is done with a result (isDate false, result non-null), SET_DATA
					// is posted here. If the fetch is still running (isDate true), the fetch
					// thread posts SET_DATA itself once it sees isRound false. If the fetch is
					// done but returned null, a new fetch starts.
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isRound = false;
							if (isDate || shakeResult == null) {
								// Refetches only when the earlier fetch has returned empty,
								// because a fetch that is still running will dispatch its own
								// result.
								if (!isDate) {
									getDataShake();
								}
								isDailog = true;
								myHandler.sendEmptyMessage(SHOW_DIALOG);
							} else {
								myHandler.sendEmptyMessage(SET_DATA);
							}
						}
					}, 200);
				}
			});
		}
	}

	/**
	 * Builds the full-screen activity popup from the result's slide picture, provider and content.
	 * Tapping the picture or the bottom bar opens WebviewDetail for the item and dismisses the
	 * popup, and any dismissal restarts shaking.
	 */
	public void InitPopActivity() {
		Log.e("qqqqq",
				"popopopopopopopo        111111111111111111111111             popopopopopopo");
		popupActivity = LayoutInflater.from(getActivity()).inflate(
				R.layout.shake_activity, null);
		RelativeLayout shake_panic_buy_relayout = (RelativeLayout) popupActivity
				.findViewById(R.id.shake_panic_buy_relayout);
		Utils.initView(shake_panic_buy_relayout, -1, -1, 0,
				Utils.getStatusBar(context), 0, 0);
		ImageView close_btn = (ImageView) popupActivity
				.findViewById(R.id.shake_close_btn_img);
		ImageView shake_activity_bigimg = (ImageView) popupActivity
				.findViewById(R.id.shake_activity_bigimg);
		initImage(shakeResult.getSlidePic(), shake_activity_bigimg);
		RelativeLayout shake_activity_bottom_layout = (RelativeLayout) popupActivity
				.findViewById(R.id.shake_activity_bottom_layout);
		TextView shake_activity_title = (TextView) popupActivity
				.findViewById(R.id.shake_activity_title);
		TextView shake_activity_shortTitle = (TextView) popupActivity
				.findViewById(R.id.shake_activity_shortTitle);
		shake_activity_title.setText("【" + shakeResult.getProvider() + "】");
		shake_activity_shortTitle.setText(shakeResult.getContent());
		shake_activity_bigimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setPageTitle(shakeResult.getProvider());
				goPageInfo.setId(shakeResult.getGoodsId() + "");
				// Integer.parseInt throws NumberFormatException when isComment is null, empty or
				// not an integer.
				goPageInfo.setIsComment(Integer.parseInt(shakeResult
						.getIsComment()));
				goPageInfo.setListPic(shakeResult.getListPic());
				goPageInfo.setUrl(shakeResult.getUrl());
				Intent intent = new Intent(getActivity(), WebviewDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goPageInfo", goPageInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				popup_activity.dismiss();
			}
		});
		shake_activity_bottom_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WebGoPageInfo goPageInfo = new WebGoPageInfo();
						goPageInfo.setPageTitle(shakeResult.getProvider());
						goPageInfo.setId(shakeResult.getGoodsId() + "");
						goPageInfo.setIsComment(Integer.parseInt(shakeResult
								.getIsComment()));
						goPageInfo.setListPic(shakeResult.getListPic());
						goPageInfo.setUrl(shakeResult.getUrl());
						Intent intent = new Intent(getActivity(),
								WebviewDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						popup_activity.dismiss();

					}
				});
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_activity.dismiss();
			}
		});
		popup_activity = new PopupWindow(popupActivity, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popup_activity.setBackgroundDrawable(new BitmapDrawable());
		popup_activity.setAnimationStyle(R.style.pop);

		popup_activity.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This popup restarts the listener only once it is closed, so shakes are ignored
				// while it shows.
				mShakeListener.start();
			}
		});
		popup_activity.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
	}

	/*
	 * 摇中商品 弹出框
	 */
	public void InitPop() {
		// Builds the ordinary-item popup. Unlike the activity popup, it restarts the listener
		// right after showing, so a new shake can replace it.
		popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.shake_panic_buying, null);
		RelativeLayout shake_panic_buy_relayout = (RelativeLayout) popupView
				.findViewById(R.id.shake_panic_buy_relayout);
		Utils.initView(shake_panic_buy_relayout, -1, -1, 0,
				Utils.getStatusBar(context), 0, 0);
		ImageView close_btn = (ImageView) popupView
				.findViewById(R.id.shake_close_btn_img);
		ImageView shake_panic_buy_img = (ImageView) popupView
				.findViewById(R.id.shake_panic_buy_img);
		TextView product_description = (TextView) popupView
				.findViewById(R.id.product_description);
		TextView yy_price_panic = (TextView) popupView
				.findViewById(R.id.yy_price_panic);
		TextView discount_panic = (TextView) popupView
				.findViewById(R.id.discount_panic);
		TextView market_price_panic = (TextView) popupView
				.findViewById(R.id.market_price_panic);
		ImageView shake_join_cart = (ImageView) popupView
				.findViewById(R.id.shake_join_cart);
		ImageView shake_painc_buy = (ImageView) popupView
				.findViewById(R.id.shake_painc_buy);
		ImageView shake_tel = (ImageView) popupView
				.findViewById(R.id.shake_tel);
		// A tel value of "0" means there is no phone number: the button gets the no-phone
		// background and its click does nothing.
		if (shakeResult.getTel().equals("0")) {
			shake_tel
					.setBackgroundResource(R.drawable.shake_panic_no_tall_bg);
		}

		shake_panic_buy_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		shake_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!shakeResult.getTel().equals("0")) {
					Utils.go2Tel(context, shakeResult.getTel());
				}
			}
		});
		shake_join_cart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Only a logged-in user, meaning a stored user row exists, can add to the
					// cart. Otherwise shaking stops before Login opens, and onResume restarts it
					// on return. A DbException is only printed.
					if (UserDB_dao.getUsedUser(User.class, MyApplication.userDb) != null) {
						senGoodsId();
					} else {
						mShakeListener.stop();
						Utils.goOtherPage(getActivity(), Login.class);
					}
				} catch (DbException e) {

					e.printStackTrace();
				}

			}
		});
		shake_painc_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		initImage(shakeResult.getGoodsImg(), shake_panic_buy_img);
		product_description.setText(shakeResult.getGoodsName());
		yy_price_panic.setText(shakeResult.getPrice() + "元");
		market_price_panic.setText("市场价：" + shakeResult.getMarketPrice() + "元");
		market_price_panic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// The discount is shown in tenths (折) as 10 × price / market price. For example, price 59
		// and market 118 give 5.0, shown as "5.0折". Price 4 and market 100 give 0.4, which the
		// "###.0" pattern prints as ".4折". A non-numeric price string throws
		// NumberFormatException.
		double price = Double.parseDouble(shakeResult.getPrice());
		double marketPrice = Double.parseDouble(shakeResult.getMarketPrice());
		double discount = 10 * price / marketPrice;
		DecimalFormat df2 = new DecimalFormat("###.0");
		discount_panic.setText(df2.format(discount) + "折");
		popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setAnimationStyle(R.style.pop);
		// Dismissal only restores full window opacity, because the listener is already restarted
		// right after showing.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popup.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		mShakeListener.start();

	}

	/**
	 * 请求数据摇一摇数据
	 */
	public void getDataShake() {
		// Starts a new thread on every call. The result reaches the UI only through myHandler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					shakeResult = DataPost.getShakeResult(getActivity(),
							"1141900353");
					// Clearing isDate tells the animation end that the fetch is done. While the
					// animation still runs (isRound true), nothing is posted here and the
					// animation end dispatches instead.
					isDate = false;
					if (!isRound) {
						if (shakeResult != null) {
							myHandler.sendEmptyMessage(SET_DATA);
						} else {
							// A null result is split into no network and no goods. With no
							// network, the listener is started here and again by the NO_NETWORK
							// handler.
							boolean isNetwork = Utils.checkNetwork(context);
							if (!isNetwork) {
								myHandler.sendEmptyMessage(NO_NETWORK);
								mShakeListener.start();
							} else {
								myHandler.sendEmptyMessage(NO_GOODS_DATA);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is handled the same way as no goods.
					shakeResult = null;
					isDate = false;
					if (!isRound) {
						myHandler.sendEmptyMessage(NO_GOODS_DATA);
					}
				} finally {
					// Sent however the fetch ends, so isDailog is cleared after every fetch.
					myHandler.sendEmptyMessage(CLOSE_DIALG);
				}
			}
		}).start();

	}

	/**
	 * 初始化秒杀的数据
	 */
	public void initSeckilling() {
		Log.e("aaaaa", "sssssssssssssss1111111111111111");
		// Builds the flash-sale popup. The goods image is sized square to the screen width, and a
		// CircleArcView shows the stock left out of the total.
		popup_price_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.price_spike, null);
		RelativeLayout price_spike = (RelativeLayout) popup_price_view
				.findViewById(R.id.price_spike);
		Utils.initView(price_spike, -1, -1, 0, Utils.getStatusBar(context), 0,
				0);
		ImageView price_spike_img = (ImageView) popup_price_view
				.findViewById(R.id.price_spike_img);
		Utils.initView4Relative(price_spike_img, MyApplication.W,
				MyApplication.W, 0, 0, 0, 0);
		RelativeLayout sack_layout = (RelativeLayout) popup_price_view
				.findViewById(R.id.sack_layout);
		ImageView view1 = (ImageView) popup_price_view
				.findViewById(R.id.sack_words);
		TextView goods_describe = (TextView) popup_price_view
				.findViewById(R.id.goods_describe);
		LinearLayout residue_numbers = (LinearLayout) popup_price_view
				.findViewById(R.id.residue_numbers);
		int left = shakeResult.getGoodsLeft();
		int all = shakeResult.getTotal();
		residue_numbers.setGravity(Gravity.CENTER);
		residue_numbers.addView(new CircleArcView(getActivity(), left, all));
		residue_numbers.setGravity(Gravity.CENTER);
		popup_price = new PopupWindow(popup_price_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		popup_price.setBackgroundDrawable(new BitmapDrawable());
		popup_price.setAnimationStyle(R.style.pop);
		ImageView close_btn = (ImageView) popup_price_view
				.findViewById(R.id.close_btn);
		TextView xianshi_price = (TextView) popup_price_view
				.findViewById(R.id.xianshi_price);
		TextView xianshi_price_number = (TextView) popup_price_view
				.findViewById(R.id.xianshi_price_number);
		TextView yy_prices = (TextView) popup_price_view
				.findViewById(R.id.yy_prices);
		TextView discount_price = (TextView) popup_price_view
				.findViewById(R.id.discount_price);
		TextView shichang_prices = (TextView) popup_price_view
				.findViewById(R.id.shichang_prices);

		TextView lijiqianggou = (TextView) popup_price_view
				.findViewById(R.id.lijiqianggou);

		// When sold out, the sack overlay and the disabled buy image appear. The click handler
		// below also checks stock and dismisses only while items remain.
		if (shakeResult.getGoodsLeft() == 0) {
			sack_layout.setVisibility(LinearLayout.VISIBLE);
			lijiqianggou.setClickable(false);
			lijiqianggou.setBackgroundResource(R.drawable.lijiqianggou_no);
		}
		lijiqianggou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shakeResult.getGoodsLeft() != 0) {
					popup_price.dismiss();
				}

			}
		});

		initImage(shakeResult.getGoodsImg(), price_spike_img);
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_price.dismiss();
			}
		});
		xianshi_price.setText(shakeResult.getXinshiPrice() + "元");
		goods_describe.setText(shakeResult.getGoodsName());
		xianshi_price_number.setText("限时秒杀" + shakeResult.getTotal() + "套");
		yy_prices.setText(shakeResult.getMarketPrice() + "元");
		yy_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Uses the same ratio as InitPop but rounds to one decimal with Math.round. For example,
		// 35/99 gives 3.5353…; multiplied by 10 that is 35.35, which rounds to 35, shown as
		// "3.5折".
		double price = Double.parseDouble(shakeResult.getPrice());
		double marketPrice = Double.parseDouble(shakeResult.getMarketPrice());
		double discount = 10 * price / marketPrice;
		double discountValue = Math.round(discount * 10) / 10.0;
		discount_price.setText(discountValue + "折");
		discount_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		shichang_prices.setText("摇摇价：" + shakeResult.getPrice() + "元");
		shichang_prices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		popup_price.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		popup_price.showAtLocation(crazily_channel_text, Gravity.CENTER, 0, 0);
		// Shaking is allowed again while this popup shows, so a new shake dismisses it through
		// onShake.
		mShakeListener.start();
	}

	/**
	 * 以动画方式改变控件的高度
	 */
	private void startPropertyAnimation(final View target, int startValue, int endValue) {
	    // Animates target's layout height from startValue to endValue over one second. The
	    // animator counts from 1 to 100, and each count n becomes fraction n/100, which
	    // IntEvaluator maps to a height applied with requestLayout. For example, from 200 to 1600,
	    // count 50 gives fraction 0.5 and height 900. The first frame is already 1% of the way.
	    IntEvaluator intEvaluator = new IntEvaluator();

	    ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
	    valueAnimator.setDuration(1000);

	    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	        @Override
	        public void onAnimationUpdate(ValueAnimator valueAnimator) {

	            Integer currentAnimatedValue = (Integer) valueAnimator.getAnimatedValue();

	            float fraction = currentAnimatedValue / 100f;
	            System.out.println("currentAnimatedValue=" + currentAnimatedValue + ",fraction=" + fraction);

	            int value = intEvaluator.evaluate(fraction, startValue, endValue);

	            target.getLayoutParams().height = value;
	            target.requestLayout();

	        }
	    });

	    valueAnimator.start();

	}

	/**
	 * 展示摇一摇打开加金币的界面
	 */
	public void merChatGolds() {
		String iconPath = MyApplication.ImgPath + "icon.jpg";
		// Shaking stops while the coin popup is up. Its dismiss listener restarts shaking and
		// clears isPob_gold.
		mShakeListener.stop();
		isMerBtnType = false;
		popup_golds_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.merchant_glods, null);
		RelativeLayout relativeLayout = (RelativeLayout) popup_golds_view
				.findViewById(R.id.merchant_relative);
		Utils.initView(relativeLayout, -1, -1, 0, Utils.getStatusBar(context),
				0, 0);
		ImageView merch_close_btn = (ImageView) popup_golds_view
				.findViewById(R.id.close_btn);
		ImageView merch_glods_bottom_opean_bt = (ImageView) popup_golds_view
				.findViewById(R.id.merch_glods_bottom_opean_btn);
		ImageView merch_glods_bottom_opean_logo_bt = (ImageView) popup_golds_view
				.findViewById(R.id.merch_glods_bottom_opean_logo_btn);
		ImageView shake_golds_prompt_bg = (ImageView) popup_golds_view
				.findViewById(R.id.shake_golds_prompt_bg);
		RelativeLayout layout = (RelativeLayout) popup_golds_view
				.findViewById(R.id.merchant_opean_layout);
		TextView merchant_join_glods_number = (TextView) popup_golds_view
				.findViewById(R.id.merchant_join_glods_number);
		ImageView merchant_glods_big_img_bg = (ImageView) popup_golds_view
				.findViewById(R.id.merchant_glods_big_img_bg);
		TextView merchant_join_glods_text = (TextView) popup_golds_view
				.findViewById(R.id.merchant_join_glods_text);
		TextView congratulation_text = (TextView) popup_golds_view
		.findViewById(R.id.congratulation_text);
		CircularImage circularImage = (CircularImage) popup_golds_view
				.findViewById(R.id.merch_glods_bottom_opean_logo_avatar);
		// A coinNum of 0 keeps the default layout, and the open button then sends the user to log
		// in. Non-empty content fills the background with the goods image; otherwise the coin
		// count and the current user's avatar are filled in for the expand step.
		if (shakeResult.getCoinNum() != 0) {
			if (shakeResult.getContent() != null && shakeResult.getContent().length() > 0) {
				shake_golds_prompt_bg.setVisibility(LinearLayout.GONE);
				initImage(shakeResult.getGoodsImg(), merchant_glods_big_img_bg);
			} else {
				merchant_join_glods_number
						.setText("+" + shakeResult.getCoinNum());
				try {
					initImage(UserDB_dao.getUsedUser(User.class,
							MyApplication.userDb).getAvatar(), circularImage);
				} catch (DbException e) {
					e.printStackTrace();
				}
				shake_golds_prompt_bg.setVisibility(LinearLayout.VISIBLE);
			}
		}
		merch_close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_mer_gold.dismiss();
				isPob_gold = false;
			}
		});
		merch_glods_bottom_opean_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three outcomes. Zero coins means the user must log in. Non-empty
				// content opens its URL in WebCommon and shows a custom toast with the coin count.
				// Otherwise the first click expands the panel, tracked by isMerBtnType, and later
				// clicks only log.
				if (shakeResult.getCoinNum() == 0) {
					Utils.showToast(context, "登录后才能领取金币哦！", Toast.LENGTH_SHORT);
					Utils.goOtherPage(context, Login.class);
					popup_mer_gold.dismiss();
					isPob_gold = false;
				} else if (shakeResult.getContent()!=null&&shakeResult.getContent().length()>0) {
					Intent intent = new Intent(context,WebCommon.class);
					intent.putExtra("type", shakeResult.getUrl());
					intent.putExtra("uid", "详情");
					startActivity(intent);
					View view = LayoutInflater.from(context).inflate(R.layout.share_toast,
							null);
					TextView textscore = (TextView) view
							.findViewById(R.id.share_gold_text);
					TextView text_share = (TextView) view.findViewById(R.id.share_text);
					text_share.setText("获得金币");
	
					textscore.setText("  " + shakeResult.getCoinNum() + "金币");
					Toast toast = new Toast(getActivity().getApplicationContext());
					toast.setGravity(Gravity.CENTER, 12, 40);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(view);
					toast.show();
					popup_mer_gold.dismiss();
				} else {
					if (isMerBtnType) {
						Log.e("qqqqq", "333333333333333333333333333333");
					}else {
						Log.e("qqqqq", "444444444444444444444444444444444");
						isMerBtnType = true;
						merch_glods_bottom_opean_bt.setVisibility(Button.GONE);
						merch_glods_bottom_opean_logo_bt
								.setVisibility(Button.VISIBLE);
						
						// Grows the panel from its current height to four fifths of the screen
						// height; for example, H 1920 gives 1536.
						startPropertyAnimation(layout, layout.getHeight(), MyApplication.H*4/5);
						congratulation_text.setVisibility(TextView.GONE);
						merchant_join_glods_number
						.setVisibility(TextView.VISIBLE);
						merchant_join_glods_text.setVisibility(TextView.VISIBLE);
						circularImage.setVisibility(TextView.VISIBLE);
						merch_close_btn.setVisibility(TextView.VISIBLE);
						alphaAnimation(merchant_join_glods_number);
						alphaAnimation(merchant_join_glods_text);
						// Shaking is re-enabled as soon as the reward is revealed, even though the
						// popup stays up.
						mShakeListener.start();
					}
				}
			}
		});
		popup_mer_gold = new PopupWindow(popup_golds_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup_mer_gold.setBackgroundDrawable(new BitmapDrawable());
		popup_mer_gold.setAnimationStyle(R.style.pop);
		popup_mer_gold.setFocusable(true);
		popup_mer_gold.setOutsideTouchable(true);
		popup_mer_gold.showAtLocation(crazily_channel_text, Gravity.CENTER, 0,
				0);
		// Registered after showing; it restores opacity, restarts shaking and clears isPob_gold
		// however the popup closes.
		popup_mer_gold.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
				mShakeListener.start();
				isPob_gold = false;
			}
		});
		
		// Returns true for a back-key press on the panel, consuming the event there.
		relativeLayout.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()==KeyEvent.ACTION_DOWN&&keyCode == KeyEvent.KEYCODE_BACK) {
					
					return true;
				}
				return false;
			}
		});

	}
	
	/**
	 * 给组件添加简单的动画
	 * 
	 * @param view
	 *            组件
	 */
	private void alphaAnimation(View view) {
		// Fades the view in from 10% to full opacity over 1.5 seconds.
		Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1500);
		view.startAnimation(alphaAnimation);
	}

	/*
	 * 摇中礼品的界面
	 */
	@SuppressWarnings("deprecation")
	private void initShakeGift() {
		// Builds the gift popup for a result that has a prize code. Its get button opens WebCommon
		// at the prize exchange URL with the result's exchange id appended.
		popup_gift = LayoutInflater.from(context).inflate(
				R.layout.shake_gift, null);
		RelativeLayout shake_gift = (RelativeLayout) popup_gift
				.findViewById(R.id.shake_gift);
		Utils.initView(shake_gift, -1, -1, 0, Utils.getStatusBar(context), 0, 0);
		ImageView shake_gift_img = (ImageView) popup_gift
				.findViewById(R.id.shake_gift_img);
		Utils.initView4Relative(shake_gift_img, MyApplication.W, MyApplication.W,
				0, 0, 0, 0);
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

		initImage(shakeResult.getGoodsImg(), shake_gift_img);
		shake_gift_describe.setText(shakeResult.getGoodsName() + "\n"
				+ "该奖品由【" + shakeResult.getProvider() + "】提供！");
		shake_gift_win.setText("市场价：" + shakeResult.getPrice() + "元");
		popup_shake_gift = new PopupWindow(popup_gift, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// The popup is constructed non-focusable and then made touchable, focusable and
		// outside-touchable before it is shown.
		popup_shake_gift.setTouchable(true);
		popup_shake_gift.setFocusable(true);
		popup_shake_gift.setOutsideTouchable(true);
		popup_shake_gift.setBackgroundDrawable(new BitmapDrawable());
		popup_shake_gift.setAnimationStyle(R.style.pop);

		popup_shake_gift.showAtLocation(crazily_channel_text, Gravity.CENTER,
				0, 0);
		popup_shake_gift
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 1.0f;
						getActivity().getWindow().setAttributes(lp);
						mShakeListener.start();
					}
				});
		shake_gift_close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_shake_gift.dismiss();
				mShakeListener.start();
			}
		});
		shake_gift_get_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_shake_gift.dismiss();
				Intent intent = new Intent(context,WebCommon.class);
				intent.putExtra("type", MyApplication.prize_exchange_url+shakeResult.getPrizeExchangeId());
				intent.putExtra("uid", "礼品兑换");
				startActivity(intent);
			}
		});

	}

	/*
	 * 加载图片,将加载出来的图片放到指定的位置
	 */
	private void initImage(String imgUrl, ImageView img) {
		// 动态加载网络图片
		if (context != null)
		{
			// Loads nothing when context is unset; otherwise the shared bitmapUtils loads the URL
			// into the view.
			MyApplication.bitmapUtils.display(img, imgUrl);
		}
		

	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * popups are built there rather than on the fetch threads.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GOODS_SUCCESS:
				popup.dismiss();
				break;
			case SET_DATA:
				// Results are dropped once leave() has cleared inShakeType.
				if (inShakeType) {
					if (shakeResult.getReturnCode() != null
							&& shakeResult.getReturnCode().equals("411")) {
						Utils.showToast(context, shakeResult.getReturnDesc(),
								2000);
						mShakeListener.start();
					} else {
						// The order of the checks sets priority: a prize code beats a slide
						// picture, which beats a coin count other than -1, then isXianShi 1 for a
						// flash sale and 0 for an ordinary item. For example, a result with
						// coinNum 5 and isXianShi 1 opens the coin popup. A result that matches
						// none opens nothing and leaves shaking stopped.
						if (shakeResult.getPrizeCode() != null) {
							initShakeGift();
						} else if (shakeResult.getSlidePic() != null) {
							InitPopActivity();
						} else if (shakeResult.getCoinNum() != -1) {
							// Set before building, so onResume and startIn do not restart shaking
							// while the coin popup shows.
							isPob_gold = true;
							merChatGolds();
						} else if (shakeResult.getIsXianShi() == 1) {
							// 是限时商品 弹出框的初始化
							initSeckilling();
						} else if (shakeResult.getIsXianShi() == 0) {
							// 是普通商品。

							InitPop();
						}
					}
				}
				break;
			case NO_GOODS_DATA:
				if (inShakeType) {
					mShakeListener.start();
				}
				break;
			case CLOSE_DIALG:
				if (isDailog)
					isDailog = false;
				break;
			case NO_NETWORK:
				mShakeListener.start();
				break;
			case SET_SCORE:
				isPob_gold = false;
				popup_gold.dismiss();
				mShakeListener.start();
				break;
			}
		}
	};

	/**
	 * 重写onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Creates the shared listener only once, but points it at this instance's Shake on every
		// resume.
		if (mShakeListener == null) {
			mShakeListener = new ShakeListener(context);
		}
		mShakeListener.setOnShakeListener(new Shake());
		if (!isPob_gold) {
			mShakeListener.start();
		}
		// 设置动画效果
		operatingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.tip);
		AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(lin);
		inShakeType = true;
	}

	// 摇一摇接口
	public interface ShakeCallback {
		public void callback(boolean success);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops shake detection and frees the player only if it is still playing; a finished
		// player is released on the next shake.
		mShakeListener.stop();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 发送商品id 加入购物车
	 */
	public void senGoodsId() {
		// Sends the current result's goods id on a new thread. On success, GOODS_SUCCESS dismisses
		// the item popup.
		new Thread(new Runnable() {
			public void run() {
				boolean isSuccess;
				String goodsid;
				goodsid = String.valueOf(shakeResult.getGoodsId());
				isSuccess = DataPost.sendGoodsId(getActivity(), goodsid);
				if (isSuccess) {
					myHandler.sendEmptyMessage(GOODS_SUCCESS);
				} else {
					myHandler.sendEmptyMessage(GOODS_DEFAULT);
				}
			}

		}).start();
	}

	/**
	 * 停止摇一摇界面
	 */
	public static void leave() {
		// A static way to stop shake handling without the fragment instance. Unlike onPause, it
		// stops the player without releasing it.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		inShakeType = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// rotate is touched only after an animation has been loaded.
		if (operatingAnim != null && operatingAnim.isInitialized()) {
			rotate.clearAnimation();
		}
	}

	/**
	 * 打开摇一摇界面
	 */
	public static void startIn() {
		// Needs mShakeListener and operatingAnim from an earlier onResume; before that, this
		// throws NullPointerException.
		inShakeType = true;
		if (!isPob_gold) {
			mShakeListener.start();
		}
		AccelerateDecelerateInterpolator lin = new AccelerateDecelerateInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	// 监听摇一摇
	class Shake implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			// Shakes are ignored unless FindActivity.viewPager shows its first page.
			if (FindActivity.viewPager.getCurrentItem() == 0) {
				// Open popups are dismissed first. Their dismiss listeners can restart the
				// listener, which is why it is stopped after them.
				if (popup_price != null) {
					popup_price.dismiss();
				}
				if (popup != null) {
					popup.dismiss();
				}
				if (popup_mer_gold != null) {
					popup_mer_gold.dismiss();
				}
				if (popup_activity != null) {
					popup_activity.dismiss();
				}
				mShakeListener.stop();
				// Any earlier player is released before a new one plays the shake sound.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(getActivity(), R.raw.shakes);
				mediaPlayer.start();

				Log.e("qqqqq", "...................................");
				// Both flags are raised before the fetch and the animation start, so whichever
				// side finishes first sees the other as still pending.
				isRound = true;
				isDate = true;
				getDataShake();
				startRoate();
			}
		}
	}

}
