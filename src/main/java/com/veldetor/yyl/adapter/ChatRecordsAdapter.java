package com.veldetor.yyl.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.view.CircularImage;

@SuppressWarnings("deprecation")
public class ChatRecordsAdapter extends SimpleCursorAdapter {
    public Cursor cursor;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    public ChatRecordsAdapter(Context context, Cursor c, String[] from, final ListView listview) {
        // getView below inflates its own layout and binds every field itself, so the layout id 0
        // and null target ids given to the superclass are not used by this class.
        super(context, 0, c, from, null);
        mContext = context;

        SmileyParser.init(context); // 表情
        bitmapUtils = new BitmapUtils(mContext);
        // The listener keeps loading while the list is dragged and pauses only on a fling, and it
        // acts on the BitmapUtils created here.
        listview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
                false, true));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cursor is shared across rows, so it is moved to this row before any column is read;
        // the field is reset on every call.
        cursor = getCursor();
        cursor.moveToPosition(position);
        long time = cursor.getLong(cursor.getColumnIndex("date"));
        String onlinetime = TimeUtil.getChatTime(time);

        String usertalk = cursor.getString(cursor.getColumnIndex("message"));
        String jid = cursor.getString(cursor.getColumnIndex("jid"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String head_url = cursor.getString(cursor.getColumnIndex("head_url"));
        String messageType = cursor.getString(cursor.getColumnIndex("messagetype"));
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_private_chatrecord, null);
            holder.userPic = (CircularImage) convertView.findViewById(R.id.photo);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.usertalk = (TextView) convertView.findViewById(R.id.usertalk);
            holder.onlinetime = (TextView) convertView.findViewById(R.id.onlinetime);
            holder.mark_unread = (TextView) convertView.findViewById(R.id.mark_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Avatars load through the application-wide BitmapUtils.
        MyApplication.bitmapUtils.display(holder.userPic, head_url);
        holder.username.setText(name);
        holder.onlinetime.setText(onlinetime);
        // messagetype must not be null. Text messages are passed through changeBackText and then
        // get smiley spans; the other types show a bracketed label instead of content.
        if(messageType.equals("text")){
            holder.usertalk.setText(SmileyParser.getInstance().addSmileySpans(StringUtils.changeBackText(usertalk)));
        }else if(messageType.equals("pic")){
            holder.usertalk.setText("[图片]");
        }else if(messageType.equals("voice")){
            holder.usertalk.setText("[语音]");
        }else if(messageType.equals("sp")){
            holder.usertalk.setText("[贴子]");
        }
        // This runs one content-provider query per row, each time the row is bound, on the calling
        // thread.
        if (isHasUnreadMessage(jid)) {
            holder.mark_unread.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so row layout does not shift.
            holder.mark_unread.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Returns true when at least one row for this jid has read equal to "0". The cursor is closed
     * before returning.
     */
    public boolean isHasUnreadMessage(String jid) {
        String where = "jid=? and read=?";
        String[] selectionArgs = { jid, "0" };
        Cursor c = mContext.getContentResolver().query(
                ChatProvider.CONTENT_URI, null, where, selectionArgs,
                null);
        boolean hasUnread = c.getCount() > 0;
        c.close();
        return hasUnread;
    }

    private class ViewHolder {
        CircularImage userPic; // 聊天时人员的头像
        TextView username; // 聊天时人员的名称
        TextView usertalk; // 用户聊天信息
        TextView onlinetime; // 用户聊天时间
        TextView mark_unread; // 未读标记
    }
}
