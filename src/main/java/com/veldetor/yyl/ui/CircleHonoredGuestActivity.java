/*
 * Lists the members of one circle, fetched 20 at a time, and lets the user follow or unfollow a
 * member from the list. getFriends loads page 1 and replaces the rows, and getMoreFriends appends
 * the page after the last one parsed. Both run on worker threads, change the adapter's list only
 * on the main thread, and then post REFISH_FIRENDS, which MyHandler answers by redrawing, ending
 * the indicators and setting whether more pages exist. The adapter is given the same handler, and
 * a RE_LIST_JOIN message from it carries a row index into memberFollow, which also reports back
 * through REFISH_FIRENDS.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.FirendsAdapter;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.MemberListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleHonoredGuestActivity extends Activity implements
        View.OnClickListener {
    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView pullToRefreshListView;

    private ListView listView;
    @ViewInject(R.id.leftpic)
    private ImageView leftpic;
    @ViewInject(R.id.centertitle)
    private TextView centertitle;
    private FirendsAdapter adapter;
    /**
     * The list the adapter shows; it is cleared or extended only on the main thread, except in
     * memberFollow, which sets one row's followed value from its worker thread.
     */
    private List<AtUserInfo> firendsInfos;
    /**
     * Last parsed page; MyHandler reads its current and total page, and getMoreFriends reads its
     * current page to pick the next one.
     */
    private MemberListInfo firendsListInfo;
    private Context context;
    private UserInfo info;
    /**
     * Message code for "rows changed": redraw, end both indicators and update the has-more-data
     * flag.
     */
    private final int REFISH_FIRENDS = 1;
    private final int REFISH_NO = 2;
    private MyHandler handler;
    /**
     * Message code whose arg1 is the index of a row in firendsInfos to pass to memberFollow.
     */
    private final int RE_LIST_JOIN = 10;
    private final int RE_JOIN_OK = 11;
    private final int RE_JOIN_NO = 12;
    /**
     * Circle id sent with every member-list request, read from the "detail" string extra.
     */
    private String circieId = "";
    private Boolean JoinType = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.home_recommend_activity);
        // Must run before any injected view is touched, which here is the setText call on the next
        // lines.
        ViewUtils.inject(this);
        context = this;
        handler = new MyHandler();
        circieId = getIntent().getStringExtra("detail");
        Log.e("zzzzz", "  circieId  " + circieId);
        centertitle.setText("达人");
        firendsInfos = new ArrayList<>();
        // Loading is by scrolling to the end, which calls onPullUpToRefresh and so getMoreFriends;
        // pull-down is switched off.
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(false);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setFocusable(false);
        // The handler is passed in so the adapter has a way to send RE_LIST_JOIN back to this
        // activity.
        adapter = new FirendsAdapter(context, firendsInfos, JoinType, handler);
        listView.setAdapter(adapter);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getFriends();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getMoreFriends();

                    }
                });
        // Asks the view to start a refresh at once so the first page loads as the screen opens.
        pullToRefreshListView.doPullRefreshing(true, 0);
        leftpic.setOnClickListener(this);


    }


    /**
     * 加关注
     *
     * @param munber
     */
    private void memberFollow(final int munber) {
        // A stored user from the local database counts as logged in; without one, no request is
        // made and the login screen opens instead.
        try {
            UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
            if (user != null) {
                //是否登录
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray obj;
                            // The action code depends on the row's followed value. A value of 1 or
                            // 3 sends action 2, and any other value sends action 1; for example,
                            // followed 0 sends 1 and followed 3 sends 2.
                            if (firendsInfos.get(munber).getFollowed() != 1
                                    && firendsInfos.get(munber).getFollowed() != 3) {
                                obj = DataPost.memberFollow(context, firendsInfos
                                        .get(munber).getUid(), 1);
                            } else {
                                obj = DataPost.memberFollow(context, firendsInfos
                                        .get(munber).getUid(), 2);

                            }
                            JSONObject jsonObject = obj.getJSONObject(0);
                            if (jsonObject != null) {
                                // Only a returnCode of "100" updates the row, and the row then
                                // takes the followed value from the response rather than one
                                // computed here.
                                if (jsonObject.getString("returnCode").equals(
                                        "100")) {
                                    firendsInfos.get(munber).setFollowed(
                                            jsonObject.getInt("followed"));
                                    handler.sendEmptyMessage(REFISH_FIRENDS);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            } else {
                // No thread is started in this branch, so the list and indicators stay as they
                // were.
                Utils.goOtherPage(context, Login.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void getFriends() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Always requests page 1 with 20 rows. The list is cleared and refilled only
                    // after a non-null member list is parsed, on the main thread, as it is the
                    // adapter's.
                    JSONArray obj = DataPost.getMemberLists(context, circieId, 1,
                            20);
                    if (obj != null) {
                        JSONObject json2 = obj.getJSONObject(0);
                        firendsListInfo = new Gson().fromJson(json2.toString(),
                                MemberListInfo.class);
                        if (firendsListInfo != null
                                && firendsListInfo.getMemberList() != null) {
                            final List<AtUserInfo> page = firendsListInfo.getMemberList();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    firendsInfos.clear();
                                    firendsInfos.addAll(page);
                                }
                            });
                            // Posted after the runnable above on the same main queue, so MyHandler
                            // sees the refilled list and the new firendsListInfo.
                            handler.sendEmptyMessage(REFISH_FIRENDS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        }).start();
    }

    private void getMoreFriends() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The next page comes from the last parsed response, for example page 3 after
                    // page 2, or page 1 when no earlier getFriends has set firendsListInfo.
                    JSONArray obj = DataPost.getMemberLists(context, circieId,
                            firendsListInfo == null ? 1 : firendsListInfo.getCurrentPage() + 1, 20);
                    if (obj != null) {
                        JSONObject json2 = obj.getJSONObject(0);
                        firendsListInfo = new Gson().fromJson(json2.toString(),
                                MemberListInfo.class);
                        if (firendsListInfo != null
                                && firendsListInfo.getMemberList() != null) {
                            final List<AtUserInfo> page = firendsListInfo.getMemberList();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    firendsInfos.addAll(page);
                                }
                            });
                            // As in getFriends, this follows the append on the main queue, so the
                            // new rows are counted before the has-more flag is set.
                            handler.sendEmptyMessage(REFISH_FIRENDS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * On a parse failure both indicators are ended on the main thread, whichever direction started
     * the load, so the list does not stay in the loading state.
     */
    private void onLoadFailed() {
        runOnUiThread(new Runnable() {
            public void run() {
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftpic:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the login screen opened by memberFollow,
        // reloads page 1 and replaces the rows.
        getFriends();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFISH_FIRENDS:
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // More data is offered until the current page equals the total; for example,
                    // page 3 of 3 turns scroll loading off, and page 2 of 3 keeps it on.
                    if (firendsListInfo.getCurrentPage() == firendsListInfo
                            .getTotalPage()) {
                        pullToRefreshListView.setHasMoreData(false);
                    } else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
                // The adapter chooses the row; arg1 is used as an index into firendsInfos.
                case RE_LIST_JOIN:
                    int number = msg.arg1;
                    memberFollow(number);
                    break;


                default:
                    break;
            }
        }
    }

}
