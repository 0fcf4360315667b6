package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.CircleInfo;

import java.util.List;

/**
 * 圈子的具体列表的适配器
 */
public class CircleListAdapter extends BaseAdapter {
	private List<CircleInfo> circleInfos;

	private Context context;

	/**
	 * The list is kept by reference, and getCount follows its current size.
	 */
	public CircleListAdapter(Context context, List<CircleInfo> circleInfos) {
		this.context = context;
		this.circleInfos = circleInfos;
	}

	@Override
	public int getCount() {
		return circleInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		HoldView holdView;
		if (view == null) {
			holdView = new HoldView();
			view = LinearLayout.inflate(context, R.layout.circle_list_item, null);
			holdView.item_img = (ImageView) view.findViewById(R.id.item_img);
			holdView.item_name = (TextView) view.findViewById(R.id.item_name);

			holdView.circle_ratingBar = (RatingBar) view.findViewById(R.id.circle_ratingBar);
			holdView.circle_ratingBar_score = (TextView) view.findViewById(R.id.circle_ratingBar_score);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}
		// The tag records the logo URL, so a recycled view that already shows it skips the reload.
		// getLogPic must not be null, and the tag is set before display starts.
		if(!circleInfos.get(arg0).getLogPic().equals(holdView.item_img.getTag())){
			holdView.item_img.setTag(circleInfos.get(arg0).getLogPic());
			MyApplication.bitmapUtils.display(holdView.item_img, circleInfos.get(arg0).getLogPic());
		}
		
		holdView.item_name.setText(circleInfos.get(arg0).getName());
		// The same score drives both the star bar and the plain-number text beside it.
		holdView.circle_ratingBar.setRating(circleInfos.get(arg0).getScore());
		holdView.circle_ratingBar_score.setText(circleInfos.get(arg0).getScore()+"");
		return view;
	}

	class HoldView {
		ImageView item_img;
		TextView item_name;
		//RatingBar评分系统
		RatingBar circle_ratingBar;
		TextView circle_ratingBar_score;
	}

}
