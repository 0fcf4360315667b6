/*
 * Shows chat room notices as rows, filling in the topic card only for notices whose mt is "sp";
 * clicking such a card opens WebActivity with the notice id. getView inflates a new row and holder
 * on every call instead of reusing convertView.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.xmpp.provider.ChatRoomNotice;

import java.util.List;

/**
 * 群聊公告适配器类
 */
public class MutilChatNoticeAdapter extends BaseAdapter {

	private List<ChatRoomNotice> listInfo;
	private Context context;
	private LayoutInflater mInflater;
	
	public MutilChatNoticeAdapter(Context mContext,List<ChatRoomNotice> listInfo) {
		this.mInflater = LayoutInflater.from(mContext);
		this.listInfo= listInfo;
		this.context=mContext;
	}
	
	@Override
	public int getCount() {
		// The row count tracks the list passed in, so changes to that list show after
		// notifyDataSetChanged.
		return listInfo.size();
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
		// Because each call inflates a new view, no holder is shared between rows and no
		// visibility has to be reset.
		View view= mInflater.inflate(R.layout.mutilchat_notice_item, null);
		ViewHolder holder = buildHolder(view);
		final ChatRoomNotice object=listInfo.get(position);
		final String mt=object.getMt();
		final String senderIcon=object.getSenderIcon();
		// Notices of any other mt return the layout in its default state, with no avatar loaded
		// and no click listener.
		if(mt.equals("sp")){
			holder.topic.setVisibility(View.VISIBLE);
			holder.topic_name.setText(StringUtils.changeBackText(object.getTitle()));
			holder.topic_desc.setText(StringUtils.changeBackText(object.getIntro()));
			MyApplication.bitmapUtils.display(holder.avatar, senderIcon);
			MyApplication.bitmapUtils.display(holder.topic_pic, object.getPic());
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, WebActivity.class);
					// The id is stored as a string and parsed here, so a non-numeric id throws
					// NumberFormatException when the card is clicked.
					intent.putExtra("detail",Integer.parseInt(object.getId()));
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
	
	/**
	 * Finds the row's views once; the notice layout must contain all of these IDs.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.topic = (RelativeLayout) convertView.findViewById(R.id.topic);
		holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
		holder.topic_pic = (ImageView) convertView.findViewById(R.id.topic_pic);
		holder.topic_desc = (TextView) convertView.findViewById(R.id.topic_desc);
		return holder;
	}
	
	private class ViewHolder {
		ImageView avatar;
		RelativeLayout topic;
		TextView topic_name;
		ImageView topic_pic;
		TextView topic_desc;
		RelativeLayout relativeLayout;
	}
}
