/*
 * Shows the user's group chats from GroupChatRecordProvider, lets them pin or delete a group, and
 * opens a group's chat when tapped. An async query, sorted by level, fills a swipe-menu list
 * through MyMultiUserChatAdapter. The row and menu listeners read the tapped row's columns through
 * the adapter's public cursor field. Pinning raises a row's level, and deleting removes it by jid.
 * A tap joins the room through the XMPP service held by ChatMessageActivity.chatMessageActivity,
 * stores the room in XmppConstants, asks for history newer than the local maximum seq, then starts
 * MutilchatActivity.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.db.GroupChatProvider;
import com.veldetor.yyl.db.GroupChatRecordProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.emojiutil.SmileyParser;
import com.veldetor.yyl.model.UpdateMutHistoryModel;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.provider.ChatRoom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组列表页面
 */
@ContentView(R.layout.fans_team_activity_message)
public class FansTeamActivity_new extends Activity implements BelvebexBroadcastReceiver.EventHandler, View.OnClickListener {
    /**
     * Filled by ViewUtils.inject in onCreate, so it must not be touched before that call.
     */
    @ViewInject(R.id.fansteamListView)
    SwipeMenuListView fansteamListView;
    @ViewInject(R.id.hint_text)
    TextView hint_text;
    /**
     * Set to the live instance in onCreate, so other classes can reach this screen through a
     * static field.
     */
    public static FansTeamActivity_new fansTeamActivity;
    private Context context;
    private UserInfo userInfo;
    private ContentResolver mContentResolver;
    /**
     * Used as the query projection and as the adapter's "from" columns; the listeners and getView
     * read the jid, name, desc, head_url, level, message, read and date columns by name.
     */
    private static final String[] PROJECTION_FROM = {"_id", "date", "jid", "head_url", "name", "level", "message", "desc", "read", "messagetype"};
    private CusProgress progress;
    private MyMultiUserChatAdapter myMultiUserChatAdapter;
    private BitmapUtils bitmapUtils;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        fansTeamActivity = this;
        mContentResolver = getContentResolver();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.ic_launcher));
        context = this;
        progress = new CusProgress(context);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem;
                for (int i = 0; i < 2; i++) {
                    deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    switch (i) {
                        case 0:
                            // Width is 80dp converted to pixels by dp2px.
                            deleteItem.setWidth(dp2px(80));
                            deleteItem.setTitle("置顶");
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(63, 162, 194)));
                            break;
                        case 1:
                            deleteItem.setWidth(dp2px(80));
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(171, 171, 171)));
                            deleteItem.setTitle("删除");
                            break;
                    }
                    deleteItem.setTitleSize(18);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        // set creator
        fansteamListView.setMenuCreator(creator);
        fansteamListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Depends on getView having assigned the adapter's cursor field, which it does for
                // every row it draws.
                myMultiUserChatAdapter.cursor.moveToPosition(position);
                String jid = myMultiUserChatAdapter.cursor.getString(myMultiUserChatAdapter.cursor.getColumnIndex("jid"));
                switch (index) {
                    case 0:
                        // The current level is read so popOut can write level + 1.
                        int level = myMultiUserChatAdapter.cursor.getInt(myMultiUserChatAdapter.cursor.getColumnIndex("level"));
                        popOut(jid, level);
                        break;
                    case 1:
                        delect(jid);
                        break;
                }
                return false;
            }
        });
        fansteamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                myMultiUserChatAdapter.cursor.moveToPosition(position);
                String jid = myMultiUserChatAdapter.cursor.getString(myMultiUserChatAdapter.cursor.getColumnIndex("jid"));
                String name = myMultiUserChatAdapter.cursor.getString(myMultiUserChatAdapter.cursor.getColumnIndex("name"));
                String desc = myMultiUserChatAdapter.cursor.getString(myMultiUserChatAdapter.cursor.getColumnIndex("desc"));
                String url = myMultiUserChatAdapter.cursor.getString(myMultiUserChatAdapter.cursor.getColumnIndex("head_url"));
                // Joins only when the service exists and is authenticated; otherwise the else
                // branch tries to log in again.
                if (ChatMessageActivity.chatMessageActivity.xmppsClientService != null
                        && ChatMessageActivity.chatMessageActivity.xmppsClientService.isAuthenticated()) {
                    progress.show();
                    // The join result is kept in the shared XmppConstants.multiUserChat; a null
                    // result is taken as no longer being in the group.
                    XmppConstants.multiUserChat = ChatMessageActivity.chatMessageActivity.xmppsClientService.joinMultiUserChat(jid, XmppConstants.user_password, jid);
                    if (XmppConstants.multiUserChat != null) {
                        XmppConstants.roomJID = jid;
                        ChatMessageActivity.chatMessageActivity.xmppsClientService.getMucMeber();
                        // 获取历史消息
                        ArrayList<UpdateMutHistoryModel> uModelList = new ArrayList<UpdateMutHistoryModel>();
                        UpdateMutHistoryModel uModel = new UpdateMutHistoryModel();
                        uModel.setId(XmppConstants.roomJID);
                        LogUtils.e("房间ID=" + XmppConstants.roomJID);
                        // The history request starts from the highest seq stored locally for this
                        // room and asks for 50 entries; with a local maximum of 120 the model
                        // carries seq "120" and size "50".
                        int maxSeq = getLocalMaxSeq(XmppConstants.roomJID);
                        LogUtils.e("房间最大SEQ=" + maxSeq);
                        uModel.setSeq(String.valueOf(maxSeq));
                        uModel.setSize("50");
                        uModelList.add(uModel);
                        ChatMessageActivity.chatMessageActivity.xmppsClientService.updateHistory(uModelList);
                        // 跳转聊天页面
                        Intent intent = new Intent(context, MutilchatActivity.class);
                        Bundle bundle = new Bundle();
                        ChatRoom room = new ChatRoom();
                        room.setId(jid);
                        room.setTitle(name);
                        room.setIcon(url);
                        room.setDes(desc);
                        bundle.putSerializable("chatroom", room);
                        intent.putExtras(bundle);
                        // The data URI is built from the room jid, a fixed segment and
                        // XmppConstants.HOST_NAME.
                        Uri userNameUri = Uri.parse(jid + "@1007." + XmppConstants.HOST_NAME);
                        intent.setData(userNameUri);
                        context.startActivity(intent);
                    } else {
                        // A failed join shows a toast and also removes the group's local record.
                        Toast.makeText(context, "您已不在这个群内", Toast.LENGTH_SHORT).show();
                        delect(jid);
                    }
                    // Runs after either join outcome, so the progress dialog shown above is always
                    // closed.
                    progress.dismiss();
                } else {
                    // When not authenticated, a login is started with the stored credentials; the
                    // tap is not retried.
                    if (ChatMessageActivity.chatMessageActivity.xmppsClientService != null) {
                        ChatMessageActivity.chatMessageActivity.xmppsClientService.Login(XmppConstants.user_name, XmppConstants.user_password);
                        Toast.makeText(context, "服务器未连接，重连中...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "xmppsClientService为空了", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        setChatRecordsAdapter();
    }

    /**
     * 消息列表适配器
     */
    private void setChatRecordsAdapter() {
        // Queries off the main thread and delivers the result to onQueryComplete; the "level desc"
        // order puts groups pinned more times first.
        new AsyncQueryHandler(getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // Walks every row before the cursor goes to the adapter; this leaves the cursor
                // past the end, which getView handles by calling moveToPosition for each row.
                while (cursor.moveToNext()) {
                    String jid = cursor.getString(cursor.getColumnIndex("jid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String head_url = cursor.getString(cursor.getColumnIndex("head_url"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    // If name, head_url or desc is empty, a request for the room's details is sent
                    // with the JSON {"t":["1","2","3"]}; it is skipped when the service is null.
                    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(head_url) || StringUtils.isEmpty(desc)) {
                        try {
                            JSONObject object = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put("1");
                            jsonArray.put("2");
                            jsonArray.put("3");
                            object.put("t", jsonArray);
                            LogUtils.e(object.toString());
                            if (ChatMessageActivity.chatMessageActivity.xmppsClientService != null) {
                                ChatMessageActivity.chatMessageActivity.xmppsClientService.getMucMeber_new(jid, object.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                myMultiUserChatAdapter = new MyMultiUserChatAdapter(context, cursor, PROJECTION_FROM, fansteamListView);
                fansteamListView.setAdapter(myMultiUserChatAdapter);
                // The empty-list hint is shown only when the query returned no rows.
                if (cursor.getCount() > 0) {
                    hint_text.setVisibility(View.GONE);
                } else {
                    hint_text.setVisibility(View.VISIBLE);
                }
            }
        }.startQuery(0, null, GroupChatRecordProvider.CONTENT_URI, PROJECTION_FROM, null, null, "level desc");
    }

    /**
     * Returns the highest seq stored in GroupChatProvider for the room, or 0 when there are no
     * rows or the query throws.
     */
    public int getLocalMaxSeq(String jid) {
        int maxseq = 0;
        Cursor cursor = null;
        try {
            String whereCondition = "room_id=?";
            String[] params = new String[]{jid};
            cursor = getContentResolver().query(GroupChatProvider.CONTENT_URI, new String[]{"max(seq) as maxseq"}, whereCondition, params, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The max() aggregate yields a single row, so the loop leaves maxseq holding that
                // row's value.
                while (!cursor.isAfterLast()) {
                    maxseq = cursor.getInt(cursor.getColumnIndex("maxseq"));
                    LogUtils.e("maxseq=" + maxseq);
                    cursor.moveToNext();
                }
            } else {
                maxseq = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            maxseq = 0;
        }
        cursor.close();
        return maxseq;
    }

    /**
     * 消息列表项
     */
    public class MyMultiUserChatAdapter extends SimpleCursorAdapter {
        /**
         * Reassigned on every getView call and read by the activity's click and menu listeners to
         * find the tapped row.
         */
        public Cursor cursor;

        public MyMultiUserChatAdapter(Context context, Cursor cursor, String[] from, ListView listview) {
            // Layout 0 and null target views are passed because getView is overridden and inflates
            // item_fans_teams itself.
            super(context, 0, cursor, from, null);
            SmileyParser.init(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            cursor = getCursor();
            cursor.moveToPosition(position);
            long dateMilliseconds = cursor.getLong(cursor.getColumnIndex("date"));
            String formatTime = TimeUtil.getChatTime(dateMilliseconds);
            int read = cursor.getInt(cursor.getColumnIndex("read"));
            String content = cursor.getString(cursor.getColumnIndex("message"));
            String jid = cursor.getString(cursor.getColumnIndex("jid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String head_url = cursor.getString(cursor.getColumnIndex("head_url"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            final ViewHolder holder;
            // A new row view is inflated and its child views are cached in a ViewHolder tag;
            // recycled views reuse the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_teams, null);
                holder.teamphoto = (CircularImage) convertView.findViewById(R.id.teamphoto);
                holder.teamname = (TextView) convertView.findViewById(R.id.teamname);
                holder.teammsgcount = (TextView) convertView.findViewById(R.id.teammsgcount);
                holder.onlinecount = (TextView) convertView.findViewById(R.id.onlinecount);
                holder.mark_unread = (TextView) convertView.findViewById(R.id.mark_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The preview type comes from the message JSON: {"mt":"nor","contentType":"pic"} gives
            // "pic" and the label [图片], and {"mt":"sp"} gives [贴子]. Any other value leaves the
            // type empty, and the preview text is not set.
            String type = "";
            try {
                JSONObject object = new JSONObject(content);
                String mt = object.getString("mt");
                if (mt.equals("nor")) {
                    String contentType = object.getString("contentType");
                    if (contentType.equals("text")) {
                        type = "text";
                    } else if (contentType.equals("pic")) {
                        type = "pic";
                    } else if (contentType.equals("voice")) {
                        type = "voice";
                    }
                } else if (mt.equals("sp")) {
                    type = "sp";
                }
                // A read value of 1 hides the unread mark; any other value shows it.
                if (1 == read) {
                    // 已读
                    holder.mark_unread.setVisibility(View.GONE);
                } else {
                    // 未读
                    holder.mark_unread.setVisibility(View.VISIBLE);
                }
                bitmapUtils.display(holder.teamphoto, head_url);
                holder.teamname.setText(name);
                if (type.equals("text")) {
                    holder.teammsgcount.setText(SmileyParser.getInstance().addSmileySpans(StringUtils.changeBackText(object.getString("content"))));
                } else if (type.equals("pic")) {
                    holder.teammsgcount.setText("[图片]");
                } else if (type.equals("voice")) {
                    holder.teammsgcount.setText("[语音]");
                } else if (type.equals("sp")) {
                    holder.teammsgcount.setText("[贴子]");
                }
                // Drawing any row hides the empty-list hint.
                if(hint_text.getVisibility() == View.VISIBLE){
                    hint_text.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            CircularImage teamphoto;
            TextView teamname;
            TextView teammsgcount;
            TextView onlinecount;
            TextView mark_unread;
        }
    }

    /**
     * Raises the group's level by one, so a group at level 3 becomes 4 and sorts above lower
     * levels on the next "level desc" query.
     */
    private void popOut(String jid, int level) {
        ContentValues values = new ContentValues();
        values.put("level", level + 1);
        mContentResolver.update(GroupChatRecordProvider.CONTENT_URI, values, "jid =?", new String[]{jid});
    }

    /**
     * Deletes every record with this jid; called from the delete button and after a failed join.
     */
    private void delect(String jid) {
        mContentResolver.delete(GroupChatRecordProvider.CONTENT_URI, "jid =?", new String[]{jid});
    }


    /**
     * Converts dp with the screen density, so 80dp at density 2.0 gives 160 px; the cast to int
     * truncates.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the current user on each resume; if the lookup throws, the error is logged
            // and userInfo keeps its earlier value.
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the leftpic view is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.leftpic:
                finish();
                break;
        }
    }


    @Override
    public void onNetChange() {

    }

}
