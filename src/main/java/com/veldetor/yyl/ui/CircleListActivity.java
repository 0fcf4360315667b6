/*
 * Shows the circles of one category in a three-column grid, 21 per page, with pull-down to reload
 * and pull-up to load more. The category arrives as a CircleInfo under "detail", and its name
 * becomes the title and its id the filter of every request. getCircleList and getMoreCircleList
 * fetch and parse on worker threads and change the adapter's list on the main thread, the first
 * replacing it and the second appending. Each then posts REFISH_ADAPTER, which MyHandler answers
 * by redrawing, ending both indicators and deciding from the last page numbers whether more pages
 * exist. Tapping a cell opens CircleTeamActivity for that circle's id.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.CircleListAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.CircleListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshGridView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleListActivity extends Activity implements View.OnClickListener {

	private ImageView leftpic;
	private TextView centertitle;
	private GridView circle_list_gridview;
	private Context context;
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Last parsed page; getMoreCircleList reads its current page to ask for the next, so a first
	 * load must have set it before a pull-up.
	 */
	private CircleListInfo circleListInfo;
	private List<CircleInfo> circleInfos;
	private CircleInfo circleInfo;
	private CircleListAdapter adapter;
	public final int REFISH_ADAPTER = 1;
	private MyHandler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.circle_list_activity);
		// The category this screen filters by; its id goes into each request and its name is shown
		// as the title.
		circleInfo = (CircleInfo) getIntent().getSerializableExtra("detail");
		context = this;
		handler = new MyHandler();
		circleInfos = new ArrayList<CircleInfo>();
		leftpic = (ImageView) findViewById(R.id.leftpic);
		centertitle = (TextView) findViewById(R.id.centertitle);
		centertitle.setText(circleInfo.getName());
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView);
		// Both directions are on: pull-down reloads page 1 and pull-up appends the next page.
		pullToRefreshGridView.setPullLoadEnabled(true);
		pullToRefreshGridView.setPullRefreshEnabled(true);
		circle_list_gridview = pullToRefreshGridView.getRefreshableView();
		circle_list_gridview.setNumColumns(3);// 设置每行列数  
		circle_list_gridview.setHorizontalSpacing(10);// 设置水平间距  
		circle_list_gridview.setVerticalSpacing(10);// 设置垂直间距  
		circle_list_gridview.setVerticalScrollBarEnabled(false);
		adapter = new CircleListAdapter(context, circleInfos);
		circle_list_gridview.setAdapter(adapter);
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getCircleList();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getMoreCircleList();
					}
				});
		// Starts a refresh as soon as the screen is built, so page 1 loads without a gesture.
		pullToRefreshGridView.doPullRefreshing(true, 0);
		circle_list_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes only the tapped circle's id to the next screen, not the whole CircleInfo.
				Utils.goOtherPage(context, CircleTeamActivity.class, circleInfos.get(position).getId());
			}
		});
		leftpic.setOnClickListener(this);

	}

	private void getCircleList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests page 1 with 21 rows, which fill seven rows of the three-column
					// grid. The category id is sent as a string.
					JSONArray obj = DataPost.getCircleList(context, "", circleInfo.getId()+"",
							"createtime", "all", 1, 21);
					if (obj != null) {
						// The list is replaced only after the response is parsed, on the main thread,
						// as it is the adapter's, so a failure leaves the old rows in place.
						JSONObject json = obj.getJSONObject(0);
						circleListInfo = new Gson().fromJson(json.toString(),
								CircleListInfo.class);
						if (circleListInfo != null) {
							final List<CircleInfo> page = circleListInfo.getCircleList();
							runOnUiThread(new Runnable() {
								public void run() {
									circleInfos.clear();
									circleInfos.addAll(page);
								}
							});
							// Queued on the main thread after the list update above, so the redraw
							// counts the new rows.
							handler.sendEmptyMessage(REFISH_ADAPTER);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();
	}

	private void getMoreCircleList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The page number follows from the last response; for example, page 2 after
					// page 1. The field is read on this worker thread before the response replaces
					// it.
					JSONArray obj = DataPost.getCircleList(context, "", circleInfo.getId()+"",
							"createtime", "all",
							circleListInfo.getCurrentPage() + 1, 21);
					if (obj != null) {
						JSONObject json = obj.getJSONObject(0);
						circleListInfo = new Gson().fromJson(json.toString(),
								CircleListInfo.class);
						if (circleListInfo != null) {
							final List<CircleInfo> page = circleListInfo.getCircleList();
							runOnUiThread(new Runnable() {
								public void run() {
									circleInfos.addAll(page);
								}
							});
							handler.sendEmptyMessage(REFISH_ADAPTER);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onLoadFailed();
				}
			}
		}).start();
	}

	/**
	 * Runs after a parse failure and ends both indicators on the main thread, because this method
	 * does not know which direction started the load.
	 */
	private void onLoadFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				pullToRefreshGridView.onPullUpRefreshComplete();
				pullToRefreshGridView.onPullDownRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.leftpic:
			this.finish();
			break;

		default:
			break;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFISH_ADAPTER:
				adapter.notifyDataSetChanged();
				pullToRefreshGridView.onPullUpRefreshComplete();
				pullToRefreshGridView.onPullDownRefreshComplete();
				Log.e("aaaaa", "  "+circleListInfo.getCurrentPage()+"     "+circleListInfo.getTotalPage());
				// Uses >= so loading stops at or past the last page. For example, page 2 of 2
				// stops it, a page count of 0 with current page 1 also stops it, and page 1 of 3
				// keeps it on.
				if (circleListInfo.getCurrentPage() >= circleListInfo
						.getTotalPage()) {
					pullToRefreshGridView.setHasMoreData(false);
				} else {
					pullToRefreshGridView.setHasMoreData(true);
				}
				break;
			default:
				break;
			}
		}
	}

}
