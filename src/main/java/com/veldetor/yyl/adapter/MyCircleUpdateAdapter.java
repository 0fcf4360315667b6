/*
 * Lists circles from a CircleInfo list, and each row shows a logo, name, source line, rating bar,
 * score text and count of new posts today. Views are found once per inflation and kept in a holder
 * on the view tag, so recycled rows are only rebound.
 */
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

import java.util.List;

public class MyCircleUpdateAdapter extends BaseAdapter {

    private List<CircleInfo> circleInfos;
    private Context context;

    public MyCircleUpdateAdapter(Context context,
            List<CircleInfo> circleInfos){
        this.context=context;
        this.circleInfos= circleInfos;
    }

    @Override
    public int getCount() {
        // One row per CircleInfo in the list passed in; the list is not copied, so changes show
        // after notifyDataSetChanged.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_circleupdate_team, null);
            viewHolder.item_img=(ImageView)convertView.findViewById(R.id.item_img);
            viewHolder.item_name=(TextView)convertView.findViewById(R.id.item_name);
            viewHolder.item_channel=(TextView)convertView.findViewById(R.id.item_channel);
            viewHolder.item_ratingBar=(RatingBar)convertView.findViewById(R.id.item_ratingBar);
            viewHolder.item_score=(TextView)convertView.findViewById(R.id.item_score);
            viewHolder.item_updata_text=(TextView)convertView.findViewById(R.id.item_updata_text);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // The logo's tag holds the URL already displayed in this recycled view, so the image is
        // loaded only when that URL changes.
        if (!circleInfos.get(position).getLogPic().equals(viewHolder.item_img.getTag())) {
            MyApplication.bitmapUtils.display(viewHolder.item_img,
                    circleInfos.get(position).getLogPic());
            viewHolder.item_img
                    .setTag(circleInfos.get(position).getLogPic());
        }

        viewHolder.item_name.setText(circleInfos.get(position).getName());
        // Shows the source name and source value joined by a full-width colon.
        viewHolder.item_channel.setText(circleInfos.get(position).getSourceName()+"："+circleInfos.get(position).getSource());
        // The same getScore value drives both the star rating and the score text, which appends
        // the "分" unit.
        viewHolder.item_ratingBar.setRating(circleInfos.get(position).getScore());
        viewHolder.item_score.setText(""+circleInfos.get(position).getScore()+"分");
        // The text shows today's new post count inside a fixed sentence meaning "N new posts
        // today".
        viewHolder.item_updata_text.setText("今日新增"+circleInfos.get(position).getTodayTopicNum()+"条帖子");
        return convertView;
    }

    /**
     * Caches the six row views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        ImageView item_img;
        TextView item_name;
        TextView item_channel;
        RatingBar item_ratingBar;
        TextView item_score;
        TextView item_updata_text;
    }
}
