/*
 * Shows group messages from the static list MutilChatBottom.groupChatLists. It reads that list on
 * every call instead of keeping a copy, so changes to the list show once the adapter is notified.
 * Each row picks the right or left layout by direction and stores its holder under the layout id,
 * so the two kinds of view are never mixed. The sender shown is the part of the JID before "@",
 * and the text gets emoji spans.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.model.GroupChatModel;
import com.veldetor.yyl.ui.MutilChatBottom;
import com.veldetor.yyl.util.StringUtils;

/**
 * 群消息记录适配器：MutilChatBottom 在数据库查询完成前显示的 MutilChatBottom.groupChatLists（direction
 * 1 为自己发送，在右）。
 */
public class ShowGroupMsgAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	public ShowGroupMsgAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// Runs before any getView, which relies on SmileyParser.getInstance().
		SmileyParser.init(mContext);
	}

	@Override
	public int getCount() {
		return MutilChatBottom.groupChatLists.size();
	}

	@Override
	public Object getItem(int position) {
		return MutilChatBottom.groupChatLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupChatModel model = MutilChatBottom.groupChatLists.get(position);
		int layout = model.getDirection() == 1 ? R.layout.mutilchat_item_right : R.layout.mutilchat_item_left;
		ViewHolder holder;
		// A recycled view of the other direction has no holder under this key, so a new one is
		// inflated.
		if (convertView == null || convertView.getTag(layout) == null) {
			convertView = mInflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.datetime);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.textView2);
			convertView.setTag(layout, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(layout);
		}
		// Every row hides the time header in this list.
		holder.time.setVisibility(View.GONE);
		// Example: a sender JID "u123@host/res" is shown as "u123".
		holder.name.setText(model.getSendJID().split("@")[0]);
		holder.content.setText(SmileyParser.getInstance().addSmileySpans(
				StringUtils.changeBackText(model.getMsgcontent())));
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView name;
		TextView content;
	}
}
