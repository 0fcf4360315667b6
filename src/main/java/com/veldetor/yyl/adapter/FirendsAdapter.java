/*
 * Binds a list of user entries to rows that show an avatar, a level picture, a name, the last
 * topic text and a follow button. Tapping the avatar opens OtherUserActivity with that entry's
 * uid. Tapping the follow button does not act directly: unless JoinType is true, it sends message
 * 10 with the row position to the caller's Handler, which does the work. On every bind the button
 * background is picked from the entry's followed value.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.ui.OtherUserActivity;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;

import java.util.List;

public class FirendsAdapter extends BaseAdapter {

	private List<AtUserInfo> firendsInfos;
	private Context context;
	/**
	 * When true, follow-button taps are ignored; when false, each tap sends a message to the
	 * handler.
	 */
	private Boolean JoinType;
	/**
	 * Receives follow-button taps as messages with what set to 10 and arg1 set to the tapped row's
	 * list position.
	 */
	private Handler handler;

	public FirendsAdapter(Context context, List<AtUserInfo> firendsInfos, Boolean JoinType, Handler handler) {
		this.context = context;
		this.firendsInfos = firendsInfos;
		this.JoinType = JoinType;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return firendsInfos.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		HoldView holdView = null;

		// Inflates and fills the holder only for a new row; recycled rows take their holder from
		// the view tag.
		if (view == null) {
			view = LinearLayout.inflate(context, R.layout.firends_adapter_item, null);
			holdView = new HoldView();
			holdView.user_avatar = (CircularImage) view.findViewById(R.id.user_avatar);
			holdView.user_levelpic = (ImageView) view.findViewById(R.id.user_levelpic);
			holdView.join_btn = (TextView) view.findViewById(R.id.join_btn);
			holdView.user_name = (TextView) view.findViewById(R.id.user_name);
			holdView.user_lasttext = (TextView) view.findViewById(R.id.user_lasttext);
			view.setTag(holdView);
		} else {
			holdView = (HoldView) view.getTag();
		}

		// The avatar view's tag keeps the URL it already shows, so a recycled row bound again to
		// the same user does not reload the image.
		if (!firendsInfos.get(position).getAvatar().equals(holdView.user_avatar.getTag())) {
			MyApplication.bitmapUtils.display(holdView.user_avatar, firendsInfos.get(position).getAvatar());
			holdView.user_avatar.setTag(firendsInfos.get(position).getAvatar());
		}

		// The level picture uses the same tag check as the avatar, so a repeated URL is not loaded
		// again.
		if (!firendsInfos.get(position).getLevelPic().equals(holdView.user_levelpic.getTag())) {
			MyApplication.bitmapUtils.display(holdView.user_levelpic, firendsInfos.get(position).getLevelPic());
			holdView.user_levelpic.setTag(firendsInfos.get(position).getLevelPic());
		}

		holdView.user_name.setText(firendsInfos.get(position).getUsername());
		holdView.user_lasttext.setText(firendsInfos.get(position).getLastTopicText());
		// Click listeners are set on every bind, so a recycled row always refers to the user at
		// its current position and not to the one it showed before.
		holdView.user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.goOtherPage(context, OtherUserActivity.class, firendsInfos.get(position).getUid());
			}
		});

		holdView.join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!JoinType) {
					// Only the position is sent. The handler must look up the entry in its own
					// copy of the list, which must match this adapter's order.
					Message msg = new Message();
					msg.arg1 = position;
					msg.what = 10;
					handler.sendMessage(msg);
				}
			}
		});

		// Picks the button background: followed 1 gives guanzu_2, 3 gives guanzu_3, and any other
		// value, such as 0 or 2, gives guanzu_1. Every path sets a background, so a recycled row
		// never keeps the previous user's button state.
		if (firendsInfos.get(position).getFollowed() == 1 || firendsInfos.get(position).getFollowed() == 3) {
			if (firendsInfos.get(position).getFollowed() == 1)
				holdView.join_btn.setBackgroundResource(R.drawable.guanzu_2);
			else
				holdView.join_btn.setBackgroundResource(R.drawable.guanzu_3);
		} else {
			holdView.join_btn.setBackgroundResource(R.drawable.guanzu_1);
		}

		return view;
	}

	class HoldView {
		CircularImage user_avatar;
		ImageView user_levelpic;
		TextView join_btn;
		TextView user_name;
		TextView user_lasttext;
	}

}
