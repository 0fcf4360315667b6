/*
 * Shows a paged list of topics that reply to the user, 10 per page. Pulling down reloads the first
 * page, and scrolling to the end loads the next. getData and getMoreData request the "replyme"
 * list on worker threads and store the parsed page in invitationListInfo. They change
 * invitationInfos on the main thread, then send RE_ADAPTER. myHandler shows a hint when the list
 * is empty, redraws, stops both refresh indicators and sets load-more from the page numbers. A
 * parse error ends the indicators through onLoadFailed.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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
public class CommentMyFragment extends Fragment {
	private View view;//当前页面
	private myHandler handler;//转载数据
	private ListView mListView;
	private MyCommentAdapter adapter;
	/**
	 * The last page parsed; getMoreData asks for its current page plus one.
	 */
	private InvitationListInfo invitationListInfo;	
	private PullToRefreshListView pullToRefreshListView;
	private TextView hint_text;//提示文字
	
	private final int RE_ADAPTER = 1;
	/**
	 * Shared with the adapter; changed only in runnables posted to the handler.
	 */
	private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			
			view = inflater.inflate(R.layout.plaza_activity,container,false);
			
			handler = new myHandler();
			hint_text = (TextView) view.findViewById(R.id.hint_text);

			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView);
			// Reaching the end of the list starts getMoreData.
			pullToRefreshListView.setScrollLoadEnabled(true);
			mListView = pullToRefreshListView.getRefreshableView();
			mListView.setDividerHeight(0);
			mListView.setFocusable(false);
			
			adapter = new MyCommentAdapter(getActivity(),invitationInfos,true);
			mListView.setAdapter(adapter);

			pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					getData();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					getMoreData();
				}
			});
			pullToRefreshListView.doPullRefreshing(true, 0);
			
		}
		// A view kept from an earlier creation may still have a parent; it is detached before
		// being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * 加载数据
	 */
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Always asks for page 1 with 10 items, so a refresh restarts paging.
					JSONArray jsonAr = DataPost.getActivityTopicList(getActivity(), "replyme", 1, 10);
					JSONObject jsonObject = jsonAr.getJSONObject(0);
					if (jsonObject != null) {
						invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
						// Cleared just before refilling, so a refresh replaces earlier pages; both on
						// the main thread, as the list is the adapter's.
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						handler.post(new Runnable() {
							public void run() {
								invitationInfos.clear();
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
	 * 加载更多数据
	 */
	private void getMoreData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// For example, after page 2 is shown this requests page 3.
					JSONArray jsonAr = DataPost.getActivityTopicList(getActivity(), "replyme", invitationListInfo.getCurrentPage()+1, 10);
					if (jsonAr != null) {
						JSONObject jsonObject = jsonAr.getJSONObject(0);
						invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
						final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
						handler.post(new Runnable() {
							public void run() {
								invitationInfos.addAll(page);
							}
						});
						// The same message serves both refresh and load-more, because the list is
						// already updated on the main thread before it.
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
	 * Stops both indicators on the main thread, since either load can end here.
	 */
	private void onLoadFailed() {
		handler.post(new Runnable() {
			public void run() {
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}
		});
	}
	
	/**
	 * handler处理数据
	 */
	class myHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_ADAPTER:
				
				// The empty check sees the updated list, because the runnable that changes it was
				// queued before this message.
				if (invitationInfos.size() == 0) {
					hint_text.setText("还没有人给您评论");
					hint_text.setVisibility(View.VISIBLE);
				} else {
					hint_text.setVisibility(View.GONE);
				}
				
				Log.e("qqqqq", "    handler   2322     ");
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
				// Equal page numbers mean the last page is shown, so load-more is turned off;
				// otherwise it is turned back on.
				if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {//已到底部，禁用上拉加载更多
					pullToRefreshListView.setHasMoreData(false);
				
				}else {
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
