/*
 * Shows each tag as a single text row with its name wrapped in '#' marks, using the
 * at_list_adapter_item layout and a holder for recycled rows.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.model.TagInfo;

import java.util.List;

/**  
 *话题适配器 
 *    
 */

public class JinListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so changes made to it show up after
	 * notifyDataSetChanged.
	 */
	private List<TagInfo> taginfo;
	private Context context;

	public JinListAdapter(Context context, List<TagInfo> taginfo) {
		this.taginfo = taginfo;
		this.context = context;
	}

	@Override
	public int getCount() {
		return taginfo.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A holder is created only when a new row is inflated; recycled rows read it back from the
		// view tag.
		HoldeView holdeView = null;
		if (view == null) {
			holdeView = new HoldeView();
			view = LinearLayout.inflate(context, R.layout.at_list_adapter_item, null);
			holdeView.at_list_text = (TextView) view.findViewById(R.id.at_list_text);
			view.setTag(holdeView);
		} else {
			holdeView = (HoldeView) view.getTag();
		}

		// The text is rebuilt on every bind. For example, a tag named "music" shows as "#music#".
		holdeView.at_list_text.setText("#" + taginfo.get(position).getTagName() + "#");
		return view;
	}

	class HoldeView {
		TextView at_list_text;
	}

}
