/*
 * Lists circles as rows of logo, name and description. getView reuses the row view and its
 * HoldView stored in the tag, and draws from the same list object the constructor received.
 * Changes the caller makes to that list appear once the adapter is notified.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.CircleInfo;

import java.util.List;

/**
 * 圈子搜索结果的适配器（发帖选圈子、首页搜索）：圈子图标、名称与简介。
 */
public class PostSearchAdapter extends BaseAdapter {
	private List<CircleInfo> circleInfos;
	private Context context;

	/**
	 * The list is kept by reference, and getCount follows its current size.
	 */
	public PostSearchAdapter(Context context, List<CircleInfo> circleInfos) {
		this.context = context;
		this.circleInfos = circleInfos;
	}

	@Override
	public int getCount() {
		return circleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return circleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HoldView holdView;
		if (view == null) {
			holdView = new HoldView();
			view = LinearLayout.inflate(context, R.layout.post_search_adapter_item, null);
			holdView.item_img = (ImageView) view.findViewById(R.id.item_img);
			holdView.item_name = (TextView) view.findViewById(R.id.item_name);
			holdView.circle_desc = (TextView) view.findViewById(R.id.circle_desc);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}
		CircleInfo info = circleInfos.get(position);
		// The logo is loaded again only when a recycled row showed another one.
		if (info.getLogPic() != null && !info.getLogPic().equals(holdView.item_img.getTag())) {
			holdView.item_img.setTag(info.getLogPic());
			MyApplication.bitmapUtils.display(holdView.item_img, info.getLogPic());
		}
		holdView.item_name.setText(info.getName());
		holdView.circle_desc.setText(info.getDescription());
		return view;
	}

	class HoldView {
		ImageView item_img;
		TextView item_name;
		TextView circle_desc;
	}
}
