/*
 * Shows one circle's detail screen: a header with its logo, blurred backdrop, five rating rows, a
 * collapsible description and up to three pinned topics, above a paged topic list backed by
 * PlazaAdapter. Each network fetch runs on its own background thread via DataPost and is parsed
 * with Gson into fields shared with the main thread. MyHandler then picks up the result by message
 * code and updates the views there. A "PRAISE" broadcast bumps like and reply counts in place, and
 * onRestart reloads both the circle and the already-loaded depth of the list.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleByIdInfo;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.model.ScoreDetailInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孩友圈详情
 */
@ContentView(R.layout.circle_team_activity)
public class CircleTeamActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Pull gestures are turned off in onCreate; only scroll-loading at the bottom stays on, and
	 * its pull-up callback fetches the next page.
	 */
	@ViewInject(R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private Context context;
	private View viewHeader;
	private ImageView circle_finish_btn;// 完成按钮
	@ViewInject(R.id.top_circle_finish_btn)
	private ImageView top_circle_finish_btn;
	private ImageView circle_topic_btn;// 话题按钮
	@ViewInject(R.id.top_circle_topic_btn)
	private ImageView top_circle_topic_btn;
	@ViewInject(R.id.circle_found_btn)
	private ImageView circle_found_btn;// 建群
	private TextView circle_title;// 群标题
	@ViewInject(R.id.top_circle_title)
	private TextView top_circle_title;
	@ViewInject(R.id.top_circle_layout)
	private RelativeLayout top_circle_layout;
	private ImageView circle_pic;// 群图片
	private TextView assess_text_1, assess_text_2, assess_text_3, assess_text_4,
			assess_text_5;// 五个等级文字
	private RatingBar circle_ratingBar_1, circle_ratingBar_2,
			circle_ratingBar_3, circle_ratingBar_4, circle_ratingBar_5;// 等级星星
	private TextView assess_number_1, assess_number_2, assess_number_3,
			assess_number_4, assess_number_5;// 五个等级评论个数
	private TextView circle_detail;// 孩友圈详情
	/**
	 * Circle detail from the last getHoldData call; null until the first response arrives, so
	 * click handlers that read it check for null first.
	 */
	private CircleByIdInfo byIdInfo;
	private UserInfo info;
	/**
	 * Paging metadata (current and total page) of the most recent list response; getMoreData reads
	 * it to pick the next page and getRefData to know how many pages to reload.
	 */
	private InvitationListInfo invitationListInfo;
	/**
	 * Circle id from the intent extra "detail"; -1 when the extra is absent.
	 */
	private int id;
	/**
	 * Message codes handled by MyHandler; background threads send these so the views are only
	 * touched on the main thread.
	 */
	private final int HOLD_DATA = 0x01;
	private final int BLUR_DATA = 0x02;
	private final int RE_ADAPTER = 0x03;
	private final int GONE_HINT = 0x04;
	private final int ADD_ADAPTER = 0x05;
	private MyHandler handler;
	/**
	 * The same list instance is handed to PlazaAdapter, so changing it and then calling
	 * notifyDataSetChanged is how the list on screen is updated.
	 */
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();
	@ViewInject(R.id.topic_hint)
	private TextView topic_hint;// 话题提醒
	private ReceiveBroadCast receiveBroadCast;
	private AlphaAnimation mHideAnimation;
	private Bitmap blur_bitmap;
	private ImageView blur_image;// 模糊背景
	private PlazaAdapter plazaAdapter;
	/**
	 * Line count of the description, measured once before the first draw; toggle and
	 * collapseDetail step between 0 and this value.
	 */
	private int maxLines;// 最大行数
	/**
	 * Shared by toggle and collapseDetail; each call overwrites it with a newly started animation
	 * thread.
	 */
	private Thread thread;// 展开
	/**
	 * Delay in milliseconds between single-line steps of the expand and collapse animations.
	 */
	private static final int TIME = 10;
	private static final int MAX = 0;
	/**
	 * Makes the pre-draw listener measure only once, so maxLines keeps the first measured count
	 * even after later reloads add more listeners.
	 */
	private boolean hasMesure = false;// 第一次测量
	private ImageView circle_detail_all;// 孩友圈详情文字上下图标
	/**
	 * True while the description is shown in full; it starts true because the measured maxLines
	 * shows every line.
	 */
	private boolean circle_detail_type = true;// 孩友圈详情类型
	private LinearLayout circle_recommend_layout;// 荐 显示右滑效果
	private TextView circle_honored_guest;// 名留嘉宾
	private TextView circle_special;// 专题
	private TextView circle_fances;// 粉丝团
	private CircularImage circle_chat_img;// 圈子聊天头像
	private TextView circle_chat_name;// 圈子聊天名字
	private TextView circle_chat_number;// 圈子聊天人数
	private RelativeLayout circle_totop_layout_1, circle_totop_layout_2,
			circle_totop_layout_3;
	private TextView circle_totop_text_1, circle_totop_text_2,
			circle_totop_text_3;
	private ACache aCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		context = this;
		aCache = ACache.get(context);
		id = getIntent().getIntExtra("detail", -1);
		handler = new MyHandler();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PRAISE");// 点赞广播
		// Broadcast extras "type" and "data" tell which topic was liked or replied to; see
		// ReceiveBroadCast.
		context.registerReceiver(receiveBroadCast, intentFilter);
		circle_found_btn.setOnClickListener(this);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setPullRefreshEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);
		mListView.setVerticalScrollBarEnabled(false);
		// MyApplication.bitmapUtils is the image loader the adapter uses for the list images.
		plazaAdapter = new PlazaAdapter(this, invitationInfos, MyApplication.bitmapUtils,
				true, false, true);
		mListView.setAdapter(plazaAdapter);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getMoreData();
					}
				});
		// 添加头文件
		addView();
		// Position 0 is the header added by addView, so a first visible item of 1 or more means
		// the header has scrolled away and the compact top bar takes its place.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem >= 1) {
					top_circle_layout.setVisibility(View.VISIBLE);
				} else {
					top_circle_layout.setVisibility(View.GONE);
				}
			}
		});
		topic_hint.setOnClickListener(this);
		// The circle detail and the first list page load in parallel; each reports back through
		// its own handler message.
		getHoldData(id);
		getData();
	}

	/**
	 * Inflates the header and resolves its child views. The top bar's buttons come from view
	 * injection instead, but they get the same click handling.
	 */
	private void addView() {
		viewHeader = LayoutInflater.from(CircleTeamActivity.this).inflate(
				R.layout.header_circle, null);
		circle_finish_btn = (ImageView) viewHeader
				.findViewById(R.id.circle_finish_btn);
		circle_title = (TextView) viewHeader.findViewById(R.id.circle_title);
		circle_topic_btn = (ImageView) viewHeader
				.findViewById(R.id.circle_topic_btn);
		circle_pic = (ImageView) viewHeader.findViewById(R.id.circle_pic);
		blur_image = (ImageView) viewHeader.findViewById(R.id.blur_image);
		assess_text_1 = (TextView) viewHeader.findViewById(R.id.assess_text_1);
		circle_ratingBar_1 = (RatingBar) viewHeader
				.findViewById(R.id.circle_ratingBar_1);
		assess_number_1 = (TextView) viewHeader
				.findViewById(R.id.assess_number_1);
		assess_text_2 = (TextView) viewHeader.findViewById(R.id.assess_text_2);
		circle_ratingBar_2 = (RatingBar) viewHeader
				.findViewById(R.id.circle_ratingBar_2);
		assess_number_2 = (TextView) viewHeader
				.findViewById(R.id.assess_number_2);
		assess_text_3 = (TextView) viewHeader.findViewById(R.id.assess_text_3);
		circle_ratingBar_3 = (RatingBar) viewHeader
				.findViewById(R.id.circle_ratingBar_3);
		assess_number_3 = (TextView) viewHeader
				.findViewById(R.id.assess_number_3);
		assess_text_4 = (TextView) viewHeader.findViewById(R.id.assess_text_4);
		circle_ratingBar_4 = (RatingBar) viewHeader
				.findViewById(R.id.circle_ratingBar_4);
		assess_number_4 = (TextView) viewHeader
				.findViewById(R.id.assess_number_4);
		assess_text_5 = (TextView) viewHeader.findViewById(R.id.assess_text_5);
		circle_ratingBar_5 = (RatingBar) viewHeader
				.findViewById(R.id.circle_ratingBar_5);
		assess_number_5 = (TextView) viewHeader
				.findViewById(R.id.assess_number_5);
		circle_detail = (TextView) viewHeader.findViewById(R.id.circle_detail);
		circle_detail_all = (ImageView) viewHeader
				.findViewById(R.id.circle_detail_all);
		circle_recommend_layout = (LinearLayout) viewHeader
				.findViewById(R.id.circle_recommend_layout);
		circle_honored_guest = (TextView) viewHeader
				.findViewById(R.id.circle_honored_guest);
		circle_special = (TextView) viewHeader
				.findViewById(R.id.circle_special);
		circle_fances = (TextView) viewHeader
				.findViewById(R.id.circle_fances);
		circle_chat_img = (CircularImage) viewHeader
				.findViewById(R.id.circle_chat_img);
		circle_chat_name = (TextView) viewHeader
				.findViewById(R.id.circle_chat_name);
		circle_chat_number = (TextView) viewHeader
				.findViewById(R.id.circle_chat_number);
		circle_totop_layout_1 = (RelativeLayout) viewHeader
				.findViewById(R.id.circle_totop_layout_1);
		circle_totop_text_1 = (TextView) viewHeader
				.findViewById(R.id.circle_totop_text_1);
		circle_totop_layout_2 = (RelativeLayout) viewHeader
				.findViewById(R.id.circle_totop_layout_2);
		circle_totop_text_2 = (TextView) viewHeader
				.findViewById(R.id.circle_totop_text_2);
		circle_totop_layout_3 = (RelativeLayout) viewHeader
				.findViewById(R.id.circle_totop_layout_3);
		circle_totop_text_3 = (TextView) viewHeader
				.findViewById(R.id.circle_totop_text_3);
		mListView.addHeaderView(viewHeader);
		circle_detail_all.setOnClickListener(this);
		circle_finish_btn.setOnClickListener(this);
		circle_topic_btn.setOnClickListener(this);
		top_circle_finish_btn.setOnClickListener(this);
		top_circle_topic_btn.setOnClickListener(this);
		circle_honored_guest.setOnClickListener(this);
		circle_special.setOnClickListener(this);
		circle_fances.setOnClickListener(this);
	}

	/**
	 * Most actions need a logged-in user: info is reloaded in every onResume and, when null, the
	 * user is sent to Login instead.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.circle_found_btn:
			// 建群
			if (info != null) {

				// The circle id is passed on so the new group is created for this circle.
				Utils.goOtherPage(context, CreateFansTeamActivity.class, id);
			} else {
				Utils.goOtherPage(context, Login.class);
			}

			break;
		case R.id.top_circle_finish_btn:
		case R.id.circle_finish_btn:// 完成
			finish();
			break;
		case R.id.top_circle_topic_btn:
		case R.id.circle_topic_btn:// 话题
			if (info != null) {
				// A saved draft under "draftInfo" reopens the post screen without circle data.
				// Otherwise the circle's fields are copied into a CircleInfo and passed as
				// "detail"; with no draft and no loaded circle, nothing happens.
				if (aCache.getAsObject("draftInfo") != null) {
					Utils.goOtherPage(context, PostMessageActivity.class);
				} else if (byIdInfo != null) {
					CircleInfo circleInfo = new CircleInfo();
					circleInfo.setId(byIdInfo.getCircle().getId());
					circleInfo.setName(byIdInfo.getCircle().getName());
					circleInfo.setLogPic(byIdInfo.getCircle().getLogPic());
					circleInfo.setScoreDetail(byIdInfo.getCircle()
							.getScoreDetail());
					circleInfo.setSourceName(byIdInfo.getCircle()
							.getSourceName());
					circleInfo.setSource(byIdInfo.getCircle().getSource());
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", circleInfo);
					Utils.goOtherPage(context, PostMessageActivity.class,
							bundle);
				}
			} else {
				Utils.goOtherPage(context, Login.class);
			}
			break;
		case R.id.topic_hint:// 话题提醒
			plazaAdapter.notifyDataSetChanged();
			// Selection 0 is the header, so this scrolls back to the very top.
			mListView.setSelection(0);
			break;
		case R.id.circle_detail_all:// 孩友圈详情
			// Collapses when expanded and expands when collapsed, swapping the arrow image to
			// match the new state.
			if (circle_detail_type == true) {
				collapseDetail();
				circle_detail_all
						.setBackgroundResource(R.drawable.circle_detail_all_bg_on);
				circle_detail_type = false;
			} else {
				circle_detail_type = true;
				circle_detail_all
						.setBackgroundResource(R.drawable.circle_detail_all_bg_up);
				toggle();
			}
			break;
		case R.id.circle_honored_guest:// 名流嘉宾
			if (info != null) {
				// The catalog id is passed as a string, e.g. catalog 5 becomes "5".
				if (byIdInfo != null)
					Utils.goOtherPage(context, CircleHonoredGuestActivity.class, ""
							+ byIdInfo.getCircle().getCatalogId());
			} else {
				Utils.goOtherPage(context, Login.class);
			}
			break;
		case R.id.circle_special:// 专题
			if (byIdInfo == null) {
				break;
			}
			// The page address is the base special_url with the catalog id appended, shown under
			// the title "专题".
			Utils.goOtherPage(context, WebCommon.class, MyApplication.special_url + byIdInfo.getCircle().getCatalogId(), "专题");
			Log.e("qqqqq", "222   " + byIdInfo.getCircle().getCatalogId());
			break;
		case R.id.circle_fances:// 粉丝团
			if (info != null) {
				Intent intent = new Intent();
				intent.setClass(context, FansTeamListActivity.class);
				// Unlike the other pages, this one gets the circle id as the extra "circleId".
				intent.putExtra("circleId", id);
				startActivity(intent);
			} else {
				Utils.goOtherPage(context, Login.class);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Expands the description one line every TIME ms. A new Handler made here on the main thread
	 * applies each line count, because the counting thread must not touch the view itself.
	 */
	@SuppressLint("HandlerLeak")
	private void toggle() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int mLines = msg.what;
				circle_detail.setMaxLines(mLines);
				circle_detail.postInvalidate();
			};
		};
		if (thread != null) {
			handler.removeCallbacks(thread);
		}

		// 逐行展开详情
		thread = new Thread() {
			public void run() {
				// The loop sends one count more than maxLines: with maxLines 3 it sends 1, 2, 3
				// and 4, then stops when the count reaches 4.
				int mLines = 0;
				while (mLines <= maxLines) {
					Message message = new Message();
					message.what = ++mLines;
					handler.sendMessage(message);
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		thread.start();
	}

	/**
	 * Fills up to three pinned-topic rows from the first three entries; extra entries are ignored,
	 * and rows without an entry keep the visibility their layout gives them.
	 */
	private void setTopData(final List<InvitationInfo> list) {
		if (list.size() >= 1) {
			circle_totop_layout_1.setVisibility(View.VISIBLE);
			circle_totop_layout_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转
					Bundle bundle = new Bundle();
					// Each row's listener captures its own list position, and a click opens
					// WebActivity with that topic under "detail".
					bundle.putSerializable("detail", (Serializable) list.get(0));
					Utils.goOtherPage(context, WebActivity.class, bundle);
				}
			});
			circle_totop_text_1.setText(list.get(0).getTitle());
		}
		if (list.size() >= 2) {
			circle_totop_layout_2.setVisibility(View.VISIBLE);
			circle_totop_layout_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", (Serializable) list.get(1));
					Utils.goOtherPage(context, WebActivity.class, bundle);
				}
			});
			circle_totop_text_2.setText(list.get(1).getTitle());
		}
		if (list.size() >= 3) {
			circle_totop_layout_3.setVisibility(View.VISIBLE);
			circle_totop_layout_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转
					Bundle bundle = new Bundle();
					bundle.putSerializable("detail", (Serializable) list.get(2));
					Utils.goOtherPage(context, WebActivity.class, bundle);
				}
			});
			circle_totop_text_3.setText(list.get(2).getTitle());
		}
	}

	/**
	 * Downloads the logo on a background thread, then hands it to the main thread to be blurred
	 * into the header backdrop.
	 */
	private void getBlur(final String url) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The bitmap goes into a field because BLUR_DATA carries no payload; when the
				// download returns null, no message is sent and the backdrop stays unchanged.
				blur_bitmap = Utils.loadBitmapFromUrl(url);
				if (blur_bitmap != null) {
					// 模糊化
					handler.sendEmptyMessage(BLUR_DATA);
				}
			}
		}).start();
	}

	/**
	 * Expects at least five score entries; entry i fills row i+1, and a list with fewer entries
	 * throws IndexOutOfBoundsException here on the main thread.
	 */
	private void setRaitBarData() {
		assess_text_1
				.setText(byIdInfo.getCircle().getScoreDetail().get(0).getName());
		circle_ratingBar_1.setRating(byIdInfo.getCircle()
				.getScoreDetail().get(0).getScore());
		// The number of raters is shown in parentheses, e.g. 12 shows as "(12)".
		assess_number_1.setText("("
				+ byIdInfo.getCircle().getScoreDetail().get(0).getPeople()
				+ ")");
		assess_text_2
				.setText(byIdInfo.getCircle().getScoreDetail().get(1).getName());
		circle_ratingBar_2.setRating(byIdInfo.getCircle()
				.getScoreDetail().get(1).getScore());
		assess_number_2.setText("("
				+ byIdInfo.getCircle().getScoreDetail().get(1).getPeople()
				+ ")");
		assess_text_3
				.setText(byIdInfo.getCircle().getScoreDetail().get(2).getName());
		circle_ratingBar_3.setRating(byIdInfo.getCircle()
				.getScoreDetail().get(2).getScore());
		assess_number_3.setText("("
				+ byIdInfo.getCircle().getScoreDetail().get(2).getPeople()
				+ ")");
		assess_text_4
				.setText(byIdInfo.getCircle().getScoreDetail().get(3).getName());
		circle_ratingBar_4.setRating(byIdInfo.getCircle()
				.getScoreDetail().get(3).getScore());
		assess_number_4.setText("("
				+ byIdInfo.getCircle().getScoreDetail().get(3).getPeople()
				+ ")");
		assess_text_5
				.setText(byIdInfo.getCircle().getScoreDetail().get(4).getName());
		circle_ratingBar_5.setRating(byIdInfo.getCircle()
				.getScoreDetail().get(4).getScore());
		assess_number_5.setText("("
				+ byIdInfo.getCircle().getScoreDetail().get(4).getPeople()
				+ ")");
	}

	/**
	 * Mirror of toggle. It counts down from maxLines, so with maxLines 3 it sends 2, 1 and 0, and
	 * a limit of 0 hides the description.
	 */
	@SuppressLint("HandlerLeak")
	private void collapseDetail() {
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int mLines = msg.what;
				circle_detail.setMaxLines(mLines);
				circle_detail.postInvalidate();
			};
		};
		if (thread != null) {
			handler.removeCallbacks(thread);
		}

		// 逐行收起详情
		thread = new Thread() {
			public void run() {
				int mLines = maxLines;
				while (mLines > 0) {
					Message message = new Message();
					message.what = --mLines;
					handler.sendMessage(message);
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		thread.start();
	}

	/**
	 * Fetches the circle detail in the background. It parses the first element of the response and
	 * signals HOLD_DATA; a JSONException is only logged, so the header stays as it was.
	 */
	private void getHoldData(final int id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = DataPost.getCircleById(context, id)
							.getJSONObject(0);
					if (jsonObject != null) {
						byIdInfo = new Gson().fromJson(
								jsonObject.toString(), CircleByIdInfo.class);
						handler.sendEmptyMessage(HOLD_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Loads page 1, 20 topics sorted by "time", and replaces the whole list.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.getTopicList(context, "", "",
							id, -1, "time", 1, 20);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						// runOnUiThread and the handler both post to the main looper in order, so
						// the list is already swapped when RE_ADAPTER calls notifyDataSetChanged.
						runOnUiThread(new Runnable() {
							public void run() {
								invitationInfos.clear();
								invitationInfos.addAll(page);
							}
						});
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Appends the following page to the list.
	 */
	private void getMoreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray jsonArray = DataPost.getTopicList(context, "", "",
							id, -1, "time", invitationListInfo == null ? 1 : invitationListInfo.getCurrentPage() + 1, 20);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						runOnUiThread(new Runnable() {
							public void run() {
								invitationInfos.addAll(page);
							}
						});
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reloads every page already shown, so the list keeps its depth after returning to the screen.
	 * The caller must make sure invitationListInfo is non-null.
	 */
	private void getRefData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final int pages = invitationListInfo.getCurrentPage();
					final List<InvitationInfo> page = new ArrayList<InvitationInfo>();
					InvitationListInfo listInfo = null;
					// With currentPage 3 it requests pages 1, 2 and 3 (up to 60 topics) and swaps
					// them in at once.
					for (int p = 1; p <= pages; p++) {
						JSONArray jsonArray = DataPost.getTopicList(context, "", "",
								id, -1, "time", p, 20);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						listInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						page.addAll(listInfo.getInvitationInfoList());
						// Stops early when the server reports the last page, e.g. when topics were
						// removed and fewer pages remain.
						if (listInfo.getCurrentPage() >= listInfo.getTotalPage()) {
							break;
						}
					}
					// Stays null only when pages was 0, in which case the list is left unchanged.
					if (listInfo != null) {
						invitationListInfo = listInfo;
						runOnUiThread(new Runnable() {
							public void run() {
								invitationInfos.clear();
								invitationInfos.addAll(page);
							}
						});
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloaded on every resume, so a login made on another screen takes effect here on
			// return.
			info = UserDB_dao.getUsedUser(User.class,MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The static flag is reset when it is read, so the new-topic hint shows only once per
		// post; it fades over 7000 ms and is then hidden.
		if (HomeActivity.POST_MSG_TYPE) {
			HomeActivity.POST_MSG_TYPE = false;
			topic_hint.setVisibility(View.VISIBLE);
			setHideAnimation(topic_hint, 7000);
		}

	}

	/**
	 * The circle reloads right away; the list reload is posted 2000 ms later on the main thread
	 * and then runs on its own background thread.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getHoldData(id);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With a listing already loaded, the same depth is refreshed; otherwise the list
				// starts again from page 1.
				if (invitationListInfo != null) {
					getRefData();
				} else {
					getData();
				}
			}
		}, 2000);
	}

	/**
	 * Created on the main thread in onCreate, so every case runs there; the background threads
	 * only fill fields and send codes.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HOLD_DATA:
				// The logo URL is kept as the ImageView tag, so a reload with the same URL does
				// not display the image again; the blur is still recomputed each time.
				if (!byIdInfo.getCircle().getLogPic()
						.equals(circle_pic.getTag())) {
					MyApplication.bitmapUtils.display(circle_pic, byIdInfo.getCircle()
							.getLogPic());
					circle_pic.setTag(byIdInfo.getCircle().getLogPic());
				}
				getBlur(byIdInfo.getCircle().getLogPic());
				setRaitBarData();
				circle_title.setText(byIdInfo.getCircle().getName());
				top_circle_title.setText(byIdInfo.getCircle().getName());
				// Builds the text as "sourceName:source", then a "类型：" line with the type, then
				// the description.
				circle_detail
						.setText(byIdInfo.getCircle().getSourceName()
								+ ":"
								+ byIdInfo.getCircle().getSource()
								+ "\n类型："
								+ byIdInfo.getCircle().getType()
								+ "\n"
								+ byIdInfo.getCircle().getDescription());
				// 第一次测量详情行数
				ViewTreeObserver vto = circle_detail.getViewTreeObserver();
				// The listener always returns true, so drawing is never held back; it is never
				// removed, and each HOLD_DATA adds another one.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (hasMesure == true) {
							return true;
						}
						maxLines = circle_detail.getLineCount();
						circle_detail.setMaxLines(maxLines);
						hasMesure = true;
						return true;
					}
				});
				// A non-zero chat room count means a group already exists for this circle.
				if (byIdInfo.getCircle().getChatRoomNum() != 0) {
					circle_found_btn.setVisibility(View.GONE);// 已建群 隐藏
				}
				if (byIdInfo.getTopTopicList() != null
						&& byIdInfo.getTopTopicList().size() > 0) {
					setTopData(byIdInfo.getTopTopicList());
				}
				break;
			case BLUR_DATA:
				Utils.blur(CircleTeamActivity.this, blur_bitmap, blur_image);
				break;
			// Finishes any pending pull state and stops scroll-loading once the current page
			// equals the total, e.g. page 4 of 4.
			case RE_ADAPTER:
				plazaAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				if (invitationListInfo.getCurrentPage() == invitationListInfo
						.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				break;
			case GONE_HINT:
				topic_hint.setVisibility(View.GONE);
				break;
			// Same steps as RE_ADAPTER; sent after a broadcast changed counts in the list.
			case ADD_ADAPTER:
				plazaAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				if (invitationListInfo.getCurrentPage() == invitationListInfo
						.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
			}
		}
	}

	/**
	 * Registered with no handler, so onReceive runs on the main thread and can change the
	 * adapter's list directly.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "data" is the topic id and "type" selects the action: 2 is a like, 1 is a reply, and
			// any other value changes nothing.
			int id = intent.getIntExtra("data", -1);
			int type = intent.getIntExtra("type", -1);
			Log.e("qqqqq", "message   " + id);
			for (int i = 0; i < invitationInfos.size(); i++) {
				// The scan covers the whole list, so every entry with a matching id is updated,
				// each followed by its own refresh message.
				if (type == 2) {
					// 点赞
					if (invitationInfos.get(i).getId() == id) {
						invitationInfos.get(i).setLiked(1);
						invitationInfos.get(i).setLikeNum(invitationInfos.get(i).getLikeNum() + 1);
						handler.sendEmptyMessage(ADD_ADAPTER);
					}
				} else if (type == 1) {
					//回复
					if (invitationInfos.get(i).getId() == id) {
						invitationInfos.get(i).setReplyNum(invitationInfos.get(i).getReplyNum() + 1);
						handler.sendEmptyMessage(ADD_ADAPTER);
					}
				}
			}
		}

	}

	/**
	 * Fades a view out and hides it afterwards; a null view or a negative duration does nothing,
	 * and a running fade is cancelled first.
	 */
	private void setHideAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}

		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		// Without fill-after the view would return to full opacity, so the timer below hides it
		// once the same duration has passed.
		mHideAnimation.setFillAfter(false);
		view.startAnimation(mHideAnimation);

		// The TimerTask runs on the Timer's own thread, so it sends GONE_HINT and the main-thread
		// handler hides the view.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(GONE_HINT);

			}
		};
		Timer timer = new Timer();
		timer.schedule(timerTask, duration);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is caught and logged, so finishing the screen
			// carries on.
			context.unregisterReceiver(receiveBroadCast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
