/*
 * Shows the circle categories in a two-column grid that refreshes by pulling down, and opens a
 * category's circle list when a cell is tapped. A refresh runs getData on a worker thread. That
 * thread parses the first JSON object of the response with Gson and hands the category list to the
 * main thread. The main thread refills the list the adapter was built on, and then a RE_ADAPTER
 * message tells MyHandler to redraw the grid and end the pull indicator.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.CircleClassifyAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleCategoryInfo;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshGridView;
import com.veldetor.yyl.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleClassifyActivity extends Activity implements View.OnClickListener {

	private ImageView leftpic;
	private TextView centertitle;
	private GridView classify_gridview;
	private Context context;
	private PullToRefreshGridView pullToRefreshGridView;
	private CircleCategoryInfo categoryInfo;
	/**
	 * The adapter is built on this same list object, and the field is never reassigned, so new
	 * rows arrive by clearing and refilling it on the main thread and then notifying the adapter.
	 */
	private List<CircleInfo> circleCategory;
	private CircleClassifyAdapter adapter;
	/**
	 * Message code that MyHandler answers by redrawing the grid and ending the pull-down
	 * indicator.
	 */
	private final int RE_ADAPTER = 1;
	private MyHandler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.circle_classify_activity);
		context = this;
		// Created on the main thread, so the handler is bound to the main looper and handleMessage
		// runs where views may be touched.
		handler = new MyHandler();
		circleCategory = new ArrayList<CircleInfo>();
		leftpic = (ImageView) findViewById(R.id.leftpic);
		centertitle = (TextView) findViewById(R.id.centertitle);
		centertitle.setText("分类");
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView);
		// Only pull-down is enabled, because getData fetches the categories in one request with no
		// page number.
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setPullRefreshEnabled(true);
		classify_gridview = pullToRefreshGridView.getRefreshableView();
		classify_gridview.setNumColumns(2);// 设置每行列数  
		classify_gridview.setHorizontalSpacing(10);// 设置水平间距  
		classify_gridview.setVerticalSpacing(10);// 设置垂直间距  
		classify_gridview.setVerticalScrollBarEnabled(false);
		adapter = new CircleClassifyAdapter(context, circleCategory);
		classify_gridview.setAdapter(adapter);

		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						getData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

					}
				});
		// Starts a pull-down refresh as soon as the screen is built; the listener above turns a
		// pull-down into getData.
		pullToRefreshGridView.doPullRefreshing(true, 0);
		leftpic.setOnClickListener(this);
		classify_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The row at the tapped position is passed under the key "detail", the key
				// CircleListActivity reads its CircleInfo from.
				bundle.putSerializable("detail", (Serializable) circleCategory.get(position));
				Utils.goOtherPage(context, CircleListActivity.class, bundle);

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

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					JSONArray obj = DataPost.getCircleCategory(context);
					// The payload is the first element of the returned array.
					JSONObject json = obj.getJSONObject(0);
					if (json != null) {
						categoryInfo = new Gson().fromJson(json.toString(),
								CircleCategoryInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<CircleInfo> got = categoryInfo.getCircleCategory();
						runOnUiThread(new Runnable() {
							public void run() {
								circleCategory.clear();
								circleCategory.addAll(got);
							}
						});
						// Both this message and the runnable above go to the main thread's queue
						// in the order posted, so the adapter is notified only after the list
						// holds the new rows.
						handler.sendEmptyMessage(RE_ADAPTER);
					}
				} catch (JSONException e) {
					// The pull-down indicator is ended on the main thread.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pullToRefreshGridView.onPullDownRefreshComplete();
						}
					});
				}
			}
		}).start();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RE_ADAPTER:
				adapter.notifyDataSetChanged();
				pullToRefreshGridView.onPullDownRefreshComplete();
				break;
			default:
				break;
			}
		}
	}

}
