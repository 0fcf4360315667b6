/*
 * Shows a paged pull-to-refresh list of circles, 20 per page. Pulling down reloads page 1, and
 * scrolling to the end loads the next page. Both loads run on worker threads, replace
 * circleListInfo and signal MyHandler. MyHandler updates the adapter, stops the refresh indicators
 * and turns load-more off once the current page equals the total. The first page of each refresh
 * is cached under "CircleUpdate" and shown as soon as the view is built. circleListInfo holds the
 * last page loaded and decides which page is requested next.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MyCircleUpdateAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.CircleListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CircleUpdateActivity extends Fragment {

	private MyCircleUpdateAdapter myCircleUpdateAdapter;
	/**
	 * Every circle loaded so far, in page order; shared with the adapter, so it is changed only on
	 * the main thread.
	 */
	private List<CircleInfo> circleInfos;
	private PullToRefreshListView pullToRefreshListView;
	private ListView circlelist;
	private View view;
	/**
	 * The last parsed page; its current and total page numbers drive the next request and the
	 * load-more state.
	 */
	private CircleListInfo circleListInfo;
	private Context context;
	private MyHandler handler;

	private ACache aCache;

	/**
	 * REFISH_ADAPTER rebuilds the list from circleListInfo. ADD_ADAPTER only redraws, since the
	 * worker thread has already had the new page appended on the main thread.
	 */
	public final int REFISH_ADAPTER = 1;
	private final int ADD_ADAPTER = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			aCache=ACache.get(getActivity());
			view = inflater.inflate(R.layout.circle_recommend_activity, null);
			// The application context is kept for the requests made on worker threads.
			context = getActivity().getApplicationContext();
			handler = new MyHandler();
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView);
			circleInfos = new ArrayList<CircleInfo>();
			pullToRefreshListView.setPullLoadEnabled(false);
			// Reaching the end of the list starts getMoreCircleList; pulling up to load is off.
			pullToRefreshListView.setScrollLoadEnabled(true);
			circlelist = pullToRefreshListView.getRefreshableView();
			circlelist.setDividerHeight(0);
			circlelist.setFocusable(true);
			circlelist.setFocusableInTouchMode(true);
			circlelist.requestFocus();
			circlelist.requestFocusFromTouch();
			circlelist.setVerticalScrollBarEnabled(false);
			myCircleUpdateAdapter = new MyCircleUpdateAdapter(getActivity(),
					circleInfos);
			circlelist.setAdapter(myCircleUpdateAdapter);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							getCircleList();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							getMoreCircleList();
						}
					});
			pullToRefreshListView.doPullRefreshing(true, 0);
			circlelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// No header is added here, so the position indexes circleInfos directly.
					Utils.goOtherPage(getActivity(), CircleTeamActivity.class,
							circleInfos.get(arg2).getId());
				}
			});
			
			// Only a first page is ever cached, so it is shown as one page. REFISH_ADAPTER clears
			// circleInfos before refilling it, so the addAll here is not doubled.
			if (aCache.getAsJSONObject("CircleUpdate")!=null) {
				JSONObject jsonObject=aCache.getAsJSONObject("CircleUpdate");
				circleListInfo=new Gson().fromJson(jsonObject.toString(), CircleListInfo.class);
				circleInfos.addAll(circleListInfo.getCircleList());
				handler.sendEmptyMessage(REFISH_ADAPTER);
			}
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void getCircleList() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Stays false if the response is null, parses to null or throws. In those cases
				// the pull-down indicator is stopped here, because the handler is never signalled.
				boolean done = false;
				// 请求服务器获取今日圈子
				try {
					// Always asks for page 1 with 20 items, so a refresh restarts paging.
					JSONArray jsonArray = DataPost.getCircleList(context, "",
							"", "todayTopicNum", "all", 1, 20);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						circleListInfo = new Gson().fromJson(
								jsonObject.toString(), CircleListInfo.class);
						if (circleListInfo != null) {
							// Only a page that parsed is cached.
							aCache.put("CircleUpdate", jsonObject);
							handler.sendEmptyMessage(REFISH_ADAPTER);
							done = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!done) {
					handler.post(new Runnable() {
						public void run() {
							pullToRefreshListView.onPullDownRefreshComplete();
						}
					});
				}
			}
		}).start();
	}

	private void getMoreCircleList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean done = false;
				try {
					// The next page number comes from the last response. circleListInfo is set by
					// the cache load or the first refresh; before that no page is requested.
					JSONArray jsonArray = circleListInfo == null ? null : DataPost.getCircleList(context, "",
							"", "todayTopicNum", "all",
							circleListInfo.getCurrentPage() + 1, 20);
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						circleListInfo = new Gson().fromJson(
								jsonObject.toString(), CircleListInfo.class);
						if (circleListInfo != null) {
							// Appended on the main thread, as the list is the adapter's; the handler
							// then only calls notifyDataSetChanged.
							final List<CircleInfo> page = circleListInfo.getCircleList();
							handler.post(new Runnable() {
								public void run() {
									circleInfos.addAll(page);
								}
							});
							// Sent after the post, so the append runs before the redraw.
							handler.sendEmptyMessage(ADD_ADAPTER);
							done = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On any failure only the load-more indicator needs stopping, on the main thread.
				if (!done) {
					handler.post(new Runnable() {
						public void run() {
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Divider and focus settings are applied again each time the fragment resumes.
		circlelist.setDividerHeight(0);
		circlelist.setFocusable(true);
		circlelist.setFocusableInTouchMode(true);
		circlelist.requestFocus();
		circlelist.requestFocusFromTouch();
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case REFISH_ADAPTER:
				// circleInfos is emptied and refilled from the last page, so a refresh drops any
				// pages loaded after the first.
				circleInfos.clear();
				myCircleUpdateAdapter.notifyDataSetInvalidated();
				circleInfos.addAll(circleListInfo.getCircleList());
				myCircleUpdateAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				// For example, page 3 of 3 turns load-more off, while page 2 of 3 keeps it on.
				if (circleListInfo.getCurrentPage() == circleListInfo
						.getTotalPage()) {// 已到底部，禁用上拉加载更多
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setHasMoreData(true);
				}
				break;

			case ADD_ADAPTER:// 上拉加载更多添加适配器
				// circleInfos already holds the new page, appended by the runnable posted before
				// this message.
				myCircleUpdateAdapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				if (circleListInfo.getCurrentPage() == circleListInfo
						.getTotalPage()) {// 已到底部，禁用使用再加载更多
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
