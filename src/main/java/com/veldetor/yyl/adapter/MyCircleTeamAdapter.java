/*
 * Shows at most the first five members of an AtUserInfo list as circular avatars, and each avatar
 * opens that user's page in OtherUserActivity when tapped. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.ui.OtherUserActivity;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.util.List;

public class MyCircleTeamAdapter extends BaseAdapter {

    private List<AtUserInfo> roomInfo ;
    private Context context;

    public MyCircleTeamAdapter(Context context,
            List<AtUserInfo> roomInfo){
        this.roomInfo= roomInfo;
        this.context=context;
    }

    @Override
    public int getCount() {
        // Caps the count at five. Example: 8 members give 5 rows, and 3 members give 3.
        return roomInfo.size()< 5 ? roomInfo.size():5;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder=null;

        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_circle_team, null);
            viewHolder.user_img=(CircularImage)convertView.findViewById(R.id.user_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        // The image tag remembers the avatar URL this recycled view already shows, so the image is
        // loaded again only when the URL differs, which avoids reloading and flicker when
        // scrolling.
        if (!roomInfo.get(position).getAvatar().equals(viewHolder.user_img.getTag())) {
            MyApplication.bitmapUtils.display(viewHolder.user_img,
                    roomInfo.get(position).getAvatar());
            viewHolder.user_img.setTag(roomInfo.get(position).getAvatar());
        }


        // The listener is replaced on every bind so that the click uses the current row's position
        // and not the one the view was first created for.
        viewHolder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goOtherPage(context,
                        OtherUserActivity.class,roomInfo.get(position).getUid());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        CircularImage user_img;

    }
}
