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
import com.veldetor.yyl.adapter.PostSearchAdapter;
import com.veldetor.yyl.util.Utils;

/**
 * Circle results page. It lists HomeSearchActivity.circleInfos; a row opens the circle.
 */
public class HomeSearchCircle extends Fragment {
	private View view;
	private ListView listView;
	public static PostSearchAdapter searchAdapter;
	public static TextView text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.home_search_list, container, false);
			listView = (ListView) view.findViewById(R.id.search_list);
			listView.setDividerHeight(0);
			listView.setVerticalScrollBarEnabled(false);
			text = (TextView) view.findViewById(R.id.text);
			text.setText("精彩推荐");
			// Static, so HomeSearchActivity's handler refreshes it when its list is refilled.
			searchAdapter = new PostSearchAdapter(getActivity(), HomeSearchActivity.circleInfos);
			listView.setAdapter(searchAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View parent,
						int position, long arg3) {
					Utils.goOtherPage(getActivity(), CircleTeamActivity.class,
							HomeSearchActivity.circleInfos.get(position).getId());
				}
			});
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
}
