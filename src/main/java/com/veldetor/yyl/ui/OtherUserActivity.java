/*
 * Shows another member's profile: a header with their details and follow controls, above a list of
 * their posts that loads ten at a time. onCreate reads the owner's id from the intent and loads
 * the locally stored user, which hides follow and chat on one's own page. It then starts two
 * background requests: the profile, which reports back through RE_DATA, and the first page of
 * posts, which replaces invitationInfos on the main thread and then sends RE_ADAPTER. Scrolling to
 * the end fetches the next page and appends it. A "PRAISE" broadcast updates like and reply counts
 * in place, and coming back to the page refreshes the header.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.GetUserInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户主页
 */
@SuppressLint("HandlerLeak")
public class OtherUserActivity extends Activity implements View.OnClickListener {

	private Context context;
	@ViewInject(R.id.pullToRefreshListView)
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private PlazaAdapter plazaAdapter;

	private TextView user_attention, user_fans, user_attention_type, user_chat,
			user_post, user_city, user_name;
	private TextView user_play_monery, user_rank, user_constellation;
	private ImageView user_sex_img, user_center_bg, user_levelPic;
	private CircularImage user_avatar;

	/**
	 * Message codes for MyHandler.
	 */
	private final int RE_DATA = 1;
	private final int RE_ADAPTER = 2;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.no_data)
	private TextView no_data;
	/**
	 * Id of the profile owner, taken from the "detail" extra; it is -1 when the extra is absent
	 * and is sent as is to every request.
	 */
	private int userId;
	/**
	 * Follow state from the profile: 0 or 2 counts as not followed, anything else as followed.
	 * RE_DATA sets it, and so does each tap on the follow button.
	 */
	private int followed;
	private MyHandler handler;
	private GetUserInfo getUserInfo;
	/**
	 * The most recent page response; its current and total page numbers choose the next page to
	 * request and decide whether more can load.
	 */
	private InvitationListInfo invitationListInfo;
	@ViewInject(R.id.top_layout)
	private RelativeLayout top_layout;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Locally stored signed-in user; it stays null if the database read fails, and then follow and
	 * chat stay visible.
	 */
	private UserInfo info;
	/**
	 * Backing list shared with plazaAdapter; fetch results are only applied to it on the main
	 * thread.
	 */
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_user_activity);
		handler = new MyHandler();
		context = this;
		ViewUtils.inject(this);
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intntFilter = new IntentFilter();
		intntFilter.addAction("PRAISE");
		// Registered here and unregistered in onDestroy, so like and reply counts update while
		// this page exists.
		registerReceiver(receiveBroadCast, intntFilter);
		leftpic.setOnClickListener(this);
		userId = getIntent().getIntExtra("detail", -1);
		getUserInfo();
		initPage();
	}

	private void getUserInfo() {
		try {
			// Must run before initPage, which compares this user's uid with userId to decide
			// whether to hide the follow and chat buttons.
			info = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initPage() {
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setPullRefreshEnabled(false);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		listView.setVerticalScrollBarEnabled(false);

		View holdview = LinearLayout.inflate(context,
				R.layout.other_user_hold_view, null);
		user_avatar = (CircularImage) holdview.findViewById(R.id.user_avatar);
		user_levelPic = (ImageView) holdview.findViewById(R.id.user_levelPic);
		user_name = (TextView) holdview.findViewById(R.id.user_name);
		user_sex_img = (ImageView) holdview.findViewById(R.id.user_sex_img);

		user_rank = (TextView) holdview.findViewById(R.id.user_rank);
		user_constellation = (TextView) holdview
				.findViewById(R.id.user_constellation);
		user_city = (TextView) holdview.findViewById(R.id.user_city);
		user_play_monery = (TextView) holdview
				.findViewById(R.id.user_play_monery);

		user_attention_type = (TextView) holdview
				.findViewById(R.id.user_attention_type);
		user_chat = (TextView) holdview.findViewById(R.id.user_chat);
		user_post = (TextView) holdview.findViewById(R.id.user_post);
		user_attention = (TextView) holdview.findViewById(R.id.user_attention);
		user_fans = (TextView) holdview.findViewById(R.id.user_fans);
		user_center_bg = (ImageView) holdview.findViewById(R.id.user_center_bg);

		// The uid is a string, so userId is turned into text for the comparison; viewing one's own
		// profile hides follow and chat.
		if (this.info != null && info.getUid().equals(userId + "")) {
			user_attention_type.setVisibility(View.GONE);
			user_chat.setVisibility(View.GONE);
		}
		// The header is added before setAdapter, so the profile sits at list position 0 and the
		// posts start at position 1.
		listView.addHeaderView(holdview);

		plazaAdapter = new PlazaAdapter(context, invitationInfos,
				MyApplication.bitmapUtils, true, true, false);
		listView.setAdapter(plazaAdapter);

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the first visible position is 1 or more, the header has scrolled away, so
				// the top bar turns opaque and shows the name; at position 0 it stays transparent.
				if (firstVisibleItem >= 1) {
					centertitle.setVisibility(View.VISIBLE);
					top_layout.setBackgroundColor(getResources().getColor(
							R.color.white));
				} else {
					centertitle.setVisibility(View.GONE);
					top_layout.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				}
			}
		});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only pull-up does anything, because pull-down refresh is turned off in
						// initPage.
						getMoreData();
					}
				});

		// Both requests run on their own threads, so the header and the list can arrive in either
		// order.
		getHoldViewData();
		getData();

		user_attention_type.setOnClickListener(this);
		user_attention.setOnClickListener(this);
		user_fans.setOnClickListener(this);
		user_chat.setOnClickListener(this);
	}

	/**
	 * 个人中心数据
	 */
	private void getHoldViewData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The profile is the first object of the returned array; a missing element
					// throws JSONException, which is caught, and then no RE_DATA is sent.
					JSONObject jsonObject = DataPost.getUserInfo(context,
							userId).getJSONObject(0);
					if (jsonObject != null) {
						getUserInfo = new Gson().fromJson(
								jsonObject.toString(), GetUserInfo.class);
						if (getUserInfo != null) {
							handler.sendEmptyMessage(RE_DATA);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void getData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.getTopicList(context, "", "",
							0, userId, "time", 1, 10);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						runOnUiThread(new Runnable() {
							public void run() {
								invitationInfos.clear();
								invitationInfos.addAll(page);
								handler.sendEmptyMessage(RE_ADAPTER);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void getMoreData() {
		// No page has arrived yet, so there is no page number to add one to; the first page is
		// requested instead.
		if (invitationListInfo == null) {
			getData();
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.getTopicList(context, "", "",
							0, userId, "time",
							invitationListInfo.getCurrentPage() + 1, 10);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						runOnUiThread(new Runnable() {
							public void run() {
								// Appends instead of clearing, so earlier pages stay in the list.
								invitationInfos.addAll(page);
								handler.sendEmptyMessage(RE_ADAPTER);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * 关注/取关
	 */
	private void getAttention(final int type) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fire and forget: the result is not read, so the label set in onClick is not
					// checked against the server.
					DataPost.memberFollow(context, userId, type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftpic:
			finish();
			break;
		case R.id.user_attention:
			Utils.goOtherPage(context, HomeRecommendFriendsActivity.class,
					"follow", userId + "");
			break;
		case R.id.user_fans:
			Utils.goOtherPage(context, HomeRecommendFriendsActivity.class,
					"fans", userId + "");
			break;
		case R.id.user_chat:
			// The chat button does nothing until the profile has loaded, because the uid, name and
			// avatar come from that response.
			if (getUserInfo == null || getUserInfo.getUserInfo() == null) {
				break;
			}
			Intent chatIntent = new Intent(context, ChatActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid",
					String.valueOf(getUserInfo.getUserInfo().getUid()));
			bundle.putString("name", getUserInfo.getUserInfo().getUsername());
			bundle.putString("head", getUserInfo.getUserInfo().getAvatar());
			chatIntent.putExtras(bundle);
			startActivity(chatIntent);
			break;
		case R.id.user_attention_type:
			// The label and followed change at once, without waiting for the server: type 1
			// follows, type 2 unfollows, so the next tap sends the other type.
			if (followed == 0 || followed == 2) {
				getAttention(1);
				followed = 1;
				user_attention_type.setText("已关注");
			} else {
				getAttention(2);
				followed = 0;
				user_attention_type.setText("未关注");
			}
			// Runs for both branches, after the label and followed have been switched.
			user_attention_type.setFocusable(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the page comes back to the front, so changes made elsewhere, such as in the
		// follow or fan lists, show in the header; the post list is not reloaded.
		getHoldViewData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The exception is caught so that a failed unregister does not stop the activity from
		// closing.
		try {
			unregisterReceiver(receiveBroadCast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "data" carries the post id and "type" the event: 2 marks the post liked and adds one
			// like, 1 adds one reply. For example, type 2 with id 57 and 3 likes gives 4 likes.
			int id = intent.getIntExtra("data", -1);
			int type = intent.getIntExtra("type", -1);
			Log.e("qqqqq", "message   " + id);
			// Every post is scanned, and RE_ADAPTER is sent for each post that matches the id.
			for (int i = 0; i < invitationInfos.size(); i++) {
				if (type == 2) {
					if (invitationInfos.get(i).getId() == id) {
						invitationInfos.get(i).setLiked(1);
						invitationInfos.get(i).setLikeNum(
								invitationInfos.get(i).getLikeNum() + 1);
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} else if (type == 1) {
					if (invitationInfos.get(i).getId() == id) {
						invitationInfos.get(i).setReplyNum(
								invitationInfos.get(i).getReplyNum() + 1);
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				}
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_DATA:
				// Each image is only reloaded when its URL differs from the tag saved on the view,
				// so a refresh from onRestart keeps images that have not changed.
				if (getUserInfo.getUserInfo() != null) {
					if (!getUserInfo.getUserInfo().getAvatar()
							.equals(user_avatar.getTag())) {
						MyApplication.bitmapUtils.display(user_avatar,
								getUserInfo.getUserInfo().getAvatar());
						user_avatar
								.setTag(getUserInfo.getUserInfo().getAvatar());
					}

					if (!getUserInfo.getUserInfo().getBgPic()
							.equals(user_center_bg.getTag())) {
						MyApplication.bitmapUtils
								.display(user_center_bg, getUserInfo
										.getUserInfo().getBgPic());
						user_center_bg
								.setTag(getUserInfo.getUserInfo().getBgPic());
					}

					if (!getUserInfo.getUserInfo().getLevelPic()
							.equals(user_levelPic.getTag())) {
						MyApplication.bitmapUtils
								.display(user_levelPic, getUserInfo
										.getUserInfo().getLevelPic());
						user_levelPic.setTag(getUserInfo.getUserInfo()
								.getLevelPic());
					}
					centertitle.setText(getUserInfo.getUserInfo().getUsername());

					user_name.setText(getUserInfo.getUserInfo().getUsername());

					int sex = getUserInfo.getUserInfo().getGender();
					if (sex == 1) {
						user_sex_img.setBackgroundResource(R.drawable.man_img);
					} else {
						user_sex_img
								.setBackgroundResource(R.drawable.woman_img);
					}

					user_rank.setText(getUserInfo.getUserInfo().getLevel());

					// A birthday such as "1990-05-21" splits into three parts, giving month 5 and
					// day 21 for the star sign. Any other shape, or a zero month or day, leaves
					// the field as it was.
					String[] bi = getUserInfo.getUserInfo().getBirthday()
							.split("-");
					if (bi.length == 3) {
						int mMonth = Integer.parseInt(bi[1]); // 生日月份
						int mDay = Integer.parseInt(bi[2]); // 生日日期
						if (mMonth != 0 && mDay != 0) {
							user_constellation.setText(Utils.getConstellation(
									mMonth, mDay));
						}
					}

					user_city.setText(getUserInfo.getUserInfo().getLocation());

					user_play_monery.setText("打赏"
							+ getUserInfo.getUserInfo().getBountyAmount());

					Utils.setRedCorlorText(user_play_monery, "￥"
							+ getUserInfo.getUserInfo().getBountyAmount(),
							"被打赏");
					// Stores the server's follow state so that the next tap on the follow button
					// sends the matching request.
					followed = getUserInfo.getUserInfo().getFollowed();
					if (followed == 0 || followed == 2) {
						user_attention_type.setText("未关注");
					} else {
						user_attention_type.setText("已关注");
					}

					user_post.setText(getUserInfo.getOtherInfo().getTopicNum()
							+ "\n图文");
					Utils.setCorlorText(user_attention, getUserInfo
							.getOtherInfo().getFollowNum() + "", "关注");
					Utils.setCorlorText(user_fans, getUserInfo.getOtherInfo()
							.getFansNum() + "", "粉丝");
				}
				break;
			case RE_ADAPTER:
				// The empty-state text shows when no posts have loaded, and hides once there are
				// some.
				if (invitationInfos != null && invitationInfos.size() > 0) {
					no_data.setVisibility(View.GONE);
				} else {
					no_data.setVisibility(View.VISIBLE);
				}

				plazaAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				Log.e("qqqqq",
						"invitationListInfo.getCurrentPage() "
								+ invitationListInfo.getCurrentPage() + "   "
								+ invitationListInfo.getTotalPage());
				// Loading stops at the last page; for example, with page 3 of 3 received, pull-up
				// no longer fires.
				if (invitationListInfo.getCurrentPage() == invitationListInfo
						.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				break;
			}
		}
	}
}
