/*
 * Fragment that lists the topic tags in HomeSearchActivity.tagInfos under a "精彩推荐" heading, and a
 * tap on a row opens HomeSearchList for that tag. The view, list and adapter are built once and
 * reused on later onCreateView calls. The adapter and the heading TextView are kept in static
 * fields so other classes can reach the live instances.
 */
package com.veldetor.yyl.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.JinListAdapter;
import com.veldetor.yyl.util.Utils;

/**
 * Topic (tag) results page. It lists HomeSearchActivity.tagInfos; a row opens the tag's feed.
 */
public class HomeSearchTopic extends Fragment {
	private View view;
	private ListView listView;
	public static JinListAdapter adapter;
	public static TextView text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built only on the first call, so the adapter and the click listener are set once and
		// every later call returns the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.home_search_list, container, false);
			listView = (ListView) view.findViewById(R.id.search_list);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			text = (TextView) view.findViewById(R.id.text);
			text.setText("精彩推荐");
			// Static, so HomeSearchActivity's handler refreshes it when its list is refilled.
			adapter = new JinListAdapter(getActivity(), HomeSearchActivity.tagInfos);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View parent,
						int position, long arg3) {
					// HomeSearchList reads the tag as "#name#", as the topic texts link it.
					Utils.goOtherPage(getActivity(), HomeSearchList.class,
							"#" + HomeSearchActivity.tagInfos.get(position).getTagName() + "#");
				}
			});
		}
		// The cached view may still be attached to the container it was last returned to, and
		// detaching it lets the fragment manager add it again without an IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
}
