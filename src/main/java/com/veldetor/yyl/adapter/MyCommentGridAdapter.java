/*
 * Fills a GridView with one image cell per InvitationPicList entry and loads each entry's URL into
 * the cell's ImageView through the shared bitmap loader; MyCommentAdapter builds one for every
 * reply whose picture list is not null.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.InvitationPicList;

import java.util.List;

public class MyCommentGridAdapter extends BaseAdapter {

    private Context context;
    
    /**
     * List supplied by the caller; its size is the cell count, so it must not be null.
     */
    private List<InvitationPicList> pic;
    
    public MyCommentGridAdapter(Context context,List<InvitationPicList> pic) {
        this.context = context;
        this.pic = pic;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return pic.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the tag of a recycled cell, so only new cells call findViewById.
        HoldView holdView=null;
        if(convertView==null){
            convertView=LinearLayout.inflate(context, R.layout.my_comment_grid_item, null);
            holdView=new HoldView();
            holdView.img=(ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holdView);
        }else{
            holdView=(HoldView) convertView.getTag();
        }
        // Skips display when the cell's tag already holds this URL, which avoids reloading into a
        // recycled cell; getUrl must not be null.
        if(!pic.get(position).getUrl().equals(holdView.img.getTag())){
            MyApplication.bitmapUtils.display(holdView.img, pic.get(position).getUrl());
            holdView.img.setTag(pic.get(position).getUrl());
        }
        return convertView;
    }

    class HoldView{
        ImageView img;
    }
    
}
