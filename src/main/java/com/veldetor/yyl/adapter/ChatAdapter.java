/*
 * Turns each row of the private-chat cursor into a chat bubble. getView reads the current row and
 * the row before it, then picks the right or left layout by from_me and reuses or builds a
 * ViewHolder for it. It shows a time header after a gap, shows exactly one of four bodies (topic
 * card, picture, voice or text), and sets the click action that matches that body. Pictures and
 * voice are fetched from XmppConstants.FILE_SERVER_DOWN with content appended. The shared Player
 * plays voice and runs the row's animation.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.ui.ImageActivity;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.util.Player;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.xmpp.XmppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊适配器：ChatProvider 中与一个人的消息，from_me 1 在右、0 在左。contentType text（含表情）、pic、
 * voice（路径在文件服务器上），以及 mt "sp" 的 topic（content 为 {pic, id, title, intro}）。
 */
public class ChatAdapter extends SimpleCursorAdapter {

	/** 语音播放器，ChatActivity 离开时停止它。 */
	public Player player;
	private Context mContext;
	private LayoutInflater mInflater;
	/** Screen width in pixels; voice bubbles are scaled against a 1080-pixel design width. */
	private int width;

	@SuppressWarnings("deprecation")
	public ChatAdapter(Context context, Cursor c, String[] from, ListView listView) {
		// getView inflates its own rows, so no layout or target ids are given. This constructor
		// requeries the cursor when the provider reports a change, so new messages appear.
		super(context, 0, c, from, null);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		SmileyParser.init(mContext);
		player = Player.getInstance(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cursor is moved by hand because each row also needs the previous row's date.
		Cursor cursor = getCursor();
		// For the first row date_last stays 0, so date minus 0 is the full millisecond time and
		// that row always gets a header.
		long date_last = 0;
		if (position > 0) {
			cursor.moveToPosition(position - 1);
			date_last = cursor.getLong(cursor.getColumnIndex("date"));
		}
		// Must move back to this row after reading the previous one; every read below depends on
		// it.
		cursor.moveToPosition(position);
		long date = cursor.getLong(cursor.getColumnIndex("date"));
		int from_me = cursor.getInt(cursor.getColumnIndex("from_me"));
		String mt = cursor.getString(cursor.getColumnIndex("mt"));
		String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
		final String content = cursor.getString(cursor.getColumnIndex("content"));
		String senderIcon = cursor.getString(cursor.getColumnIndex("senderIcon"));
		String voiceLength = cursor.getString(cursor.getColumnIndex("voiceLength"));

		// The two row layouts keep their holders under different keys.
		int layout = from_me == 1 ? R.layout.chat_item_right : R.layout.chat_item_left;
		ViewHolder holder;
		// A recycled view of the other side has no holder under this key, so a new one is inflated
		// instead of reusing the wrong layout.
		if (convertView == null || convertView.getTag(layout) == null) {
			convertView = mInflater.inflate(layout, null);
			holder = buildHolder(convertView);
			convertView.setTag(layout, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(layout);
		}

		// A time header when more than 90 s passed since the previous message.
		if (date - date_last > 90 * 1000) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(TimeUtil.getChatTime(date));
		} else {
			holder.time.setVisibility(View.GONE);
		}
		MyApplication.bitmapUtils.display(holder.avatar, senderIcon);

		// Every body is hidden and the click cleared first, because a recycled row may still show
		// the previous message's body or open its target.
		holder.content.setVisibility(View.GONE);
		holder.message_img.setVisibility(View.GONE);
		holder.voice_layout.setVisibility(View.GONE);
		holder.topic.setVisibility(View.GONE);
		holder.relativeLayout.setOnClickListener(null);
		// Tested before contentType, so a message with mt "sp" always shows as a topic card,
		// whatever its contentType.
		if ("sp".equals(mt) || "topic".equals(contentType)) {
			holder.topic.setVisibility(View.VISIBLE);
			try {
				final JSONObject object = new JSONObject(content);
				holder.topic_name.setText(StringUtils.changeBackText(object.getString("title")));
				holder.topic_desc.setText(StringUtils.changeBackText(object.getString("intro")));
				MyApplication.bitmapUtils.display(holder.topic_pic, object.getString("pic"));
				final int id = object.getInt("id");
				holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("detail", id);
						mContext.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				// Only logged. The card stays visible, and because the click is set only after
				// "id" is read, no click action is set.
				e.printStackTrace();
			}
		} else if ("pic".equals(contentType)) {
			holder.message_img.setVisibility(View.VISIBLE);
			// content holds the file's path on the file server, and the full address is
			// FILE_SERVER_DOWN followed by that path.
			MyApplication.bitmapUtils.display(holder.message_img, XmppConstants.FILE_SERVER_DOWN + content);
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageActivity.class);
					intent.putExtra("url", XmppConstants.FILE_SERVER_DOWN + content);
					mContext.startActivity(intent);
				}
			});
		} else if ("voice".equals(contentType)) {
			holder.voice_layout.setVisibility(View.VISIBLE);
			// Example: a 12 s clip gives a design width of 170, so on a 720-pixel screen the text
			// is 720 * 170 / 1080 = 113 pixels wide.
			int seconds = Integer.parseInt(voiceLength);
			holder.voice_text.setWidth(width * getVoiceViewWidth(seconds) / 1080);
			holder.voice_text.setText(seconds + "s");
			// A recycled row must not keep a playing animation.
			holder.animationDrawable.selectDrawable(0);
			holder.animationDrawable.stop();
			// Kept in a final local so a later click plays this row's own animation.
			final AnimationDrawable animationDrawable = holder.animationDrawable;
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					player.play(animationDrawable, XmppConstants.FILE_SERVER_DOWN + content);
				}
			});
		} else {
			// Text and any unrecognised contentType land here: content is passed through
			// changeBackText and then given emoji spans.
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(SmileyParser.getInstance().addSmileySpans(
					StringUtils.changeBackText(content)));
		}
		return convertView;
	}

	/**
	 * Looks up every view of the row once. Both row layouts must contain all of these ids, because
	 * getView uses each field without a null check.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.message_img = (ImageView) convertView.findViewById(R.id.message_img);
		holder.topic = (RelativeLayout) convertView.findViewById(R.id.topic);
		holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
		holder.topic_pic = (ImageView) convertView.findViewById(R.id.topic_pic);
		holder.topic_desc = (TextView) convertView.findViewById(R.id.topic_desc);
		holder.voice_text = (TextView) convertView.findViewById(R.id.voice_text);
		holder.voice_icon = (ImageView) convertView.findViewById(R.id.voice_icon);
		holder.voice_layout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
		// The voice icon's drawable is an animation-list.
		holder.animationDrawable = (AnimationDrawable) holder.voice_icon.getDrawable();
		return holder;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView time;
		TextView content;
		ImageView message_img;
		RelativeLayout topic;
		TextView topic_name;
		ImageView topic_pic;
		TextView topic_desc;
		TextView voice_text;
		ImageView voice_icon;
		RelativeLayout voice_layout;
		RelativeLayout relativeLayout;
		AnimationDrawable animationDrawable;
	}

	/**
	 * Design width of a voice bubble: 100 for up to 5 seconds, then 10 more per extra second.
	 */
	private int getVoiceViewWidth(int voiceLength_second) {
		if (voiceLength_second <= 5) {
			return 100;
		} else {
			return (voiceLength_second - 5) * 10 + 100;
		}
	}
}
