/*
 * Shows a pull-to-refresh list of recommended circles, grouped under section names, with a
 * slideshow header above them. The views are built once. If a response is cached under
 * "CircleRecommend", it is shown at once. A pull-down refresh runs getData on a worker thread,
 * which caches the new response and hands its groups to the main thread. MyHandler then flattens
 * infos into list and map, which the adapter shares, and ends the refresh. The root view is kept
 * between calls and detached from any old parent before it is returned.
 */
package com.veldetor.yyl.ui;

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
import com.veldetor.yyl.adapter.CircleRecommendAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.RecommendCircleListInfo;
import com.veldetor.yyl.model.RecommendListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.SlideShowView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleRecommendActivity extends Fragment {

	/**
	 * Maps the index in list where each group's first circle sits to that group's name; MyHandler
	 * fills it and the adapter reads it.
	 */
	private Map<Integer,String> map;
	/**
	 * Circles from every group, flattened in group order; the adapter holds this same list, so it
	 * is only changed on the main thread, before notifyDataSetChanged.
	 */
	private List<CircleInfo> list;
	private ListView mListView;
	private PullToRefreshListView pullToRefreshListView;
	private CircleRecommendAdapter criAdapter;
	private View view;

	private ACache aCache;
	private MyHandler handler;
	private Context context;
	
	/**
	 * Groups from the last response or the cache; MyHandler rebuilds list and map from it.
	 */
	private List<RecommendListInfo> infos;
	private final int RE_DATA = 1;
	
	/**
	 * The last parsed response; MyHandler reads its slide list for the header.
	 */
	private RecommendCircleListInfo circleListInfo; 
	
	private SlideShowView slideshowView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything below runs only on the first call; later calls reuse the view with its data
		// and listeners.
		if (view == null) {
			context = getActivity();
			view = inflater.inflate(R.layout.circle_recommend_activity,
					container, false);

			aCache = ACache.get(context);
			// 初始化集合以及下拉刷新
			infos = new ArrayList<RecommendListInfo>();
			list = new ArrayList<CircleInfo>();
			map= new HashMap<Integer, String>();
			handler = new MyHandler();
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.pullToRefreshListView);
			pullToRefreshListView.setPullLoadEnabled(false);
			pullToRefreshListView.setScrollLoadEnabled(false);
			mListView = pullToRefreshListView.getRefreshableView();
			mListView.setDividerHeight(0);
			mListView.setFocusable(true);
			mListView.setFocusableInTouchMode(true);
			mListView.requestFocus();
			mListView.requestFocusFromTouch();
			mListView.setVerticalScrollBarEnabled(false);
			// 设置头部幻灯广告
			View holdview = LayoutInflater.from(context).inflate(
					R.layout.circle_slideview_layout, null);

			slideshowView = (SlideShowView) holdview
					.findViewById(R.id.slideshowView);
			// The header takes list position 0, so item positions run one ahead of indexes in
			// list.
			mListView.addHeaderView(holdview);

			// 展位适配器
			criAdapter = new CircleRecommendAdapter(list,map, context);
			mListView.setAdapter(criAdapter);

			// 添加数据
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
						}
					});

			pullToRefreshListView.doPullRefreshing(true, 0);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Position 0 is the slideshow header and opens nothing; position 3, for
					// example, opens list.get(2).
					if (arg2 < 1) {
						return;
					}
					Utils.goOtherPage(context, CircleTeamActivity.class, list
							.get(arg2 - 1).getId());
				}
			});

			// Cached data is shown at once, and the network refresh replaces it when it returns.
			if (aCache.getAsJSONObject("CircleRecommend") != null) {
				JSONObject jsonObject = aCache
						.getAsJSONObject("CircleRecommend");
				circleListInfo = new Gson().fromJson(jsonObject.toString(), RecommendCircleListInfo.class);
				infos.addAll(circleListInfo.getRecommendList());
				handler.sendEmptyMessage(RE_DATA);
			}
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		ViewGroup parent = (ViewGroup) view.getParent();
		// A view that still has a parent from an earlier creation cannot be added again, so it is
		// detached first.
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * Runs the request on a new thread. circleListInfo is replaced there; infos and the UI are
	 * only touched on the main thread, through the handler.
	 */
	private void getData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONArray jsonAr = DataPost.getRecommendCircleList(context);
					//如果返回数据不空，先清空集合，缓存数据后重新添加
					JSONObject circle = jsonAr.getJSONObject(0);
					if (circle != null) {
						//缓存新数据
						aCache.put("CircleRecommend", circle);
						// MyHandler reads this field for the slide list, so it is set before
						// RE_DATA is sent.
						circleListInfo = new Gson().fromJson(circle.toString(), RecommendCircleListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final RecommendCircleListInfo got = circleListInfo;
						// This runnable is posted before RE_DATA is sent, so the same queue runs
						// it first, and MyHandler rebuilds list from the new infos.
						handler.post(new Runnable() {
							public void run() {
								//清空list集合
								infos.clear();
								//添加新数据
								infos.addAll(got.getRecommendList());
							}
						});
						handler.sendEmptyMessage(RE_DATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the pull-down indicator is still stopped, on the main
					// thread.
					handler.post(new Runnable() {
						public void run() {
							pullToRefreshListView.onPullDownRefreshComplete();
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Focus is requested again each time the fragment resumes.
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		mListView.requestFocus();
		mListView.requestFocusFromTouch();
	}
	
	
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RE_DATA:
				//添加幻灯
				slideshowView.setImageUris(context, circleListInfo.getSlideList());
				//清空List集合
				list.clear();
				map.clear();
				// Each group's name is keyed by the size of list before that group's circles are
				// added, which is the index of its first circle. For example, groups of 3 and 2
				// circles give map {0: first name, 3: second name} and 5 items in list.
				for (int i = 0; i < infos.size(); i++) {
					if (list.size() > 0) {
						map.put(list.size(), infos.get(i).getName());
					} else {
						map.put(0, infos.get(i).getName());
					}
					list.addAll(infos.get(i).getCircleList());
				}
				criAdapter.notifyDataSetChanged();
				// The indicator stops whether the data came from the cache or from a refresh.
				pullToRefreshListView.onPullDownRefreshComplete();
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
