/*
 * Shows a pull-to-refresh list of the people who can be invited to the chat room named by the
 * "roomid" intent extra, loading it from a web service one page at a time on a background thread.
 * Each load parses rows into a local list and posts them to the main thread to merge into
 * mucMbers, which the adapter reads. It then sends message 99 so the handler can end the refresh
 * animations, redraw, and allow pull-up loading only while more pages remain. Tapping an invite
 * label sends the invitation through MutilchatActivity's static service and marks that row as
 * invited.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.InvititationMember;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.muc_invitation_activity)
public class MucInvitationActivity extends Activity implements ConnectionStatusCallback {

    @ViewInject(R.id.topitem)
    RelativeLayout topitem;
    @ViewInject(R.id.centertitle)
    TextView centertitle;
    @ViewInject(R.id.righttitle)
    TextView righttitle;
    @ViewInject(R.id.leftpic)
    ImageView leftpic;
    @ViewInject(R.id.mucmemberListView)
    private PullToRefreshListView pullToRefreshListView;
    ListView mucmemberListView;
    private BitmapUtils bitmapUtils;
    private Context context;
    private String chatRoomId = "";//群组Id
    /**
     * currentPage is the 1-based page last requested, and toutalPage is the page count from the
     * last good response. Both are shared by the refresh listeners, the worker thread and the
     * handler.
     */
    private int currentPage = 1;
    private int toutalPage = 0;
    private UserInfo userInfo;
    List<InvititationMember> mucMbers = new ArrayList<InvititationMember>();
    MyMucMemberAdapter mAdapter ;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The injection must run before any view field is touched below.
        ViewUtils.inject(this);
        context = this;
        bitmapUtils = new BitmapUtils(this);
        centertitle.setText("邀请加入");
        chatRoomId = getIntent().getStringExtra("roomid");
        // Without a room id there is nothing to list, so the screen closes.
        if (StringUtils.isEmpty(chatRoomId))
            finish();
        leftpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
		 * 初始化成员列表
		 */
        mucmemberListView = pullToRefreshListView.getRefreshableView();
        mucmemberListView.setDividerHeight(1);
        // 不显示底部分割线
        mucmemberListView.setFooterDividersEnabled(false);
        mAdapter = new MyMucMemberAdapter();
        mucmemberListView.setAdapter(mAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                currentPage = 1;
                getFriendsData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, when the first load reports totalPage 3, pulling up loads page 2
                // and then page 3. At page 3 the check fails and nothing is requested.
                if (mucMbers != null && toutalPage > currentPage) {
                    currentPage++;
                    getFriendsData();
                }
            }
        });
        getFriendsData();
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // The user is reloaded on every resume because the invite click sends this user's name
            // as the inviter. If the read throws, the previous value is kept.
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread and requests currentPage as it stands when the thread reads
     * it.
     */
    private void getFriendsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyReceiver myReceiver = new MyReceiver("http://service.example/myclientapi/dataService");
                myReceiver.setPublicParameter(MucInvitationActivity.this);
                myReceiver.setPostMethod("getIMGroupInviteMemberList");
                // The request carries the room id, the page number and a page size of 10.
                myReceiver.addPostParams("chatRoomId", chatRoomId);
                myReceiver.addPostParams("page", currentPage);
                myReceiver.addPostParams("number", 10);
                myReceiver.setPostParams();
                myReceiver.connectPost();
                // The first object of the response array holds returnCode, totalPage and
                // memberList.
                JSONArray json = myReceiver.getSource();
                LogUtils.e(json.toString());
                try {
                    if (json.getJSONObject(0).getString("returnCode").equals("100")) {
                        // Page 1 replaces the list and later pages append to it, on the main thread,
                        // as the list is the adapter's. For example, with totalPage 3 and 10 per
                        // page, pulling up twice after the first load gives 30 rows.
                        final boolean first = currentPage == 1;
                        final List<InvititationMember> rows = new ArrayList<InvititationMember>();
                        // toutalPage is written here on the worker thread and read later by the
                        // handler to decide whether pull-up loading stays on.
                        toutalPage = json.getJSONObject(0).getInt("totalPage");
                        JSONArray friendAry = json.getJSONObject(0).getJSONArray("memberList");
                        for (int i = 0; i < friendAry.length(); i++) {
                            InvititationMember mucMber = new InvititationMember();
                            mucMber.setUserId(friendAry.getJSONObject(i).getString("uid"));
                            mucMber.setUsername(friendAry.getJSONObject(i).getString("username"));
                            mucMber.setAvatar(friendAry.getJSONObject(i).getString("avatar"));
                            mucMber.setIsJoined(friendAry.getJSONObject(i).getInt("isJoined"));
                            rows.add(mucMber);
                        }
                        // The rows are built off the main thread, but only the main thread changes
                        // mucMbers, because the adapter reads it while drawing.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (first)
                                    mucMbers.clear();
                                mucMbers.addAll(rows);
                            }
                        });
                        // The handler runs on the main looper, so this message queues after the
                        // merge posted above, and notifyDataSetChanged sees the new rows.
                        handler.sendEmptyMessage(99);
                    } else {
                        // A failed page undoes the increment made by pull-up, so the same page is
                        // requested again next time. Page 1 is never decremented.
                        if (currentPage > 1)
                            currentPage--;
                        handler.sendEmptyMessage(99);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handled like a failed one: the page is rolled back
                    // and the refresh is still ended.
                    if (currentPage > 1)
                        currentPage--;
                    handler.sendEmptyMessage(99);
                }
            }
        }).start();
    }

    private class ViewHolder {
        ImageView invitation_head;
        TextView invitation_name;
        TextView invitation_text;
        TextView invitation;
    }


    public class MyMucMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes straight from mucMbers, so an empty list shows no rows.
            return mucMbers.size() > 0 ? mucMbers.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invitation, null);
                holder.invitation_head = (ImageView) convertView.findViewById(R.id.invitation_head);
                holder.invitation_name = (TextView) convertView.findViewById(R.id.invitation_name);
                holder.invitation_text = (TextView) convertView.findViewById(R.id.invitation_text);
                holder.invitation = (TextView) convertView.findViewById(R.id.invitation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.invitation_name.setText(mucMbers.get(position).getUsername());
            bitmapUtils.display(holder.invitation_head, mucMbers.get(position).getAvatar());
            // isJoined 0 gives a clickable invite label, 1 gives the joined label, and any other
            // value (2 is set after a successful invite) gives the invited label.
            if (mucMbers.get(position).getIsJoined() == 0) {
                holder.invitation.setText("邀请");
                holder.invitation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per binding, so the listener is replaced each time
                        // a recycled view is bound to a new row.
                        invitation(userInfo.getUserName(), mucMbers.get(position).getUserId(), position);
                    }
                });

            } else if (mucMbers.get(position).getIsJoined() == 1) {
                holder.invitation.setText("已加入");
                // The listener is cleared because a recycled view may still carry one from an
                // invitable row.
                holder.invitation.setOnClickListener(null);
            } else {
                holder.invitation.setText("已邀请");
                holder.invitation.setOnClickListener(null);
            }

            return convertView;
        }
    }

    public void invitation(String inviter_name, String invitee_id, final int position) {
        // The room id comes from MutilchatActivity.chatRoom, not from chatRoomId. On success the
        // row's isJoined becomes 2, so after the redraw it shows the invited label and can no
        // longer be clicked.
        if (MutilchatActivity.xmppClientService.invitation(MutilchatActivity.chatRoom.getId(), inviter_name, invitee_id)) {
            mucMbers.get(position).setIsJoined(2);
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message 99 is sent after every load, whether it succeeded or failed, so the pull animations
     * always end.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    // For example, with toutalPage 3 and currentPage 3, pull-up loading is turned
                    // off. Before any successful load toutalPage is 0, so it also stays off.
                    if (mucMbers != null && toutalPage > currentPage){
                        pullToRefreshListView.setPullLoadEnabled(true);
                    }else {
                        pullToRefreshListView.setPullLoadEnabled(false);
                    }
                    break;
            }
        }
    };

    /**
     * Connection state changes are ignored, and the list does not react to them.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

    }

}
