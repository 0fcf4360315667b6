/*
 * Renders group chat records from a cursor as left or right bubble rows, parsing each row's JSON
 * message into text, image, voice, @-mention or topic-card content. getView reads the previous
 * row's date to decide whether to show a timestamp, and looks up the sender in the shared
 * XmppConstants.allMemberHashMap. When the sender is missing from a non-empty map, it starts a
 * thread that runs getUserData, which fetches and caches the member and then posts message 99 to
 * two screen handlers so they can redraw. Long-pressing an avatar writes an "@name: " prefix into
 * the shared input box and sets the XmppConstants @-state. markAsRead updates the read flag
 * through the content provider.
 */
package com.veldetor.yyl.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.GroupChatRecordProvider;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.MucMber;
import com.veldetor.yyl.ui.ImageActivity;
import com.veldetor.yyl.ui.MutilChatBottom;
import com.veldetor.yyl.ui.MutilchatActivity;
import com.veldetor.yyl.ui.WebActivity;
import com.veldetor.yyl.util.Player;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.xmpp.XmppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊适配器
 */
public class MutilChatBottomAdapter extends SimpleCursorAdapter {

	private boolean isAt;
	/**
	 * Shared instance from Player.getInstance; voice rows pass it their animation and file URL
	 * when clicked.
	 */
	public Player player;
	WindowManager wm;
	/**
	 * Screen width in pixels, read once in the constructor; voice bubble widths are scaled against
	 * a 1080-pixel reference.
	 */
	int width;
	/**
	 * getView overwrites this with the sender ID of each row it renders.
	 */
	String AtJID="";


	/**
	 * 延迟标志消息为已收
	 */
	private static final int DELAY_NEWMSG = 2000;
	private ListView listView;
	private LayoutInflater mInflater;
	private Context mContext;
	private int dataSize = 0;
	/**
	 * Field initializers run after the super constructor returns, so this holds the cursor passed
	 * to the constructor; getView moves it by position directly.
	 */
	Cursor cursor = getCursor();

	/**
	 * 是否已向服务器请求过昵称的UID
	 */
	List<String> getedUidList = new ArrayList<String>();


	/**
	 * Layout 0 and null target view IDs go to the superclass because getView inflates and binds
	 * every row itself; SmileyParser is initialised here before any row calls
	 * SmileyParser.getInstance.
	 */
	@SuppressWarnings("deprecation")
	public MutilChatBottomAdapter(Context context, Cursor c, String[] from,
			boolean isAt, ListView listView) {
		super(context, 0, c, from, null);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.isAt = isAt;
		this.listView = listView;
		SmileyParser.init(mContext);
		player=Player.getInstance(context);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long date_last=0;
		// The first row has no predecessor, so date_last stays 0 and the gap always exceeds 90
		// seconds, which forces the timestamp to show.
		if(position>0){
			cursor.moveToPosition(position-1);
			date_last=cursor.getLong(cursor.getColumnIndex("date"));
		}

		// The cursor must be moved back to this row after reading the previous row's date, or
		// every column below would come from the wrong record.
		cursor.moveToPosition(position);
        long date=cursor.getLong(cursor.getColumnIndex("date"));
		cursor.getInt(cursor.getColumnIndex("room_id"));
		final String date_format = TimeUtil.getChatTime(date);
		final String message = cursor.getString(cursor.getColumnIndex("message"));
		int come = cursor.getInt(cursor.getColumnIndex("come"));
		final String sendId =cursor.getString(cursor.getColumnIndex("from_id"));
		ViewHolder holder;
		AtJID= sendId;
		// 左右两种布局分别用不同的tag key缓存
		if (convertView == null ||convertView.getTag(2130837831+come) == null) {
			// A come value of 1 picks the right-hand layout; any other value picks the left. The
			// holder is stored under a key offset by come, so a recycled view of the other
			// direction finds no holder and is inflated again instead of being reused with the
			// wrong layout.
			if (come == 1)
				convertView = mInflater.inflate(R.layout.mutilchat_item_right,	null);
			else
				convertView = mInflater.inflate(R.layout.mutilchat_item_left,	null);
			holder = buildHolder(convertView);
		    convertView.setTag(2130837831+come, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(2130837831+come);
		}
		// Any missing key, for example mt or content, throws and skips the rest of this block, but
		// the avatar long-press listener below is still attached.
		try {
			final JSONObject object = new JSONObject(message);
			String mt=object.getString("mt");
			//处理数据
			if(date-date_last>90*1000){
				// Example: with rows at 10:00:00 and 10:01:00 the gap is 60000 ms, which is not
				// over 90000, so the time is hidden; with rows at 10:00:00 and 10:02:00 the gap is
				// 120000 ms, so it is shown.
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(date_format);
			}else{
				holder.time.setVisibility(View.GONE);
			}
			
			// A null or empty map shows the raw sender ID and a default avatar without any
			// request. A known sender shows the cached name and avatar. An unknown sender triggers
			// a background fetch.
			if(XmppConstants.allMemberHashMap != null && XmppConstants.allMemberHashMap.size() > 0){
				if (XmppConstants.allMemberHashMap.containsKey(sendId)) {
					holder.name.setText(XmppConstants.allMemberHashMap.get(sendId).getUsername());
					MyApplication.bitmapUtils.display(holder.avatar, XmppConstants.allMemberHashMap.get(sendId).getAvatar());
				}else{
					// The raw ID stays visible until getUserData caches the member and the screens
					// refresh. A thread starts on every render of such a row, and getUserData
					// skips any ID it has already requested.
					holder.name.setText(sendId);
					//暂时用个默认的吧
					MyApplication.bitmapUtils.display(holder.avatar, "");
					//异步请求获取昵称,不阻塞主线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							getUserData(sendId);
						}
					}).start();
					LogUtils.e("应该去请求这个人的信息");
				}
			}else{
				holder.name.setText(sendId);
				//暂时用个默认的吧
				MyApplication.bitmapUtils.display(holder.avatar, "");
			}
			
			// "nor" messages carry contentType and content; for pic and voice the content is a
			// path appended to FILE_SERVER_DOWN.
			if(mt.equals("nor")){
				final String contentType=object.getString("contentType");
				final String content=object.getString("content");
				if(contentType.equals("text")){
					// Each branch sets the visibility of all four content views because a holder
					// is reused across rows of different types.
					holder.message_img.setVisibility(View.GONE);
					holder.topic.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.voice_layout.setVisibility(View.GONE);
					holder.content.setText(SmileyParser.getInstance().addSmileySpans(StringUtils.changeBackText(content)));
					// Clearing the listener stops a recycled row from keeping the image or voice
					// click handler of an earlier row.
					holder.relativeLayout.setOnClickListener(null);
				}else if(contentType.equals("pic")){
					holder.message_img.setVisibility(View.VISIBLE);
					holder.topic.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.voice_layout.setVisibility(View.GONE);
					MyApplication.bitmapUtils.display(holder.message_img,XmppConstants.FILE_SERVER_DOWN+content);
					holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(mContext, ImageActivity.class);
							intent.putExtra("url", XmppConstants.FILE_SERVER_DOWN+content);
							mContext.startActivity(intent);
						}
					});
				}else if(contentType.equals("voice")){
					String voiceLength=object.getString("voiceLength");
					holder.message_img.setVisibility(View.GONE);
					holder.topic.setVisibility(View.GONE);
					holder.content.setVisibility(View.GONE);
					holder.voice_layout.setVisibility(View.VISIBLE);
					// The expression evaluates as (width * w) / 1080 in integers. Example: a 12 s
					// clip gives w = 170; on a 1080-pixel screen that is 170 px, and on a
					// 720-pixel screen it is 122400 / 1080 = 113 px.
					holder.voice_text.setWidth(width*(getVoiceViewWidth(Integer.parseInt(voiceLength)))/1080);
					holder.voice_text.setText(voiceLength+"s");
					// Resetting to the first frame and stopping keeps a recycled row from showing
					// another clip's playing animation.
					holder.animationDrawable.selectDrawable(0);
					holder.animationDrawable.stop();
					// The anonymous click listener needs a final reference to this row's holder.
					final ViewHolder finalHolder = holder;
					holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							player.play(finalHolder.animationDrawable, XmppConstants.FILE_SERVER_DOWN+content);
						}
					});
				}
			}else if(mt.equals("@")){
				String content=object.getString("content");
				String receiverName=object.getString("receiverName");
				holder.message_img.setVisibility(View.GONE);
				holder.topic.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
				holder.voice_layout.setVisibility(View.GONE);
				// The text is receiverName followed by the smiley-parsed content. Example: a
				// 5-character receiverName is coloured blue over indices 0 to 4, and the remaining
				// characters are black.
				SpannableStringBuilder builder = new SpannableStringBuilder(receiverName).append(SmileyParser.getInstance().addSmileySpans(StringUtils.changeBackText(content)));
				ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.rgb(0,	167, 252));
				ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.rgb(0, 0,0));
				builder.setSpan(blueSpan, 0, receiverName.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(blackSpan, receiverName.length(), builder.length(),	Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.content.setText(builder);
				holder.relativeLayout.setOnClickListener(null);
			}else if(mt.equals("sg")){
			}else if(mt.equals("sp")){
				// "sp" rows show a topic card. On click, WebActivity receives the JSON "id" as
				// "detail"; a missing id only prints the exception.
				holder.message_img.setVisibility(View.GONE);
				holder.topic.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
				holder.voice_layout.setVisibility(View.GONE);
				holder.topic_name.setText(StringUtils.changeBackText(object.getString("title")));
				holder.topic_desc.setText(StringUtils.changeBackText(object.getString("intro")));
				MyApplication.bitmapUtils.display(holder.topic_pic, object.getString("pic"));
				holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent();
							intent.setClass(mContext, WebActivity.class);
							intent.putExtra("detail", object.getInt("id"));
							mContext.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//某用户头像长按@某人
		holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only senders found in the member map can be @-mentioned. Their prefix is written
				// as both the tag and the text of the shared static input box, the cursor is
				// placed after it, and the global @ fields are set.
				if(XmppConstants.allMemberHashMap != null && XmppConstants.allMemberHashMap.size() > 0){
					if (XmppConstants.allMemberHashMap.containsKey(sendId)) {
						String strAit = "@"
								+ XmppConstants.allMemberHashMap.get(sendId)
								.getUsername() + ": ";
						MutilChatBottom.mEditTextContent.setTag(strAit);
						MutilChatBottom.mEditTextContent.setText(strAit);
						MutilChatBottom.mEditTextContent.setSelection(strAit.length());
						XmppConstants.isAt = true;
						XmppConstants.AtJID = sendId;
						XmppConstants.AtName = strAit;
				   }
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a thread with
	 * a Looper; markAsRead then runs on that thread after delayMillis.
	 */
	private void markAsReadDelayed(final int id, int delayMillis) {
		  new Handler().postDelayed(new Runnable(){
		   @Override
		   public void run() {
		    // 收到新消息后设置已读
			  MutilChatBottomAdapter.this.markAsRead(id);
		   }
		  }, delayMillis);
	}

	/**
	 * 向服务端请求群成员用户昵称
	 * @param uid 群成员用户ID
	 */
	private void getUserData(String uid){
		//如果集合中含有此值，则返回
		if(getedUidList.contains(uid)){
			LogUtils.e("已经请求了，不在请求");
		}else{
			// The uid is recorded before the request, so later renders never ask again, even if
			// the request fails or returns no entry for it.
			getedUidList.add(uid);
			JSONArray jsonArray=new JSONArray();
			jsonArray.put(uid);
			MyReceiver receiver=new MyReceiver("http://api.example/myclientapi/dataService");
			receiver.setPublicParameter(mContext);
			receiver.setPostMethod("getMemberListByUids");
			// The uid is sent as a one-element JSON array under the "uids" parameter.
			receiver.addPostParams("uids", jsonArray.toString());
			receiver.setPostParams();
			receiver.connectPost();
			JSONArray source=receiver.getSource();
			MucMber mucMber=new MucMber();
			mucMber.setUserId(uid);
			try {
				// Expects source[0].memberList to be keyed by uid, with username, avatar, level,
				// lastTopicText, levelPic and followed fields. If the uid is absent, nothing is
				// cached or refreshed; if any of those fields is missing, the thrown exception
				// also leaves nothing cached.
				if(source.getJSONObject(0).getJSONObject("memberList").has(uid)){
					mucMber.setUsername(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("username"));
					mucMber.setAvatar(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("avatar"));
					mucMber.setLevel(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("level"));
					mucMber.setLastTopicText(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("lastTopicText"));
					mucMber.setLevelPic(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("levelPic"));
					mucMber.setFollowed(source.getJSONObject(0).getJSONObject("memberList").getJSONObject(mucMber.getUserId()).getString("followed"));
					LogUtils.e("mucMber.getAvatar()="+mucMber.getAvatar());
					//保存到集合中
					XmppConstants.allMemberHashMap.put(uid, mucMber);
					// After caching, both screens' static handlers receive message 99 two seconds
					// later so they can redraw with the new name and avatar.
					MutilchatActivity.mutilchatActivity.handler.sendEmptyMessageDelayed(99, 2000);
					MutilChatBottom.mutilChatBottom.handler.sendEmptyMessageDelayed(99, 2000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 将jid所指记录设置为已读
	 *
	 * @param jid
	 */
	private void markAsRead(int jid) {
		// Sets read to 1 on every group chat record whose jid column equals the given id.
		ContentValues values = new ContentValues();
		values.put("read", 1);
		mContext.getContentResolver().update(GroupChatRecordProvider.CONTENT_URI,
				values, "jid =?",
				new String[] { String.valueOf(jid) });
	}


	/**
	 * Views are looked up once per inflation, so both row layouts must contain every one of these
	 * IDs.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.message_img = (ImageView) convertView.findViewById(R.id.message_img);
		holder.topic = (RelativeLayout) convertView.findViewById(R.id.topic);
		holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
		holder.topic_pic = (ImageView) convertView.findViewById(R.id.topic_pic);
		holder.topic_desc = (TextView) convertView.findViewById(R.id.topic_desc);
		holder.voice_text=(TextView) convertView.findViewById(R.id.voice_text);
		holder.voice_icon=(ImageView) convertView.findViewById(R.id.voice_icon);
		holder.voice_layout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
		// The voice_icon drawable must be an AnimationDrawable, or this cast throws.
		holder.animationDrawable=(AnimationDrawable) holder.voice_icon.getDrawable();
		return holder;
	}
	
	private class ViewHolder {
		TextView name;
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
	 * Clips up to 5 s get 100 reference pixels, plus 10 for each further second. Example: 3 s
	 * gives 100, and 8 s gives (8-5)*10+100 = 130.
	 */
	private int getVoiceViewWidth(int voiceLength_second){
		if(voiceLength_second<=5){
			return 100;
		}else{
			return (voiceLength_second-5)*10+100;
		}
	}
}
