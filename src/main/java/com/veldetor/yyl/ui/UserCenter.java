/*
 * Builds the user profile tab: it shows the stored user, then the level, counters and wallet from
 * the server, and routes taps to other screens. onCreateView inflates the view once and paints any
 * cached "myUserInfo" JSON right away. Each onResume reads the current user from the local
 * database, starts getData and calls setUser for the fields stored in the database. getData
 * fetches the profile on a worker thread, stores it in getUserInfo and in the cache, and sends
 * RE_DATA so MyHandler fills the level and counters on the main thread. userInfo and getUserInfo
 * are shared by these steps.
 */
package com.veldetor.yyl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.GetUserInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.view.MyScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenter extends Fragment implements View.OnClickListener, MyScrollView.OnScrollListener {
	private View view;
	private ImageView user_setting;
	private CircularImage uset_avatar;
	private ImageView user_levelPic;
	private TextView user_name, user_rank, user_city;
	private ImageView user_sex_img;
	private TextView user_constellation;
	private TextView user_compile_message;
	private TextView user_post, user_attention, user_fans;

	private RelativeLayout play_tour_layout;
	private RelativeLayout my_gift_layout, my_cart_layout, my_order_layout,
			my_wallet_layout, my_address_layout, my_favorites_layout;

	private TextView my_gift_number, my_cart_number, my_order_number,
			my_wallet_number, my_favorites_number;

	/**
	 * User read from the local database in onResume; its uid keys the profile request and the
	 * post, follow and fan pages.
	 */
	private UserInfo userInfo;

	/**
	 * Server profile, split into user info and other info; filled from the cache or the network
	 * and read by MyHandler and by the wallet tap.
	 */
	private GetUserInfo getUserInfo;

	private final int RE_DATA = 1;

	/**
	 * Disk cache holding the last profile JSON under "myUserInfo".
	 */
	private ACache aCache;

	private MyHandler handler;

	MyScrollView myScrollView;

	ImageView user_setting_bg;

	/**
	 * Header background. MainActivity shows a newly picked background here before its upload ends.
	 */
	public static ImageView user_center_bg;

	private View centers_message_chat, centers_message_atme, centers_message_atme_dian,
			centers_message_comment, centers_message_comment_dian, inform, interaction_history;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// The view is built once; later calls reuse it and only detach it from its old parent.
			view = inflater.inflate(R.layout.my_activity, null);
			aCache = ACache.get(getActivity());
			handler = new MyHandler();
			intnView();
			// Paints the last fetched profile at once, so the counters show before the network
			// answers.
			if (aCache.getAsJSONObject("myUserInfo") != null) {
				JSONObject jsonObject = aCache.getAsJSONObject("myUserInfo");
				getUserInfo = new Gson().fromJson(jsonObject.toString(),
						GetUserInfo.class);
				handler.sendEmptyMessage(RE_DATA);
			}
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Looks up every view in the inflated layout and registers this fragment as the click and
	 * scroll listener; it must run before setUser or MyHandler touch those fields.
	 */
	private void intnView() {
		user_setting = (ImageView) view.findViewById(R.id.user_setting);
		uset_avatar = (CircularImage) view.findViewById(R.id.uset_avatar);
		user_levelPic = (ImageView) view.findViewById(R.id.user_levelPic);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_rank = (TextView) view.findViewById(R.id.user_rank);
		user_city = (TextView) view.findViewById(R.id.user_city);
		user_sex_img = (ImageView) view.findViewById(R.id.user_sex_img);
		user_constellation = (TextView) view
				.findViewById(R.id.user_constellation);
		user_compile_message = (TextView) view
				.findViewById(R.id.user_compile_message);
		user_post = (TextView) view.findViewById(R.id.user_post);
		user_attention = (TextView) view.findViewById(R.id.user_attention);
		user_fans = (TextView) view.findViewById(R.id.user_fans);

		play_tour_layout = (RelativeLayout) view
				.findViewById(R.id.play_tour_layout);
		my_gift_layout = (RelativeLayout) view
				.findViewById(R.id.my_gift_layout);
		my_cart_layout = (RelativeLayout) view
				.findViewById(R.id.my_cart_layout);
		my_order_layout = (RelativeLayout) view
				.findViewById(R.id.my_order_layout);
		my_wallet_layout = (RelativeLayout) view
				.findViewById(R.id.my_wallet_layout);
		my_address_layout = (RelativeLayout) view
				.findViewById(R.id.my_address_layout);
		my_favorites_layout = (RelativeLayout) view
				.findViewById(R.id.my_favorites_layout);

		my_gift_number = (TextView) view.findViewById(R.id.my_gift_number);
		my_cart_number = (TextView) view.findViewById(R.id.my_cart_number);
		my_order_number = (TextView) view.findViewById(R.id.my_order_number);
		my_wallet_number = (TextView) view.findViewById(R.id.my_wallet_number);
		my_favorites_number = (TextView) view
				.findViewById(R.id.my_favorites_number);

		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);

		user_setting_bg = (ImageView) view.findViewById(R.id.user_setting_bg);

		user_center_bg = (ImageView) view.findViewById(R.id.user_center_bg);
		centers_message_chat = view.findViewById(R.id.centers_message_chat);
		centers_message_atme = view.findViewById(R.id.centers_message_atme);
		centers_message_atme_dian = view.findViewById(R.id.centers_message_atme_dian);
		centers_message_comment = view.findViewById(R.id.centers_message_comment);
		centers_message_comment_dian = view.findViewById(R.id.centers_message_comment_dian);
		inform = view.findViewById(R.id.inform);
		interaction_history = view.findViewById(R.id.interaction_history);
		user_center_bg.setOnClickListener(this);
		centers_message_chat.setOnClickListener(this);
		centers_message_atme.setOnClickListener(this);
		centers_message_comment.setOnClickListener(this);
		inform.setOnClickListener(this);
		interaction_history.setOnClickListener(this);

		myScrollView.setOnScrollListener(this);

		user_setting.setOnClickListener(this);
		user_compile_message.setOnClickListener(this);
		user_post.setOnClickListener(this);
		user_attention.setOnClickListener(this);
		user_fans.setOnClickListener(this);

		play_tour_layout.setOnClickListener(this);
		my_gift_layout.setOnClickListener(this);
		my_cart_layout.setOnClickListener(this);
		my_order_layout.setOnClickListener(this);
		my_wallet_layout.setOnClickListener(this);
		my_address_layout.setOnClickListener(this);
		my_favorites_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_setting:
			Intent intent = new Intent(getActivity(), UserSettingActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.user_center_bg:
			// The result (8 camera, 11 picked path) goes to MainActivity, which previews and uploads
			// it.
			Intent bgIntent = new Intent(getActivity(), PhotoWallActivity.class);
			bgIntent.putExtra("type", 5);
			getActivity().startActivityForResult(bgIntent, 5);
			break;
		case R.id.centers_message_chat:
			Utils.goOtherPage(getActivity(), ChatMessageActivity.class);
			break;
		case R.id.centers_message_atme:
			// Clears the stored unread mark and hides its dot before opening the page, so the dot
			// stays hidden when setUser runs on return.
			SharedPreferencesUtil.setMark_aboutme(getActivity(), false);
			centers_message_atme_dian.setVisibility(View.GONE);
			Utils.goOtherPage(getActivity(), AtMyActivity.class);
			break;
		case R.id.centers_message_comment:
			SharedPreferencesUtil.setMark_comment(getActivity(), false);
			centers_message_comment_dian.setVisibility(View.GONE);
			Utils.goOtherPage(getActivity(), MyCommentActivity.class);
			break;
		case R.id.inform:
			Utils.goOtherPage(getActivity(), InformActivity.class);
			break;
		case R.id.interaction_history:
			Utils.goOtherPage(getActivity(), InteractiveHistorys.class);
			break;
		case R.id.my_wallet_layout:
			// MyMoneryActivity shows this balance until its own getUserWallet returns.
			Utils.goOtherPage(getActivity(), MyMoneryActivity.class,
					getUserInfo != null ? getUserInfo.getOtherInfo().getWallet() : "0");
			break;
		case R.id.user_compile_message:
			Utils.goOtherPage(getActivity(), UserEditingActivity.class);
			break;
		case R.id.user_post:
			Utils.goOtherPage(getActivity(), OtherUserActivity.class,
					Integer.parseInt(userInfo.getUid()));
			break;
		case R.id.user_attention:
			Utils.goOtherPage(getActivity(),
					HomeRecommendFriendsActivity.class, "follow",
					userInfo.getUid());
			break;
		case R.id.user_fans:
			Utils.goOtherPage(getActivity(),
					HomeRecommendFriendsActivity.class, "fans",
					userInfo.getUid());
			break;

		case R.id.play_tour_layout:
			Utils.goOtherPage(getActivity(), WebRewardActivity.class,
					MyApplication.play_tour_url, "我的打赏");
			break;
		case R.id.my_gift_layout:
			Utils.goOtherPage(getActivity(), WebCommon.class,
					"http://live.example/html/wap/member/prizeList.html",
					"我的奖品");
			break;
		case R.id.my_cart_layout:
			Utils.goOtherPage(getActivity(), WebCommon.class,
					"http://shop.example/wap/tmpl/cart_list.html", "购物车");
			break;
		case R.id.my_order_layout:
			Utils.goOtherPage(getActivity(),
					WebCommon.class,
					"http://shop.example/wap/tmpl/member/order_list.html",
					"我的订单");
			break;
		case R.id.my_address_layout:
			Utils.goOtherPage(getActivity(), WebCommon.class,
					"http://shop.example/wap/tmpl/member/address_list.html",
					"收货地址");
			break;
		case R.id.my_favorites_layout:
			Utils.goOtherPage(getActivity(),
					WebCommon.class,
					"http://shop.example/wap/tmpl/member/favorites.html",
					"收藏夹");
			break;

		default:
			break;
		}
	}

	/**
	 * 显示用户信息
	 */
	private void setUser() {
		// The tag holds the last displayed avatar URL, so an unchanged avatar is not loaded again
		// on each resume.
		if (!userInfo.getAvatar().equals(uset_avatar.getTag())) {
			MyApplication.bitmapUtils.display(uset_avatar,
					userInfo.getAvatar());
			uset_avatar.setTag(userInfo.getAvatar());
		}
		user_name.setText(userInfo.getUserName());
		// Gender 1 shows the man icon and 2 the woman icon; any other value hides the icon.
		int sex = userInfo.getGender();
		if (sex == 1) {
			user_sex_img.setVisibility(View.VISIBLE);
			user_sex_img.setBackgroundResource(R.drawable.man_img);
		} else if (sex == 2) {
			user_sex_img.setVisibility(View.VISIBLE);
			user_sex_img.setBackgroundResource(R.drawable.woman_img);
		} else {
			user_sex_img.setVisibility(View.GONE);
		}
		// The birthday is split on "-": "1990-03-21" gives month 3 and day 21 for the sign lookup,
		// while other shapes or a zero month or day leave the sign text unchanged.
		String[] bi = userInfo.getBirthday().split("-");
		if (bi.length == 3) {
			int mMonth = Integer.parseInt(bi[1]);
			int mDay = Integer.parseInt(bi[2]);
			if (mMonth != 0 && mDay != 0) {
				user_constellation.setText(Utils.getConstellation(mMonth, mDay));
			}
		}
		user_city.setText(userInfo.getLocation());
		// While MainActivity uploads a new background its local preview stays.
		String bgPic = userInfo.getBgPic();
		// A new background is loaded only when it is non-empty and differs from the URL stored in
		// the tag.
		if (!MainActivity.userBgType && bgPic != null && bgPic.length() > 0
				&& !bgPic.equals(user_center_bg.getTag())) {
			MyApplication.bitmapUtils.display(user_center_bg, bgPic);
			user_center_bg.setTag(bgPic);
		}
		// The unread dots follow the marks stored in preferences, which the tap handlers clear.
		centers_message_atme_dian.setVisibility(SharedPreferencesUtil
				.getMark_aboutme(getActivity()) ? View.VISIBLE : View.GONE);
		centers_message_comment_dian.setVisibility(SharedPreferencesUtil
				.getMark_comment(getActivity()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Scroll distance over which the settings background fades in.
	 */
	private final int A = 200;

	@Override
	public void onScroll(int scrollY) {
		if (scrollY >= 0 && scrollY <= A) {
			float a = scrollY / (float) A;
			// Alpha is only set below 0.7, that is, for scrollY under 140: scrollY 100 gives 0.5,
			// while 150 gives 0.75 and keeps whatever alpha was set last.
			if (a < 0.7) {
				user_setting_bg.setAlpha(a);
			}
		}
	}

	/**
	 * 网络获取数据
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests the profile by the numeric uid; the first element of the response
					// holds it.
					JSONObject jsonObject = DataPost.getUserInfo(
							getActivity(), Integer.parseInt(userInfo.getUid()))
							.getJSONObject(0);
					if (jsonObject != null) {
						getUserInfo = new Gson().fromJson(
								jsonObject.toString(), GetUserInfo.class);
						// Stores the raw JSON so the next onCreateView can show it before the
						// network answers.
						aCache.put("myUserInfo", jsonObject.toString());
						handler.sendEmptyMessage(RE_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rereads the current user each time the tab resumes, so changes stored by other
			// screens are picked up.
			userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (userInfo != null) {
				getData();
				// setUser runs right away with the fields from the database, while the result of
				// getData arrives later through RE_DATA.
				setUser();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_DATA:
				// The tag holds the last displayed level image URL, so the same image is not
				// loaded twice.
				if (!getUserInfo.getUserInfo().getLevelPic()
						.equals(user_levelPic.getTag())) {
					MyApplication.bitmapUtils.display(user_levelPic, getUserInfo.getUserInfo().getLevelPic());
					user_levelPic.setTag(getUserInfo.getUserInfo().getLevelPic());
				}
				user_rank.setText(getUserInfo.getUserInfo().getLevel());
				// Counters are drawn above their labels by putting a newline between the number
				// and the label.
				user_post.setText(getUserInfo.getOtherInfo().getTopicNum() + "\n图文");
				user_attention.setText(getUserInfo.getOtherInfo().getFollowNum()
						+ "\n关注");
				user_fans.setText(getUserInfo.getOtherInfo().getFansNum()
						+ "\n粉丝");
				my_gift_number.setText(getUserInfo.getOtherInfo().getPrizeNum()
						+ "");
				my_cart_number.setText(getUserInfo.getOtherInfo()
						.getCartGoodsNum() + "");
				my_order_number.setText(getUserInfo.getOtherInfo().getOrderNum()
						+ "");
				// The wallet value is already a string and is shown unformatted, without the
				// currency sign that MyMoneryActivity adds.
				my_wallet_number.setText(getUserInfo.getOtherInfo().getWallet());
				my_favorites_number
						.setText(getUserInfo.getOtherInfo().getFavoriteNum()
								+ "");
				break;

			default:
				break;
			}
		}
	}
}
