/*
 * Shows the friends page: the view is built once and displays HomeSearchActivity.firendsInfos
 * through a static FirendsAdapter that the activity's handler refreshes. The adapter also receives
 * this fragment's MyHandler, and a RE_LIST_JOIN message carrying a row index in arg1 leads to
 * memberFollow. memberFollow needs a stored user, sends the follow request on a worker thread,
 * writes the returned followed value into that row and posts a refresh.
 */
package com.veldetor.yyl.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.FirendsAdapter;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchFirends extends Fragment{
	private View view;
	private ListView listView;
	/**
	 * Static so HomeSearchActivity's handler can reach them; they refer to the most recently built
	 * view.
	 */
	public static FirendsAdapter adapter;
	public static TextView text;
	private final int REFISH_FIRENDS = 1;
	private final int RE_LIST_JOIN = 10;
	private MyHandler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused when the pager asks for it again.
		if (view == null) {
			handler = new MyHandler();
			view = inflater.inflate(R.layout.home_search_list, container, false);
			listView = (ListView) view.findViewById(R.id.search_list);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			text = (TextView) view.findViewById(R.id.text);
			text.setText("推荐疯友");
			adapter = new FirendsAdapter(getActivity(),HomeSearchActivity.firendsInfos,false,handler);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View parent,
						int position, long arg3) {

				}
			});
		}
		// A reused view may still sit in an earlier container, and adding a view that has a parent
		// throws, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFISH_FIRENDS:
				adapter.notifyDataSetChanged();
				break;
			case RE_LIST_JOIN:
				// arg1 holds the row's position in firendsInfos.
				final int number = msg.arg1;
				memberFollow(number);
			default:
				break;
			}
		}
	}
	/**
	 * With no stored user this opens Login; otherwise a followed value of 1 or 3 sends 2 and any
	 * other value sends 1, and returnCode "100" stores the response's followed value and posts
	 * REFISH_FIRENDS so the adapter redraws on the main thread.
	 */
	private void memberFollow(final int munber){
		try {
			UserInfo info = UserDB_dao.getUsedUser(User.class,MyApplication.userDb);
			if (info != null) {
				new Thread(new Runnable() {	
					@Override
					public void run() {
						try {
							JSONArray jsonArray;
							if (HomeSearchActivity.firendsInfos.get(munber).getFollowed()==1 || HomeSearchActivity.firendsInfos.get(munber).getFollowed()==3) {
								jsonArray = DataPost.memberFollow(getActivity(),HomeSearchActivity.firendsInfos.get(munber).getUid(),2);
							}else{
								jsonArray = DataPost.memberFollow(getActivity(),HomeSearchActivity.firendsInfos.get(munber).getUid(),1);
							}
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							if (jsonObject!=null && jsonObject.getString("returnCode").equals("100")) {
								HomeSearchActivity.firendsInfos.get(munber).setFollowed(jsonObject.getInt("followed"));
								handler.sendEmptyMessage(REFISH_FIRENDS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Utils.goOtherPage(getActivity(),Login.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
