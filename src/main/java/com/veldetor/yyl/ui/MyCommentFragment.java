/*
 * Shows a pull-to-refresh list of "ireply" topics, loaded ten items per page. Pull-down runs
 * getData on a worker thread for page 1 and replaces the list. Pull-up runs getMoreData for the
 * page after the one in invitationListInfo and appends to the list. Each worker hands its page to
 * the main thread through handler, then sends RE_ADAPTER so myHandler refreshes the adapter, the
 * hint text and the paging state. invitationListInfo holds the metadata of the latest page and is
 * shared by the workers and myHandler.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MyCommentAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyCommentFragment extends Fragment {
	private View view;

	private PullToRefreshListView pullToRefreshListView;
	private ListView mListView;
	private MyCommentAdapter adapter;

	private myHandler handler;
	private final int RE_ADAPTER = 1;

	private TextView hint_text;

	/**
	 * Backing list handed to the adapter; it is only changed by runnables posted to the main
	 * thread, so the adapter never sees it change off that thread.
	 */
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();

	/**
	 * Metadata of the most recently loaded page; getMoreData reads its current page, and myHandler
	 * compares that page with the total to decide whether pull-up stays enabled.
	 */
	private InvitationListInfo invitationListInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept across onCreateView calls, so the list, adapter and
		// listeners survive when the fragment view is recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.plaza_activity, container, false);
			handler = new myHandler();
			hint_text = (TextView) view.findViewById(R.id.hint_text);
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView);
			pullToRefreshListView.setScrollLoadEnabled(true);
			mListView = pullToRefreshListView.getRefreshableView();
			mListView.setDividerHeight(0);
			mListView.setFocusable(false);
			adapter = new MyCommentAdapter(getActivity(), invitationInfos, false);
			mListView.setAdapter(adapter);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							getData();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							getMoreData();
						}
					});
			// Triggers a pull-down refresh at once, so the first page loads without a user
			// gesture.
			pullToRefreshListView.doPullRefreshing(true, 0);
		}
		// A View can have only one parent, so the kept view must be detached from its previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Asks for page 1 with ten items; the first element of the returned array
					// holds the page object.
					JSONObject jsonObject = DataPost
							.getActivityTopicList(getActivity(), "ireply", 1,
									10).getJSONObject(0);
					if (jsonObject != null) {
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						handler.post(new Runnable() {
							public void run() {
								invitationInfos.clear();
								invitationInfos.addAll(page);
							}
						});
						// Queued after the post above on the same main-thread queue, so the list
						// is already replaced when myHandler handles the message.
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only JSON errors reach here; both refresh indicators are still closed, so
					// the list does not stay in its loading state.
					onLoadFailed();
				}
			}
		}).start();
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Asks for the page after the last loaded one: current page 2 gives page 3,
					// and since invitationListInfo is then replaced, the next pull-up asks for
					// page 4.
					JSONArray jsonArray = DataPost.getActivityTopicList(
							getActivity(), "ireply",
							invitationListInfo.getCurrentPage() + 1, 10);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(
								jsonObject.toString(), InvitationListInfo.class);
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						handler.post(new Runnable() {
							public void run() {
								// Appends rather than replaces, so earlier pages stay in the list.
								invitationInfos.addAll(page);
							}
						});
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();
	}

	/**
	 * Closes both indicators through handler because the worker threads that call this must not
	 * touch views.
	 */
	private void onLoadFailed() {
		handler.post(new Runnable() {
			public void run() {
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}

	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_ADAPTER:
				// An empty result shows the "no comments yet" hint instead of an empty list.
				if (invitationInfos.size() == 0) {
					hint_text.setText("您还没有发过评论");
					hint_text.setVisibility(View.VISIBLE);
				} else {
					hint_text.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				// When the current page equals the total, for example 3 of 3, pull-up loading is
				// turned off; otherwise it stays on.
				if (invitationListInfo.getCurrentPage() == invitationListInfo
						.getTotalPage()) {
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
