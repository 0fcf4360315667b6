/*
 * Lists the chat rooms stored by ChatRoomProvider and gives each row a swipe menu to raise the
 * room's level or delete it. Tapping a row joins the room over XMPP and opens MutilchatActivity.
 * onCreate injects the views, starts binding to XmppClientService, wires the menu and click
 * handlers, and loads the rows through query(). query() rebuilds the shared rooms list that the
 * adapter and both handlers read by position. The adapter shows no rows until onServiceConnected
 * supplies the service. A message with what 99 sent to handler reloads the list.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.db.ChatRoomProvider;
import com.veldetor.yyl.model.UpdateMutHistoryModel;
import com.veldetor.yyl.view.RoundImageView;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.provider.ChatRoom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝群
 */
@ContentView(R.layout.fans_team_activity)
public class FansTeamActivity extends Activity implements ConnectionStatusCallback, BelvebexBroadcastReceiver.EventHandler,
        View.OnClickListener {

    /**
     * Set in onCreate to the instance being created, so other code can reach it statically, for
     * example to post a reload message to handler.
     */
    public static FansTeamActivity fansTeamActivity;
    @ViewInject(R.id.leftpic)
    ImageView leftpic;

    @ViewInject(R.id.centertitle)
    TextView centertitle;

    @ViewInject(R.id.righttitle)
    TextView righttitle;
    @ViewInject(R.id.fansteamListView)
    SwipeMenuListView fansteamListView;
    @ViewInject(R.id.hint_text)
    TextView hint_text;

    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected; the adapter's
     * getCount checks it.
     */
    private XmppClientService xmppsClientService;
    private Context context;
    private ContentResolver mContentResolver;
    /**
     * Cleared and refilled by each query() call; swipe and tap handlers index into it with the
     * list position.
     */
    private List<ChatRoom> rooms = new ArrayList<ChatRoom>();
    private MyMultiUserChatAdapter myMultiUserChatAdapter;
    private BitmapUtils bitmapUtils;
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppsClientService = ((XmppClientService.XmppBinder) service).getService();
            xmppsClientService.registerConnectionStatusCallback(FansTeamActivity.this);
            // While the service was null, getCount returned 0, so this refresh is what first makes
            // the loaded rooms appear.
            myMultiUserChatAdapter.notifyDataSetChanged();
            // Logs in with the credentials held in XmppConstants only when the service is not
            // already authenticated.
            if (!xmppsClientService.isAuthenticated()) {
                String usr = XmppConstants.user_name;
                String password = XmppConstants.user_password;
                LogUtils.v("连接xmpp服务器");
                xmppsClientService.Login(usr, password);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches this activity's status callback before the reference is dropped.
            xmppsClientService.unRegisterConnectionStatusCallback();
            xmppsClientService = null;
        }
    };

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler handles
     * messages on that thread's looper, where query() may touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // reload the room list
                case 99:
                    query();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any use of leftpic, centertitle, righttitle, fansteamListView or
        // hint_text; those fields stay null until injection.
        ViewUtils.inject(this);
        fansTeamActivity = this;
        mContentResolver = getContentResolver();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(this.getResources().getDrawable(R.drawable.ic_launcher));
        leftpic.setOnClickListener(this);
        centertitle.setText("粉丝群");
        righttitle.setVisibility(View.INVISIBLE);
        context = this;
        // Binding completes asynchronously, so the service is still null when query() runs at the
        // end of onCreate and the list stays empty until the connection arrives.
        bindXMPPService();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Builds two items in order; their indexes 0 and 1 are the index values that the
                // menu click listener switches on.
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem deleteItem;
                    deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    switch (i) {
                        case 0:
                            // Both items use a width of 80 dp, converted to pixels for the current
                            // screen density.
                            deleteItem.setWidth(dp2px(80));
                            deleteItem.setTitle("置顶");
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0x3F, 0xA2, 0xC2)));
                            break;
                        case 1:
                            // set item width
                            deleteItem.setWidth(dp2px(80));
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(168 + 3, 168 + 3, 168 + 3)));
                            // set item title
                            deleteItem.setTitle("删除");
                            break;
                    }
                    // set item title fontsize
                    deleteItem.setTitleSize(18);
                    // set item title font color
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }

            }
        };

        // set creator
        fansteamListView.setMenuCreator(creator);

        // Index 0 raises the room's level and index 1 deletes it; with this library, returning
        // false closes the swipe menu after the click.
        fansteamListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        popOut(rooms.get(position));
                        break;
                    case 1:
                        delect(rooms.get(position));
                        break;
                }
                return false;
            }
        });
        fansteamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No null check is needed in the normal flow: getCount returns 0 while the service
                // is null, so no row can be tapped before binding.
                if (xmppsClientService.isAuthenticated()) {
                    // A chat already held in XmppConstants.multiUserChat is reused; a new join
                    // happens only when that field is null.
                    if (XmppConstants.multiUserChat == null) {
                        XmppConstants.multiUserChat = xmppsClientService.joinMultiUserChat(XmppConstants.user_name,
                                XmppConstants.user_password, xmppsClientService.getRoomIdFromJid(rooms.get(position).getJid()));
                    }
                    if (XmppConstants.multiUserChat != null) {
                        // The room id is stored globally before the member and history calls that
                        // follow.
                        XmppConstants.roomJID = xmppsClientService.getRoomIdFromJid(rooms.get(position).getJid());
                        xmppsClientService.getMucMeber();
                        // Sends a single-entry history request made of the room id, the row's seq
                        // and the size "20".
                        ArrayList<UpdateMutHistoryModel> uModelList = new ArrayList<UpdateMutHistoryModel>();
                        UpdateMutHistoryModel uModel = new UpdateMutHistoryModel();
                        uModel.setId(XmppConstants.roomJID);
                        uModel.setSeq(rooms.get(position).getSeq());
                        uModel.setSize("20");
                        uModelList.add(uModel);
                        xmppsClientService.updateHistory(uModelList);
                        Toast.makeText(context, "加入房间成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, MutilchatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chatroom", (Serializable) rooms.get(position));
                        intent.putExtras(bundle);
                        // Builds the data URI by joining the room id, the literal "@1007." and
                        // XmppConstants.HOST_NAME.
                        Uri userNameUri = Uri.parse(xmppsClientService.getRoomIdFromJid(rooms.get(position).getJid()) + "@1007." + XmppConstants.HOST_NAME);
                        intent.setData(userNameUri);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "加入房间失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "服务器未认证", Toast.LENGTH_SHORT).show();
                    // Retries the login when the service is bound but not authenticated; the user
                    // has to tap again once it succeeds.
                    if (xmppsClientService != null) {
                        xmppsClientService.Login(XmppConstants.user_name, XmppConstants.user_password);
                    }
                }
            }
        });
        // The adapter is created before query() runs, because query() calls notifyDataSetChanged
        // on it.
        myMultiUserChatAdapter = new MyMultiUserChatAdapter();
        fansteamListView.setAdapter(myMultiUserChatAdapter);
        query();
    }

    /**
     * Reads every row of the provider with no selection or sort order, replaces rooms with the
     * results, refreshes the adapter and toggles the empty-list hint.
     */
    private void query() {
        Cursor cursor = getContentResolver()
                .query(ChatRoomProvider.CONTENT_URI, null, null, null, null);
        rooms.clear();
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so no rooms are
        // added.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {
            ChatRoom chatRoom = new ChatRoom();
            String jid = cursor.getString(cursor
                    .getColumnIndex("jid"));
            String seq = cursor.getString(cursor
                    .getColumnIndex("seq"));
            String size = cursor.getString(cursor
                    .getColumnIndex("size"));
            String icon = cursor.getString(cursor
                    .getColumnIndex("icon"));
            String title = cursor.getString(cursor
                    .getColumnIndex("title"));
            String des = cursor.getString(cursor
                    .getColumnIndex("desc"));
            String level = cursor.getString(cursor
                    .getColumnIndex("level"));
            chatRoom.setJid(jid);
            chatRoom.setSeq(seq);
            chatRoom.setSize(size);
            chatRoom.setIcon(icon);
            chatRoom.setTitle(title);
            chatRoom.setDes(des);
            // Integer.parseInt throws NumberFormatException if the stored level is null or not
            // numeric.
            chatRoom.setLevel(Integer.parseInt(level));
            rooms.add(chatRoom);
        }
        cursor.close();
        myMultiUserChatAdapter.notifyDataSetChanged();
        // hint_text is shown only when the provider returned no rows.
        if (rooms.size() == 0) {
            hint_text.setVisibility(View.VISIBLE);
        } else {
            hint_text.setVisibility(View.GONE);
        }
    }

    /**
     * Increments level on every row whose jid matches (for example 3 becomes 4), then reloads the
     * list from the provider.
     */
    private void popOut(ChatRoom room) {
        ContentValues values = new ContentValues();
        values.put("level", room.getLevel() + 1);
        mContentResolver.update(ChatRoomProvider.CONTENT_URI, values,
                "jid =?",
                new String[]{room.getJid()});
        query();
    }

    /**
     * Deletes every provider row with the room's jid and reloads, so the list position of any
     * later row shifts down by one.
     */
    private void delect(ChatRoom room) {
        mContentResolver.delete(ChatRoomProvider.CONTENT_URI,
                "jid =?", new String[]{room.getJid()});
        query();
    }

    /**
     * Scales by display density and truncates; for example, 80 dp at density 2.0 gives 160 px, and
     * at 1.5 gives 120 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when the connection is not bound; that
        // case is caught and ignored.
        try {
            context.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(context, XmppClientService.class);
        // The intent already names XmppClientService explicitly; the action string is carried
        // along to the service.
        mServiceIntent.setAction("信息");
        // BIND_AUTO_CREATE starts the service if needed; BIND_DEBUG_UNBIND keeps extra debugging
        // information about unbind calls.
        context.bindService(mServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Releases the binding taken in onCreate through the same mServiceConnection.
        unbindXMPPService();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftpic:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds rooms to item_fans_teams rows, recycling row views through a ViewHolder stored in each
     * view's tag.
     */
    public class MyMultiUserChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no rows until the service is bound, even if rooms is already filled.
            return xmppsClientService == null ? 0 : rooms.size();
        }

        @Override
        public Object getItem(int position) {
            // Callers do not use getItem; the click handlers read rooms directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout parameters of item_fans_teams
                // are not applied from a parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_teams, null);
                holder.teamphoto = (RoundImageView) convertView.findViewById(R.id.teamphoto);
                holder.teamname = (TextView) convertView.findViewById(R.id.teamname);
                holder.teammsgcount = (TextView) convertView.findViewById(R.id.teammsgcount);
                holder.onlinecount = (TextView) convertView.findViewById(R.id.onlinecount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChatRoom chatRoom = rooms.get(position);
            // The image view's tag remembers the last icon URL shown, so a recycled row already
            // showing this icon skips reloading it through BitmapUtils.
            if (!chatRoom.getIcon().equals(holder.teamphoto.getTag())){
                bitmapUtils.display(holder.teamphoto,chatRoom.getIcon());
                holder.teamphoto.setTag(chatRoom.getIcon());
            }
            holder.teamname.setText(chatRoom.getTitle());
            holder.teammsgcount.setText(chatRoom.getDes());
            return convertView;
        }

        private class ViewHolder {
            RoundImageView teamphoto;
            TextView teamname;
            TextView teammsgcount;
            TextView onlinecount;
        }
    }

    /**
     * Connection status changes reported by the service are received but not acted on here.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
    }

    /**
     * Network change events from BelvebexBroadcastReceiver are likewise accepted and ignored.
     */
    @Override
    public void onNetChange() {
    }
}
