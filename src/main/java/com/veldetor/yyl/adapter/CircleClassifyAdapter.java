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

public class CircleClassifyAdapter extends BaseAdapter {

	private Context context;
	private List<CircleInfo> circleCategory;

	/**
	 * The list is kept by reference, so getCount follows its current size.
	 */
	public CircleClassifyAdapter(Context context, List<CircleInfo> date) {
		this.context = context;
		this.circleCategory = date;
	}

	@Override
	public int getCount() {
		return circleCategory.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Callers get nothing from getItem or getItemId and must read the list by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		Holdview holdview;
		if (view == null) {

			view = LinearLayout.inflate(context, R.layout.classify_item, null);
			holdview = new Holdview();
			holdview.classify_img = (ImageView) view.findViewById(R.id.classify_img);
			holdview.classify_name = (TextView) view.findViewById(R.id.classify_name);
			view.setTag(holdview);
		} else {
			holdview = (Holdview) view.getTag();
		}
		// The tag holds the logo URL last shown. A recycled view already showing this logo is not
		// reloaded. getLogPic must not be null.
		if(!circleCategory.get(arg0).getLogPic().equals(holdview.classify_img.getTag())){
			MyApplication.bitmapUtils.display(holdview.classify_img, circleCategory.get(arg0).getLogPic());
			holdview.classify_img.setTag(circleCategory.get(arg0).getLogPic());
		}
		holdview.classify_name.setText(circleCategory.get(arg0).getName());

		return view;
	}

	class Holdview {
		ImageView classify_img;
		TextView classify_name;
	}

}
