/*
 * Shows the fan chat rooms of one circle, fetched over HTTP, and lets the user enter a room, view
 * its details or apply to join it through a bound XMPP client service. onCreate reads the circle
 * id, starts binding the service and attaches the adapter. Each onResume refetches the rooms on a
 * worker thread, swaps them into teamListInfos on the main thread and posts message 1 to the
 * handler, which redraws the list. What a row does when tapped depends on its isJoin value: joined
 * rooms are entered through the service, and the other rooms open a detail page. The service
 * reference is set and cleared by the connection callbacks, so most uses check it for null first.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.FansTeamListInfo;
import com.veldetor.yyl.model.UpdateMutHistoryModel;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CircularImage;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.veldetor.yyl.xmpp.provider.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewUtils.inject in onCreate reads this annotation to set the layout and fills the ViewInject
 * fields below, so those fields are null until that call.
 */
@ContentView(R.layout.fans_team_activity)
public class FansTeamListActivity extends Activity implements View.OnClickListener, ConnectionStatusCallback, BelvebexBroadcastReceiver.EventHandler {
    @ViewInject(R.id.leftpic)
    ImageView leftpic;
    @ViewInject(R.id.centertitle)
    TextView centertitle;
    @ViewInject(R.id.righttitle)
    TextView righttitle;
    @ViewInject(R.id.fansteamListView)
    SwipeMenuListView fansteamListView;
    private MyMultiUserChatAdapter myMultiUserChatAdapter;
    /**
     * Starts at -1, and any value of 0 or below is treated as invalid.
     */
    int circleId = -1;
    /**
     * A public static field, assigned the instance in onCreate, so it can be reached without
     * holding an instance.
     */
    public static FansTeamListActivity fansTeamListActivity;
    /**
     * Null until onServiceConnected runs after the asynchronous bind, and set back to null by
     * onServiceDisconnected.
     */
    public XmppClientService xmppsClientService;
    private Context context;
    /**
     * Backing list of the adapter; its contents are replaced only on the main thread, after a
     * successful fetch.
     */
    private List<FansTeamListInfo> teamListInfos = new ArrayList<>();
    private BitmapUtils bitmapUtils;
    private CusProgress progress;
    /**
     * Read from the local user database on each resume; null means no logged-in user, which routes
     * "create" to Login and makes apply requests fail with a toast.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched, because it assigns every ViewInject field.
        ViewUtils.inject(this);
        context = this;
        fansTeamListActivity = this;
        progress = new CusProgress(context);
        circleId = getIntent().getIntExtra("circleId",-1);
        // A missing extra gives -1, so this also catches an absent circleId; finish() does not
        // return from onCreate, so the setup below still runs.
        if (circleId <= 0)
        {
            Toast.makeText(context,"数据错误",Toast.LENGTH_SHORT).show();
            finish();
        }
        // Binding completes later, so xmppsClientService cannot be used yet at this point.
        bindXMPPService();
        bitmapUtils = new BitmapUtils(this);
        // Rows whose logo fails to load show the launcher icon instead.
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.ic_launcher));
        centertitle.setText("粉丝群");
        righttitle.setText("创建");
        righttitle.setVisibility(View.VISIBLE);
        leftpic.setOnClickListener(this);
        righttitle.setOnClickListener(this);
        myMultiUserChatAdapter = new MyMultiUserChatAdapter();
        fansteamListView.setAdapter(myMultiUserChatAdapter);
    }

    /**
     * Uses the same mServiceConnection object that unbindXMPPService passes, which is what pairs
     * the bind and the unbind; BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(context, XmppClientService.class);
        mServiceIntent.setAction("信息");
        context.bindService(mServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE
                        | Context.BIND_DEBUG_UNBIND);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, and
     * catching it lets onDestroy finish even when the bind never succeeded.
     */
    private void unbindXMPPService() {
        try {
            context.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is reloaded when the user returns from the create,
        // detail or chat screens.
        getFansTeamListData();
        try {
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is a JSON array whose first object carries returnCode; "100" means success, and
     * the rooms are then under chatRoomList.
     */
    private void getFansTeamListData()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends a POST with method getChatRoomList and circleId on top of the public
                // parameters; the parameters are added first, then applied with setPostParams,
                // then sent.
                MyReceiver r = new MyReceiver("http://app.example/myclientapi/dataService");
                r.setPublicParameter(context);
                r.setPostMethod("getChatRoomList");
                r.addPostParams("circleId",circleId);
                r.setPostParams();
                r.connectPost();
                JSONArray result = r.getSource();
                LogUtils.e(result.toString());
                try {
                    // A reply that is empty or lacks a key throws JSONException, which the catch
                    // below only logs, so the list stays as it was.
                    if (result.getJSONObject(0).getString("returnCode").equals("100"))
                    {
                        // The rows are replaced only after success has been confirmed, so a failed
                        // request leaves the old rows in place; on the main thread, as they are the
                        // adapter's.
                        final List<FansTeamListInfo> rows = new ArrayList<FansTeamListInfo>();
                        JSONArray array  = result.getJSONObject(0).getJSONArray("chatRoomList");
                        for (int i = 0; i < array.length(); i++)
                        {
                            FansTeamListInfo fansTeamListInfo = new FansTeamListInfo();
                            fansTeamListInfo.setId(array.getJSONObject(i).getString("id"));
                            fansTeamListInfo.setCreaterUid(array.getJSONObject(i).getString("createrUid"));
                            fansTeamListInfo.setName(array.getJSONObject(i).getString("name"));
                            // The numeric fields must parse as ints, and a missing field in any
                            // one row aborts the whole parse, so a partly bad reply shows none of
                            // its rooms.
                            fansTeamListInfo.setMsgNum(array.getJSONObject(i).getInt("msgNum"));
                            fansTeamListInfo.setOnlinePeople(array.getJSONObject(i).getInt("onlinePeople"));
                            fansTeamListInfo.setTotalPeople(array.getJSONObject(i).getInt("totalPeople"));
                            fansTeamListInfo.setIsJoin(array.getJSONObject(i).getInt("isJoin"));
                            fansTeamListInfo.setDesc(array.getJSONObject(i).getString("description"));
                            fansTeamListInfo.setLogPic(array.getJSONObject(i).getString("logPic"));
                            rows.add(fansTeamListInfo);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                teamListInfos.clear();
                                teamListInfos.addAll(rows);
                            }
                        });
                        // The handler belongs to the main thread, and this message is queued after
                        // the runOnUiThread task, so the redraw sees the new rows.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                    else {
                        // On a non-100 code only returnDesc is logged; the user gets no message.
                        LogUtils.e(result.getJSONObject(0).getString("returnDesc"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind started in onCreate.
        unbindXMPPService();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.leftpic:
                finish();
                break;
            case R.id.righttitle:
                // Without a local user the login page opens; otherwise the create page gets this
                // circle's id.
                if (userInfo != null)
                {
                    Utils.goOtherPage(context, CreateFansTeamActivity.class, circleId);
                }
                else {
                    Utils.goOtherPage(this,Login.class);
                }
                break;
        }
    }


    /**
     * When the connection comes up, registers this activity for status callbacks and, if the
     * session is not authenticated, logs in with the stored XMPP credentials.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppsClientService = ((XmppClientService.XmppBinder) service).getService();
            xmppsClientService.registerConnectionStatusCallback(FansTeamListActivity.this);
            if (!xmppsClientService.isAuthenticated()) {
                String usr = XmppConstants.user_name;
                String password = XmppConstants.user_password;
                LogUtils.v("连接xmpp服务器");
                xmppsClientService.Login(usr, password);

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            xmppsClientService.unRegisterConnectionStatusCallback();
            xmppsClientService = null;
        }
    };

    /**
     * Created while the activity is built on the main thread, so it handles messages there;
     * message 1 redraws the list after a fetch.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    myMultiUserChatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {
        // Only state -1 is acted on, by logging in again with the stored credentials; all other
        // states are ignored.
        if (connectedState == -1) {
            // 连接断开，重新连接
            String usr = XmppConstants.user_name;
            String password = XmppConstants.user_password;
            LogUtils.v("连接xmpp服务器");
            xmppsClientService.Login(usr, password);
        }
    }

    @Override
    public void onNetChange() {
    }

    /**
     * 最大MessageId
     *
     * @param jid
     * @return
     */
    public int getLocalMaxSeq(String jid) {
        // Asks the group chat provider for max(seq) over rows whose room_id equals jid; that
        // aggregate yields a single row, so the loop below keeps its one value, and any exception
        // during the query gives 0.
        int maxSeq = 0;
        Cursor cursor = null;
        try {
            String selection = "room_id=?";
            String[] selectionArgs = { jid };
            cursor = this.getContentResolver().query(
                    GroupChatProvider.CONTENT_URI, new String[] { "max(seq) as maxseq" },
                    selection, selectionArgs, null);
            if (cursor.getCount()>0) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    maxSeq = cursor.getInt(cursor.getColumnIndex("maxseq"));
                    LogUtils.e("maxseq="+maxSeq);
                    cursor.moveToNext();
                }
            } else {
                maxSeq = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            maxSeq = 0;
        }
        cursor.close();
        return maxSeq;
    }

    /**
     * 申请加入对话框
     *
     * @param context
     * @param groupJid
     */
    public  void showApplyDialog(final Context context, final String groupJid) {
        // Full-screen dialog; its send button posts the typed reason as a join request for
        // groupJid and then refetches the room list.
        final Dialog dialog = new Dialog(context, R.style.DialogFullscreen);
        View mview =getLayoutInflater().inflate(R.layout.chatroom_apply, null);

        ImageView back = (ImageView)mview.findViewById(R.id.leftpic);
        TextView title = (TextView)mview.findViewById(R.id.centertitle);
        TextView righttitle = (TextView)mview.findViewById(R.id.righttitle);
        final EditText text = (EditText) mview.findViewById(R.id.apply_reason);
        title.setText("申请理由");
        righttitle.setText("发送");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        righttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textString = text.getText().toString().trim();
                // A blank or whitespace-only reason keeps the dialog open with a toast; every
                // other path below dismisses it.
                if (StringUtils.isEmpty(textString)) {
                    Toast.makeText(context, "请先填写申请理由", Toast.LENGTH_SHORT).show();
                } else {
                    if (xmppsClientService != null && xmppsClientService.isAuthenticated()) {
                        if (userInfo != null)
                        {
                            // Sends the XMPP login name, the reason, the app user name and the
                            // member role constant for this room.
                            xmppsClientService.applyJoinSubmitForm(groupJid, XmppConstants.user_name,
                                    textString, userInfo.getUserName(),XmppConstants.member);
                            Toast.makeText(context, "加入房间申请已发出", Toast.LENGTH_SHORT).show();
                            // Refetches so that the row shows the room state as the server now
                            // reports it.
                            getFansTeamListData();
                        }
                        else {
                            Utils.showToast(context,"你尚未登录",0);
                        }

                    } else {
                        // When the session is not authenticated the request is not sent; a login
                        // is started and the dialog still closes, so the user has to send again.
                        Log.e("sssss", "    服务器未认证");
                        if (xmppsClientService != null) {
                            xmppsClientService.Login(XmppConstants.user_name,
                                    XmppConstants.user_password);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(mview);
        dialog.show();
    }
    /**
     * getCount reads teamListInfos directly, so the list may change only on the main thread, and
     * each change must be followed by notifyDataSetChanged.
     */
    public class MyMultiUserChatAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return teamListInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycles rows through a ViewHolder kept in the view's tag, so findViewById runs only
            // when a row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_fansroomlist_teams, null);
                holder.teamphoto = (CircularImage) view.findViewById(R.id.teamphoto);
                holder.teamname = (TextView) view.findViewById(R.id.teamname);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                holder.state = (ImageView)view.findViewById(R.id.state);
                holder.onlinecount = (TextView) view.findViewById(R.id.onlinecount);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            final FansTeamListInfo chatRoom = teamListInfos.get(i);
            // The logo URL is stored as the image view's tag, so a recycled view that already
            // shows the same URL is not reloaded; for example, a view that showed URL A and is
            // reused for a row with URL A skips display, while a row with URL B loads B and sets
            // tag B.
            if (!chatRoom.getLogPic().equals(holder.teamphoto.getTag())){
                bitmapUtils.display(holder.teamphoto,chatRoom.getLogPic());
                holder.teamphoto.setTag(chatRoom.getLogPic());
            }
            holder.teamname.setText(chatRoom.getName());
            holder.desc.setText(chatRoom.getDesc());
            // Rooms created by the current user hide the state icon; both branches set the online
            // count.
            if (userInfo != null && chatRoom.getCreaterUid().equals(userInfo.getUid()))
            {
                holder.onlinecount.setText(""+chatRoom.getOnlinePeople());
                holder.state.setVisibility(View.GONE);
            }
            else {
                holder.state.setVisibility(View.VISIBLE);
                holder.onlinecount.setText(""+chatRoom.getOnlinePeople());
            }


            // isJoin 1 enters the room, 0 opens details and lets the icon apply, 2 opens details
            // with a waiting icon; other values set no listeners.
            if (chatRoom.getIsJoin() == 1)
            {

                holder.state.setImageResource(R.drawable.joined);
                // Clearing it matters because a recycled view may still carry the apply listener
                // from an isJoin 0 row.
                holder.state.setOnClickListener(null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // join muc
                        if (xmppsClientService != null && xmppsClientService.isAuthenticated())
                        {

                            // The progress dialog covers the join call, which runs right here on
                            // the main thread.
                            progress.show();

                            // The joined room is stored in the shared XmppConstants, where other
                            // screens can read it; null means the join failed.
                            XmppConstants.multiUserChat = xmppsClientService.joinMultiUserChat(
                                    chatRoom.getId(),
                                    XmppConstants.user_password, chatRoom.getId());
                            if (XmppConstants.multiUserChat != null) {
                                XmppConstants.roomJID = chatRoom.getId();
                                xmppsClientService.getMucMeber();
                                ArrayList<UpdateMutHistoryModel> uModelList = new ArrayList<UpdateMutHistoryModel>();
                                UpdateMutHistoryModel uModel = new UpdateMutHistoryModel();
                                uModel.setId(XmppConstants.roomJID);
                                LogUtils.e("房间ID="+XmppConstants.roomJID);
                                // The history request carries the room id, the highest locally
                                // stored seq and a size of 50; for example, a local max of 120
                                // sends seq "120" and size "50", and a room with no stored
                                // messages sends "0".
                                int maxSeq = getLocalMaxSeq(XmppConstants.roomJID);
                                LogUtils.e("房间最大SEQ="+maxSeq);
                                uModel.setSeq(String.valueOf(maxSeq));
                                uModel.setSize("50");
                                uModelList.add(uModel);
                                xmppsClientService.updateHistory(uModelList);
                                Intent intent = new Intent(context,
                                        MutilchatActivity.class);
                                Bundle bundle = new Bundle();
                                ChatRoom room = new ChatRoom();
                                room.setId(chatRoom.getId());
                                room.setTitle(chatRoom.getName());
                                room.setIcon(chatRoom.getLogPic());
                                room.setDes(chatRoom.getDesc());

                                bundle.putSerializable("chatroom", room);
                                intent.putExtras(bundle);
                                // The intent data is the room id followed by "@1007." and the XMPP
                                // host name.
                                Uri userNameUri = Uri.parse(chatRoom.getId() + "@1007."+XmppConstants.HOST_NAME);
                                intent.setData(userNameUri);
                                context.startActivity(intent);

                            } else {
                                Toast.makeText(context, "加入房间失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            progress.dismiss();
                        }
                        else {
                            // If the session is not authenticated a login is started and the user
                            // is told it is reconnecting; the room is not entered, so a later tap
                            // is needed.
                            if (xmppsClientService != null) {
                                xmppsClientService.Login(XmppConstants.user_name,
                                        XmppConstants.user_password);
                                Toast.makeText(context, "服务器未连接，重连中...",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "xmppsClientService为空了",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            else if (chatRoom.getIsJoin() == 0){
                // Tapping an unjoined row clears the shared member lists, requests this room's
                // members with the filter {"t":["4"]}, then opens the detail page; the member
                // request is skipped while the service is null, but the page still opens.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject object = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put("4");
                            object.put("t",jsonArray);
                            LogUtils.e(object.toString());
                            // Cleared before the request so that members of a room opened earlier
                            // are not mixed into this room's lists.
                            XmppConstants.items.clear();
                            XmppConstants.managerItems.clear();
                            XmppConstants.guestItems.clear();
                            if (xmppsClientService != null) {
                                xmppsClientService.getMucMeber_new(chatRoom.getId(),object.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context,
                                GroupDetailActivity.class);
                        Bundle bundle = new Bundle();
                        ChatRoom room = new ChatRoom();
                        room.setId(chatRoom.getId());
                        room.setTitle(chatRoom.getName());
                        room.setIcon(chatRoom.getLogPic());
                        room.setDes(chatRoom.getDesc());

                        bundle.putSerializable("chatroom", room);
                        // Tells the detail page this room's join state, here 0.
                        bundle.putInt("isJoin", chatRoom.getIsJoin());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                holder.state.setImageResource(R.drawable.join);
                // Only unjoined rooms get a clickable state icon, which opens the apply dialog for
                // this room's id.
                holder.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showApplyDialog(context,chatRoom.getId());
                    }
                });

            }
            else if (chatRoom.getIsJoin() == 2)
            {
                // A pending request shows the waiting icon and makes the icon inert; the row opens
                // the same detail page as for isJoin 0 but passes 2.
                holder.state.setImageResource(R.drawable.join_waiting);
                holder.state.setOnClickListener(null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject object = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put("4");
                            object.put("t",jsonArray);
                            LogUtils.e(object.toString());
                            XmppConstants.items.clear();
                            XmppConstants.managerItems.clear();
                            XmppConstants.guestItems.clear();
                            if (xmppsClientService != null) {
                                xmppsClientService.getMucMeber_new(chatRoom.getId(),object.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context,
                                GroupDetailActivity.class);
                        Bundle bundle = new Bundle();
                        ChatRoom room = new ChatRoom();
                        room.setId(chatRoom.getId());
                        room.setTitle(chatRoom.getName());
                        room.setIcon(chatRoom.getLogPic());
                        room.setDes(chatRoom.getDesc());

                        bundle.putSerializable("chatroom", room);
                        bundle.putInt("isJoin", chatRoom.getIsJoin());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
            return view;
        }
        /**
         * Caches one row's child views so recycled rows skip the lookups.
         */
        private class ViewHolder {

            CircularImage teamphoto;
            TextView teamname;
            TextView desc;

            ImageView state;
            TextView onlinecount;
        }
    }

}
