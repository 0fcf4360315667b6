/*
 * Shows the followed-topics feed in a fragment as a pull-to-refresh list, filled from getTopicList
 * in pages of 20. It is first seeded from an ACache entry, so stored content appears before the
 * network answers. getData fetches page 1, caches it and sends RE_ADAPTER, which replaces the list
 * with that page. getMoreData appends the next page on the main thread and sends ADD_ADAPTER,
 * which only redraws. onResume checks the stored login to choose between loading and the no-login
 * layout. Two receivers, registered when the view is first created, either reload the feed or
 * patch counts in place.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注广场
 * 
 */
@SuppressLint("HandlerLeak")
public class AttentionActivity extends Fragment implements View.OnClickListener {
	private myHandler handler;
	private RelativeLayout no_login_layout;
	private TextView go_attention_btn;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * The inflated view is kept across onCreateView calls, so the list, the adapter and the
	 * receivers are built only once per fragment instance.
	 */
	private View view;
	private PlazaAdapter plazaAdapter;
	private TopicBroadCast topicBroadCast;
	private ListView mListView;
	// 广播接收
	private ReceiveBroadCast receiveBroadCast;
	private final int RE_ADAPTER = 1;
	private final int ADD_ADAPTER = 2;
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();
	private UserInfo info;
	/**
	 * Set in onPause and cleared in onResume, so focus is requested again only when coming back
	 * from a pause.
	 */
	private Boolean FOUSE_LIST = false;
	/**
	 * Last page response, read by myHandler and getMoreData for paging; it stays null until the
	 * cache or getData fills it.
	 */
	private InvitationListInfo invitationListInfo;
	private ACache aCache;// 缓存

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			handler = new myHandler();
			aCache = ACache.get(getActivity());
			receiveBroadCast = new ReceiveBroadCast();
			topicBroadCast = new TopicBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("PRAISE");
			// Receivers are registered only in the first-creation branch, which matches the single
			// unregister in onDestroy.
			getActivity().registerReceiver(receiveBroadCast, filter);

			IntentFilter tpoic_filter = new IntentFilter();
			tpoic_filter.addAction("TOPIC_RE");
			getActivity().registerReceiver(topicBroadCast, tpoic_filter);

			view = inflater.inflate(R.layout.plaza_activity, null);
			no_login_layout = (RelativeLayout) view.findViewById(R.id.no_login_layout);
			go_attention_btn = (TextView) view.findViewById(R.id.go_attention_btn);
			pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
			pullToRefreshListView.setPullLoadEnabled(false);
			pullToRefreshListView.setScrollLoadEnabled(true);
			mListView = pullToRefreshListView.getRefreshableView();
			mListView.setDividerHeight(0);
			// listView 获取焦点
			mListView.setFocusable(true);
			mListView.setFocusableInTouchMode(true);
			mListView.requestFocus();
			mListView.requestFocusFromTouch();
			// 隐藏滚动条
			mListView.setVerticalScrollBarEnabled(false);
			plazaAdapter = new PlazaAdapter(getActivity(), invitationInfos, MyApplication.bitmapUtils, true, true,
					true);
			mListView.setAdapter(plazaAdapter);
			pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

					getData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

					getMoreData();
				}
			});
			pullToRefreshListView.doPullRefreshing(true, 500);
			// Cached JSON from an earlier getData is shown at once through RE_ADAPTER; nothing is
			// shown from the cache when the key is absent.
			if (aCache.getAsJSONObject("attention") != null) {
				Log.e("qqqqq", " aCache  aCache   ");
				JSONObject object = aCache.getAsJSONObject("attention");
				invitationListInfo = new Gson().fromJson(object.toString(), InvitationListInfo.class);
				invitationInfos.addAll(invitationListInfo.getInvitationInfoList());
				handler.sendEmptyMessage(RE_ADAPTER);
			}

			go_attention_btn.setOnClickListener(this);
		}
		// A reused view may still be attached to the container from an earlier creation, and a
		// view can have only one parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void getData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests page 1 with 20 items; RE_ADAPTER then replaces the whole list with
					// it, so a refresh drops any pages loaded earlier.
					JSONArray array = DataPost.getTopicList(getActivity(), "gz", "", 0, -1, "top", 1, 20);
					if (array != null) {

						JSONObject object = array.getJSONObject(0);
						if (object != null) {
							invitationListInfo = new Gson().fromJson(object.toString(), InvitationListInfo.class);
							// Each successful first page overwrites the cached entry that
							// onCreateView restores.
							aCache.put("attention", object);
							handler.sendEmptyMessage(RE_ADAPTER);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();

	}

	private void getMoreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray array = DataPost.getTopicList(getActivity(), "gz", "", 0, -1, "top",
							invitationListInfo.getCurrentPage() + 1, 20);
					if (array != null) {
						JSONObject object = array.getJSONObject(0);
						// invitationListInfo now points at the new page, so the page check in
						// ADD_ADAPTER compares this page's numbers.
						invitationListInfo = new Gson().fromJson(object.toString(), InvitationListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						handler.post(new Runnable() {
							public void run() {
								invitationInfos.addAll(page);
							}
						});
						// Sent after the addAll runnable on the same handler, so the append has
						// already run when ADD_ADAPTER refreshes the adapter.
						handler.sendEmptyMessage(ADD_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();

	}

	private void onLoadFailed() {
		// Goes through the handler because it is called from worker threads and touches views.
		handler.post(new Runnable() {
			public void run() {
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FOUSE_LIST) {
			FOUSE_LIST = false;
			mListView.setFocusable(true);
			mListView.setFocusableInTouchMode(true);
			mListView.requestFocus();
			mListView.requestFocusFromTouch();
		}
		try {
			info = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
			if (info != null) {
				// A logged-in user with nothing loaded triggers a fresh load; a logged-in user who
				// already has items keeps them without refetching.
				if (invitationInfos.size() == 0) {
					pullToRefreshListView.doPullRefreshing(true, 0);
					getData();
					no_login_layout.setVisibility(View.GONE);
				}

			} else {
				// Shown whenever no stored user is found, even if cached items are loaded.
				no_login_layout.setVisibility(View.VISIBLE);
			}
		} catch (DbException e) {
			// A database error leaves info and the layout as they were.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.go_attention_btn:
			// info is the user found in the last onResume; when it is null, the tap goes to Login
			// instead.
			if (info != null) {
				Utils.goOtherPage(getActivity(), HomeRecommendFriendsActivity.class, "recommend",
						info.getUid());
			} else {
				Utils.goOtherPage(getActivity(), Login.class);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FOUSE_LIST = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from unregistering are caught and logged so destruction carries on.
			getActivity().unregisterReceiver(receiveBroadCast);
			getActivity().unregisterReceiver(topicBroadCast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class myHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_ADAPTER:
				// Clears before refilling, so the list holds exactly the latest page, e.g. 20
				// items from page 1 replace 60 that were loaded by scrolling.
				invitationInfos.clear();
				plazaAdapter.notifyDataSetInvalidated();
				invitationInfos.addAll(invitationListInfo.getInvitationInfoList());
				plazaAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				// Scroll loading is turned off only when currentPage equals totalPage, e.g. 2 of
				// 2.
				if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				// no_login_layout also serves as the empty-state view, so an empty page shows it
				// even for a logged-in user.
				if (invitationInfos.size() == 0) {
					no_login_layout.setVisibility(View.VISIBLE);
				} else {
					no_login_layout.setVisibility(View.GONE);
				}
				break;
			case ADD_ADAPTER:
				// Redraws the list as it is without reloading from invitationListInfo, so appended
				// pages and in-place count changes are kept.
				plazaAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}

				if (invitationInfos.size() == 0) {
					no_login_layout.setVisibility(View.VISIBLE);
				} else {
					no_login_layout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	}

	public class TopicBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			plazaAdapter.notifyDataSetChanged();
			// Jumps to the top before reloading page 1, which replaces the list when RE_ADAPTER
			// arrives.
			mListView.setSelection(0);
			getData();
		}

	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1, which matches no type, so such broadcasts change
			// nothing.
			int message = intent.getIntExtra("data", -1);
			int type = intent.getIntExtra("type", -1);
			Log.e("qqqqq", "message   " + message + " ddddd      " + type);
			for (int i = 0; i < invitationInfos.size(); i++) {
				if (type == 2) {
					if (invitationInfos.get(i).getId() == message) {
						invitationInfos.get(i).setLiked(1);
						invitationInfos.get(i).setLikeNum(invitationInfos.get(i).getLikeNum() + 1);
						// Uses ADD_ADAPTER rather than RE_ADAPTER, because RE_ADAPTER would refill
						// the list with only the last fetched page and drop earlier appended
						// pages.
						handler.sendEmptyMessage(ADD_ADAPTER);
					}
				} else if (type == 1) {
					if (invitationInfos.get(i).getId() == message) {
						// Type 1 adds one to the reply count of every item with the matching id.
						invitationInfos.get(i).setReplyNum(invitationInfos.get(i).getReplyNum() + 1);
						handler.sendEmptyMessage(ADD_ADAPTER);
					}
				}

			}
		}

	}
}
