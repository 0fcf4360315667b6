/*
 * Searches the circles in one category, which comes from the TopicSettingInfo passed as "detail".
 * An empty search box asks for "recommend" results and any text asks for "all", first page only,
 * ten items. Each edit starts a new background request, and a sequence number makes sure only the
 * newest reply fills the list. Tapping a result opens PostMessageActivity with that circle and
 * closes the search.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PostSearchAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.CircleListInfo;
import com.veldetor.yyl.model.TopicSettingInfo;
import com.veldetor.yyl.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子搜索
 */
public class PostSearchActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ListView listView;
	private EditText top_search_edittext;
	private TextView search_title;
	private ImageButton top_back_btn;
	private TopicSettingInfo settingInfo;
	private String categoryId;
	private List<CircleInfo> circleInfos;
	private PostSearchAdapter searchAdapter;
	private MyHandler handler;
	/**
	 * Counts requests; it is only read and written on the main thread, both when a request starts
	 * and when a reply is applied.
	 */
	private int requestSeq = 0;
	public final int REFISH_ADAPTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_search_activity);
		handler = new MyHandler();
		settingInfo = (TopicSettingInfo) getIntent().getSerializableExtra(
				"detail");
		// The "detail" extra must hold a TopicSettingInfo; its setting value is the category id
		// sent with every search.
		categoryId = settingInfo.getSettingVal();
		circleInfos = new ArrayList<CircleInfo>();
		context = this;
		intnView();
		// The initial empty key loads the recommended list before the user types.
		getCircleList("");
	}

	private void intnView() {
		top_back_btn = (ImageButton) findViewById(R.id.top_back_btn);
		top_search_edittext = (EditText) findViewById(R.id.top_search_edittext);
		search_title = (TextView) findViewById(R.id.search_title);
		top_search_edittext.setHint(settingInfo.getSearchDesc());
		top_search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("qqqqq", "    afterTextChanged   " + s.toString());
				// Every edit starts a new request. Only the newest request's response clears
				// circleInfos and refills it; older responses are dropped.
				getCircleList(s.toString());
				if (s.toString().length() > 0) {
					search_title.setText("搜索结果");
				} else {
					search_title.setText("热门推荐");
				}
			}
		});
		listView = (ListView) findViewById(R.id.search_list);
		listView.setDividerHeight(0);
		searchAdapter = new PostSearchAdapter(context, circleInfos);
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// There is no header view, so the clicked position indexes circleInfos directly.
				bundle.putSerializable("detail", (Serializable) circleInfos.get(position));
				Utils.goOtherPage(context, PostMessageActivity.class, bundle);
				// The search page closes after a choice, so going back skips it.
				finish();
			}
		});
		top_back_btn.setOnClickListener(this);
	}

	private void getCircleList(final String key) {
		// Remembers this request's number; a later edit raises requestSeq, so this reply will not
		// match.
		final int seq = ++requestSeq;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray;
					// Empty text uses "recommend" and any text uses "all"; both ask for page 1
					// with 10 items.
					if (key.length() == 0) {
						jsonArray = DataPost.getCircleList(context, key,
								categoryId, "", "recommend", 1, 10);
					} else {
						jsonArray = DataPost.getCircleList(context, key,
								categoryId, "", "all", 1, 10);
					}
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						CircleListInfo circleListInfo = new Gson().fromJson(
								jsonObject.toString(), CircleListInfo.class);
						// The list behind the adapter changes on the main thread only.
						final List<CircleInfo> page = circleListInfo.getCircleList();
						runOnUiThread(new Runnable() {
							public void run() {
								// A slower reply to an older key arrives too late and is ignored.
								// For example, typing "ab" quickly sends seq 2 then 3, and only
								// seq 3 is applied.
								if (seq != requestSeq) {
									return;
								}
								circleInfos.clear();
								circleInfos.addAll(page);
							}
						});
						// Sent after runOnUiThread has queued the update on the main thread, so
						// the adapter refresh comes after the list change; it is also sent when a
						// stale reply was dropped.
						handler.sendEmptyMessage(REFISH_ADAPTER);
					}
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
		case R.id.top_back_btn:
			finish();
			break;
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case REFISH_ADAPTER:
				searchAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(message);
		}
	}
}
