/*
 * Turns each row of a notification cursor into an item_notifys view. getView reads the row's date,
 * message, role, room, read, from_me and JID columns, buildHolder finds the child views, and
 * bindViewData chooses the title text and which parts are visible. Tapping a row passes the room
 * and sender JIDs, message, from_me, pid and role to NotifyReasonActivity. The adapter also hides
 * the owning NotifyActivity's hint_text whenever a row is drawn, so the context must be that
 * activity.
 */
package com.veldetor.yyl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.NotifyActivity;
import com.veldetor.yyl.ui.NotifyReasonActivity;
import com.veldetor.yyl.util.TimeUtil;

/**
 * 通知adapter
 */
public class NotifyAdapter extends SimpleCursorAdapter {
	private Context mContext;
	private NotifyActivity notifyActivity;
	private LayoutInflater mInflater;
	private class ViewHolder {
		ImageView notifyphoto;
		TextView notifyname;
		TextView notifmsg;
		TextView notifytime;
		RelativeLayout notifyitem;
		LinearLayout layout_solved;
	}

	/**
	 * Field initialisers run after the super constructor, so this holds the cursor passed as c;
	 * getView reads every row through it.
	 */
	Cursor cursor = getCursor();

	/**
	 * Layout 0 and no target view ids are passed because getView builds and binds every row
	 * itself; context is cast to NotifyActivity, so any other context throws ClassCastException.
	 */
	public NotifyAdapter(Context context, Cursor c, String[] from) {
		super(context, 0, c, from, null);
		mContext = context;
		notifyActivity = (NotifyActivity) context;
		mInflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (notifyActivity.hint_text.getVisibility() == View.VISIBLE) {
			notifyActivity.hint_text.setVisibility(View.GONE);
		}
		// Moves the shared cursor to this row before any column is read; each named column must
		// exist, since a missing one gives index -1.
		cursor.moveToPosition(position);
		// 获取date长整型数据
		long datemills = cursor.getLong(cursor.getColumnIndex("date"));
		// The date column holds milliseconds, which TimeUtil.getChatTime turns into display text.
		final String date = TimeUtil.getChatTime(datemills);// date
		// 消息内容
		final String msg = cursor.getString(cursor.getColumnIndex("message"));
		// moder
		final String moder = cursor.getString(cursor.getColumnIndex("role"));

		// 聊天房屋名称
		final String roomname = cursor.getString(cursor.getColumnIndex("roomname"));
		// 是否读取
		int isread = cursor.getInt(cursor.getColumnIndex("read"));
		// 返回的ID
		final String pid = cursor.getString(cursor.getColumnIndex("pid"));

		// 判断是否是我发出的 0不是 1是
		final int from_me = cursor.getInt(cursor.getColumnIndex("from_me"));
		// 房间的jid
		final String roomJID = cursor.getString(cursor.getColumnIndex("jid"));
		final String sendJID = cursor.getString(cursor.getColumnIndex("send_jid"));
		String RealName = cursor.getString(cursor.getColumnIndex("name"));
		// 加载view
		View view = mInflater.inflate(R.layout.item_notifys, null);
		// save view reference
		final ViewHolder mHolder = buildHolder(view);

		// The view bound here is freshly inflated on every call and convertView is never used, so
		// each row gets a new holder.
		bindViewData(mHolder, msg, roomname, date, from_me, isread, moder, RealName);

		// 绑定事件．
		mHolder.notifyitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every extra is a value captured for this position, so the tap sends this row's
				// data even after the cursor has moved to other rows.
				Intent intent = new Intent();
				intent.setClass(mContext, NotifyReasonActivity.class);
				intent.putExtra("roomJID", roomJID);
				intent.putExtra("sendJID", sendJID);
				intent.putExtra("joinReason", msg);
				intent.putExtra("from_me", from_me);
				intent.putExtra("applyId", pid);
				intent.putExtra("role", moder);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Checks run in order: role "admin" wins over any message, then msg "invite", then the refused
	 * or agreed values, then the default join-request text. E.g. role "member" with msg "invite"
	 * gives the invite title with the message line hidden. moder and msg must not be null because
	 * equals is called on them.
	 */
	private void bindViewData(ViewHolder mHolder, String msg, String roomname, String date, int from_me, int isread, String moder, String RealName) {
		// read 0 hides the solved badge; any other value shows it.
		if (isread == 0) {
			// 未解决
			mHolder.layout_solved.setVisibility(View.GONE);
		} else {
			// 已解决
			mHolder.layout_solved.setVisibility(View.VISIBLE);
		}
		if (moder.equals("admin")) {
			mHolder.notifyname.setText("【" + RealName + "】申请" + "  " + roomname + "  " + "的主持人");
			mHolder.notifmsg.setVisibility(View.VISIBLE);

		} else if (msg.equals("invite")) {
			mHolder.notifyname.setText("【" + RealName + "】" + "邀请你加入" + "  " + roomname);
			mHolder.notifmsg.setVisibility(View.GONE);
		} else if (msg.equals("已拒绝") || msg.equals("已同意")) {
			mHolder.notifyname.setText("【" + RealName + "】" + msg + "你" + "  " + roomname + "  " + "的加入邀请");
			mHolder.notifmsg.setVisibility(View.GONE);
		} else {
			mHolder.notifyname.setText("【" + RealName + "】" + "申请加入" + "  " + roomname);
			mHolder.notifmsg.setVisibility(View.VISIBLE);
		}
		mHolder.notifmsg.setText("" + msg);
		// from_me 0 shows the formatted time; any other value shows the fixed handled label
		// instead.
		if (from_me == 0) {
			mHolder.notifytime.setText("" + date);// date
		} else {
			mHolder.notifytime.setText("已处理");
		}
	}

	/**
	 * Looks up the child views of one inflated row and returns them in a new holder.
	 */
	private ViewHolder buildHolder(View view) {
		ViewHolder mHolder = new ViewHolder();
		mHolder.notifyphoto = (ImageView) view.findViewById(R.id.notifyphoto);
		mHolder.notifyname = (TextView) view.findViewById(R.id.notifyname);
		mHolder.notifmsg = (TextView) view.findViewById(R.id.notifmsg);
		mHolder.notifytime = (TextView) view.findViewById(R.id.notifytime);
		mHolder.notifyitem = (RelativeLayout) view.findViewById(R.id.notifyitem);
		mHolder.layout_solved = (LinearLayout) view.findViewById(R.id.layout_solved);
		return mHolder;
	}

}
