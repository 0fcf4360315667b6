package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.RecomendPic;
import com.veldetor.yyl.model.RecommendListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleRecommendAdapter extends BaseAdapter {
	private Context context;
	private List<CircleInfo> list;

	/**
	 * Keys are list positions. A non-null value is shown as a header above that row.
	 */
	private Map<Integer, String> map;
	int first = 0;
	int second = 0;

	/**
	 * The argument order is list, map, context, unlike the other adapters.
	 */
	public CircleRecommendAdapter(List<CircleInfo> list,
			Map<Integer, String> map, Context context) {
		this.context = context;
		this.list = list;
		this.map = map;
	}

	private List<RecomendPic> listenSliPics = new ArrayList<>();
	private List<RecommendListInfo> infos;

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_circlerecommend_slideview, null);
			holder.hot_name = (TextView) convertView
					.findViewById(R.id.hot_name);
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.item_channel = (TextView) convertView
					.findViewById(R.id.item_channel);
			holder.item_ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_ratingBar);
			holder.item_updata_text = (TextView) convertView
					.findViewById(R.id.item_updata_text);
			holder.item_hot_img = (ImageView) convertView
					.findViewById(R.id.item_hot_img);
			holder.item_score = (TextView) convertView
					.findViewById(R.id.item_score);

			holder.join_number = (TextView) convertView
					.findViewById(R.id.join_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header is hidden with GONE when there is no entry, so a recycled view never keeps an
		// earlier row's header.
		if (map.get(arg0) != null) {
			holder.hot_name.setText(map.get(arg0));
			holder.hot_name.setVisibility(View.VISIBLE);
		} else {
			holder.hot_name.setVisibility(View.GONE);
		}
		// The logo URL is stored as the tag, and a view already showing it is not reloaded.
		// getLogPic must not be null.
		if(!list.get(arg0).getLogPic().equals(holder.item_img.getTag())){
			MyApplication.bitmapUtils.display(holder.item_img,
					list.get(arg0).getLogPic());
			holder.item_img.setTag(list.get(arg0).getLogPic());
		}

		holder.item_name.setText(list.get(arg0).getName());
		// Shown as "sourceName：source", with a full-width colon.
		holder.item_channel.setText(list.get(arg0).getSourceName() + "："
				+ list.get(arg0).getSource());
		holder.item_ratingBar.setRating(list.get(arg0).getScore());
		holder.item_score.setText(list.get(arg0).getScore() + "分");
		// A null or empty showPic shows today's new-topic count and hides the hot image. Otherwise
		// the image is shown and the count is hidden. item_updata_text is hidden in both cases.
		if (list.get(arg0).getShowPic() == null
				|| list.get(arg0).getShowPic().length() <= 0) {
			holder.item_updata_text.setVisibility(View.GONE);
			holder.item_hot_img.setVisibility(View.GONE);
			holder.join_number.setText("今日新增"+ list.get(arg0).getTodayTopicNum()+"条帖子");
			holder.join_number.setVisibility(View.VISIBLE);
		} else {
			holder.item_updata_text.setVisibility(View.GONE);
			holder.item_hot_img.setVisibility(View.VISIBLE);
			// The same tag check applies to the hot image, so the picture URL is reloaded only
			// when it changes.
			if(!list.get(arg0).getShowPic().equals(holder.item_hot_img.getTag())){
				MyApplication.bitmapUtils.display(holder.item_hot_img,
						list.get(arg0).getShowPic());
				holder.item_hot_img.setTag(list.get(arg0).getShowPic());
			}
			holder.join_number.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView hot_name;
		ImageView item_img;
		TextView item_name;
		TextView item_channel;
		RatingBar item_ratingBar;
		TextView item_updata_text;
		ImageView item_hot_img;
		TextView join_number;
		TextView item_score;
	}
}
