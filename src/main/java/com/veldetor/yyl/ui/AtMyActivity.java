/*
 * Lists the current user's mentions in a pull-to-refresh list and loads them in pages of 10 on
 * background threads. getData fetches page 1 and replaces the shared invitationInfos list, while
 * getMoreData asks for the page after invitationListInfo's current one and appends it. Both make
 * the list change on the main thread and then signal myHandler. myHandler refreshes the adapter,
 * shows or hides the empty hint and sets whether more pages exist. A PRAISE broadcast updates like
 * or reply counts in place; its receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.AtMyAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AtMyActivity extends Activity implements View.OnClickListener {
	private Context context;
	private myHandler handler;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.hint_text)
	private TextView hint_text;
	@ViewInject(R.id.pullToRefreshListView)
	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private AtMyAdapter atMyAdapter;
	/**
	 * Holds the last page response; getMoreData and myHandler both read its current and total
	 * page, so a first load must succeed before paging up works.
	 */
	private InvitationListInfo invitationListInfo;
	private final int RE_ADAPTER = 1;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Backing list shared with atMyAdapter; it is changed only on the main thread, so the adapter
	 * never sees it halfway through an update.
	 */
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atmy_activity);
		ViewUtils.inject(this);
		handler = new myHandler();
		context = this;
		centertitle.setText("@我的");
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("PRAISE");
		registerReceiver(receiveBroadCast, filter);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setFocusable(false);
		atMyAdapter = new AtMyAdapter(context, invitationInfos, MyApplication.bitmapUtils, true, true, true);
		mListView.setAdapter(atMyAdapter);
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
		pullToRefreshListView.doPullRefreshing(true, 0);
		leftpic.setOnClickListener(this);
	}

	private void getData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Always requests page 1 with 10 items and reads the first element of the
					// returned array.
					JSONObject object = DataPost.getActivityTopicList(context, "atme", 1, 10).getJSONObject(0);
					if (object != null) {
						invitationListInfo = new Gson().fromJson(object.toString(), InvitationListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						runOnUiThread(new Runnable() {
							public void run() {
								invitationInfos.clear();
								invitationInfos.addAll(page);
								// Sent after the list change, so myHandler sees the new contents
								// when it updates the hint and the adapter.
								handler.sendEmptyMessage(RE_ADAPTER);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only JSON errors end the refresh spinners here; no message is sent, so the
					// list and the paging flag keep their previous state.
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
					JSONObject object = DataPost.getActivityTopicList(context, "atme",
							invitationListInfo.getCurrentPage() + 1, 10).getJSONObject(0);
					if (object != null) {
						invitationListInfo = new Gson().fromJson(object.toString(), InvitationListInfo.class);
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						runOnUiThread(new Runnable() {
							public void run() {
								// Appends without clearing, so pages build up in the order they
								// were fetched.
								invitationInfos.addAll(page);
								handler.sendEmptyMessage(RE_ADAPTER);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();

	}

	private void onLoadFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Both spinners are closed because this method serves both pull-down and pull-up
				// loads.
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftpic:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
	}

	class myHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_ADAPTER:
				// The hint shows only when no items are loaded, e.g. after page 1 comes back
				// empty.
				if (invitationInfos.size() == 0) {
					hint_text.setVisibility(View.VISIBLE);
				} else {
					hint_text.setVisibility(View.GONE);
				}
				atMyAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				// Paging stops when the last response is the final page, e.g. currentPage 3 of
				// totalPage 3; any other pair keeps scroll loading on.
				if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to -1 when absent, so a broadcast without a type changes
			// nothing.
			int message = intent.getIntExtra("data", -1);
			int type = intent.getIntExtra("type", -1);
			Log.e("qqqqq", "message   " + message);
			for (int i = 0; i < invitationInfos.size(); i++) {
				// Type 2 marks a matching item liked and adds one like, and type 1 adds one reply;
				// every item with the matching id is updated, and each match sends its own
				// refresh.
				if (type == 2) {
					if (invitationInfos.get(i).getId() == message) {
						invitationInfos.get(i).setLiked(1);
						invitationInfos.get(i).setLikeNum(invitationInfos.get(i).getLikeNum() + 1);
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} else if (type == 1) {
					if (invitationInfos.get(i).getId() == message) {
						invitationInfos.get(i).setReplyNum(invitationInfos.get(i).getReplyNum() + 1);
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				}
			}
		}

	}
}
