/*
 * Lists members for the user given by the "uid" extra: recommended, followed or fans, chosen by
 * the "type" extra. The list scrolls to load more and has pull-down disabled. Worker threads fetch
 * pages of 20 through DataPost and parse them with Gson into MemberListInfo. The rows are changed
 * on the main thread, and then REFISH_FIRENDS is posted so MyHandler refreshes the adapter and
 * decides whether more pages remain. Row follow actions arrive as RE_LIST_JOIN messages and are
 * carried out by memberFollow on another worker thread.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class HomeRecommendFriendsActivity extends Activity implements View.OnClickListener  {

    @ViewInject(R.id.centertitle)
    private TextView centertitle;
    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView pullToRefreshListView;

    @ViewInject(R.id.leftpic)
    private ImageView leftpic;
    /**
     * Created in onCreate on the main thread. Worker threads and the adapter post their messages
     * to it.
     */
    private MyHandler handler;
    /**
     * Only REFISH_FIRENDS, REFISH_NO and RE_LIST_JOIN are handled in MyHandler. RE_LIST_JOIN carries
     * the row index in arg1.
     */
    private final int REFISH_FIRENDS = 1, REFISH_NO = 2, RE_LIST_JOIN = 10, RE_JOIN_OK = 11, RE_JOIN_NO = 12;
    private Context context;
    /**
     * The last parsed response, which supplies the current and total page numbers used for paging.
     */
    private MemberListInfo firendsListInfo;
    /**
     * The same list instance is given to the adapter and changed in place, so notifyDataSetChanged
     * shows every update.
     */
    private List<AtUserInfo> firendsInfos;
    private FirendsAdapter adapter;
    private ListView listView;
    /**
     * Both come from intent extras and go into every member-list request.
     */
    private String type = "", uid = "";
    private UserInfo info;
    /**
     * Computed once in onCreate and handed to the adapter.
     */
    private Boolean JoinType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_recommend_activity);
        ViewUtils.inject(this);
        context = this;
        handler = new MyHandler();
        // The type extra must be present because equals is called on it. uid is dereferenced only
        // when a stored user exists.
        type = getIntent().getStringExtra("type");
        uid = getIntent().getStringExtra("uid");
        try {
            info = UserDB_dao.getUsedUser(User.class,
                    MyApplication.userDb);
            // True only when a stored user is viewing another uid's list. If the database read
            // throws, it stays false.
            if (info != null && !uid.equals(info.getUid())) {
                JoinType = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Any other type leaves the title as the layout sets it.
        if (type.equals("recommend")) {
            centertitle.setText("推荐关注");
        } else if (type.equals("follow")) {
            centertitle.setText("关注");
        } else if (type.equals("fans")) {
            centertitle.setText("粉丝");
        }
        firendsInfos = new ArrayList<>();
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setPullRefreshEnabled(false);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setFocusable(false);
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
                        // 加载更多数据
                        getMoreFriends();
                    }
                });
        // Starts the first refresh in code, because the user cannot pull down.
        pullToRefreshListView.doPullRefreshing(true, 0);
        leftpic.setOnClickListener(this);
    }

    /**
     * munber indexes firendsInfos. With no stored user, the login page opens instead. A followed
     * value of 1 or 3 sends action 2, and any other value sends action 1; for example, a row with
     * followed 0 sends 1. On returnCode "100" the row takes the server's new followed value and
     * the list refreshes.
     */
    private void memberFollow(final int munber) {
        try {
            final UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
            if (user != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array;
                            if (firendsInfos.get(munber).getFollowed() == 1 || firendsInfos.get(munber).getFollowed() == 3) {
                                array = DataPost.memberFollow(context, firendsInfos.get(munber).getUid(), 2);
                            } else {
                                array = DataPost.memberFollow(context, firendsInfos.get(munber).getUid(), 1);
                            }
                            JSONObject object = array.getJSONObject(0);
                            if (object != null && object.getString("returnCode").equals("100")) {
                                firendsInfos.get(munber).setFollowed(object.getInt("followed"));
                                //更新关注列表
                                handler.sendEmptyMessage(REFISH_FIRENDS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                Utils.goOtherPage(context, Login.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page one with 20 rows and replaces all current rows. This runs for the first refresh
     * and on every onRestart.
     */
    private void getFriends() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    JSONArray jsonArray = DataPost.getMemberList(context,
                            "", uid, type, 1, 20);
                    if (jsonArray != null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        firendsListInfo = new Gson().fromJson(
                                jsonObject.toString(), MemberListInfo.class);
                        if (firendsListInfo != null
                                && firendsListInfo.getMemberList() != null) {
                            // The list behind the adapter changes on the main thread only.
                            final List<AtUserInfo> page = firendsListInfo.getMemberList();
                            // runOnUiThread, called from a worker thread, queues this on the main
                            // looper before the handler message below. So the list is updated
                            // before notifyDataSetChanged runs.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    firendsInfos.clear();
                                    firendsInfos.addAll(page);
                                }
                            });

                            handler.sendEmptyMessage(REFISH_FIRENDS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for the page after the last response's current page; after page 2 it requests page 3.
     * New rows are appended. Without an earlier response it asks for page 1; firendsListInfo
     * advances only when a new one parses.
     */
    private void getMoreFriends() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any path without new rows reaches REFISH_NO in finally, so the loading footer is
                // always dismissed. This covers a null array, a null member list and a JSON error.
                boolean loaded = false;
                try {

                    JSONArray jsonArray = DataPost.getMemberList(context,
                            "", uid, type, firendsListInfo == null ? 1 : firendsListInfo.getCurrentPage() + 1, 20);
                    if (jsonArray != null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        firendsListInfo = new Gson().fromJson(
                                jsonObject.toString(), MemberListInfo.class);
                        if (firendsListInfo != null
                                && firendsListInfo.getMemberList() != null) {
                            final List<AtUserInfo> page = firendsListInfo.getMemberList();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    firendsInfos.addAll(page);
                                }
                            });
                            handler.sendEmptyMessage(REFISH_FIRENDS);
                            loaded = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    if (!loaded) {
                        handler.sendEmptyMessage(REFISH_NO);
                    }
                }
            }
        }).start();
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
     * REFISH_FIRENDS and REFISH_NO both end the pull-up and pull-down states, whichever one
     * started the load.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFISH_FIRENDS:
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // Scroll loading stops once the current page equals the total, for example on
                    // page 3 of 3. Otherwise it stays enabled.
                    if (firendsListInfo.getCurrentPage() == firendsListInfo
                            .getTotalPage()) {
                        pullToRefreshListView.setHasMoreData(false);
                    } else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
                case REFISH_NO:
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    break;
                case RE_LIST_JOIN:
                    int munber = msg.arg1;
                    memberFollow(munber);
                    break;
            }
        }
    }

    /**
     * Each return from the stopped state reloads page one, replacing any rows that were added by
     * scrolling.
     */
    protected void onRestart() {
        super.onRestart();
        getFriends();
    }


}
