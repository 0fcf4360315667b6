/*
 * Shows the posts for one tag as a pull-to-refresh list; the tag is taken from the "detail" extra
 * with every '#' removed. A pull-down runs getData, which fetches page 1 on a worker thread, and
 * reaching the list end runs getMoreData, which fetches the page after invitationListInfo's
 * current one. Each worker queues its list change on the main thread, then sends a message whose
 * handler notifies the adapter, ends the indicators and compares currentPage with totalPage to
 * decide whether more loading stays on. A "PRAISE" broadcast, registered in onCreate and
 * unregistered in onDestroy, raises the like or reply count of matching rows in place.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchList extends Activity implements View.OnClickListener {

    private Context context;
    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView pullToRefreshListView;
    @ViewInject(R.id.leftpic)
    private ImageView leftpic;
    @ViewInject(R.id.righttitle)
    private TextView righttitle;
    @ViewInject(R.id.centertitle)
    private TextView centertitle;

    private ListView mListView;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views.
     */
    private myHandler handler;
    /**
     * Message code sent after each page load; its branch switches scroll loading on or off.
     */
    private final int RE_ADAPTER = 1;
    /**
     * Message code sent by the broadcast receiver; its branch sets the has-more-data flag instead.
     */
    private final int ADD_ADAPTER = 2;
    /**
     * Rows handed to plazaAdapter; every change to them is made on the main thread and followed by
     * a notify on the adapter.
     */
    private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();
    private PlazaAdapter plazaAdapter;
    /**
     * Last parsed page, written by the worker threads and read in the handler; its currentPage
     * picks the next page to fetch, and comparing it with totalPage marks the end of the list.
     */
    private InvitationListInfo invitationListInfo;
    private String tags;
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_result_list);
        // The caller must supply the "detail" extra. Example: "#cats# " becomes "cats", which the
        // title shows again as "#cats#".
        tags = getIntent().getStringExtra("detail").replace("#", "").trim();
        // Injection must come before intnPage, which uses every @ViewInject field.
        ViewUtils.inject(this);
        handler = new myHandler();
        context = this;
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PRAISE");
        // Registered on this activity, which pairs it with the unregister in onDestroy.
        context.registerReceiver(receiveBroadCast, intentFilter);
        intnPage();
    }

    private void intnPage() {
        centertitle.setText("#" + tags + "#");
        righttitle.setBackgroundResource(R.drawable.home_post_btn_bg);
        // Pull-up loading is off; further pages come from reaching the list end while scroll
        // loading is enabled.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        mListView = pullToRefreshListView.getRefreshableView();
        // Image loads pause while the list flings, but not during a normal touch scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(MyApplication.bitmapUtils, false, true));
        mListView.setDividerHeight(0);
        mListView.setFocusable(false);
        mListView.setVerticalScrollBarEnabled(false);
        plazaAdapter = new PlazaAdapter(context, invitationInfos, MyApplication.bitmapUtils, false, true, true);
        mListView.setAdapter(plazaAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreData();

            }
        });
        // Called only after the refresh listener above is set, so the first load reaches getData.
        pullToRefreshListView.doPullRefreshing(true, 0);
        leftpic.setOnClickListener(this);
        righttitle.setOnClickListener(this);
    }

    /**
     * Fetches page 1 (20 posts) on a worker thread and replaces the list on the main thread. A
     * null response leaves the list untouched; a JSONException ends the pull-down indicator.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonObject = DataPost.getTopicList(context, "gc", tags, 0, -1, "time", 1, 20);
                    if (jsonObject != null) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(0);
                        invitationListInfo = new Gson().fromJson(jsonObject1.toString(), InvitationListInfo.class);
                        // The list behind the adapter changes on the main thread only.
                        final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                invitationInfos.clear();
                                invitationInfos.addAll(page);
                            }
                        });
                        // Both this message and the runOnUiThread task above wait on the main
                        // queue, and the task was queued first. The list is therefore replaced
                        // before the handler notifies the adapter.
                        handler.sendEmptyMessage(RE_ADAPTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pullToRefreshListView.onPullDownRefreshComplete();
                        }
                    });
                }
            }
        }).start();
    }

    private void getMoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for currentPage + 1, or page 1 when no earlier load has succeeded.
                    JSONArray jsonObject = DataPost.getTopicList(context, "gc", tags, 0, -1, "time", invitationListInfo == null ? 1 : invitationListInfo.getCurrentPage() + 1, 20);
                    if (jsonObject != null) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(0);
                        invitationListInfo = new Gson().fromJson(jsonObject1.toString(), InvitationListInfo.class);
                        final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Appends rather than replaces, so rows from every page loaded so
                                // far stay in the list.
                                invitationInfos.addAll(page);
                            }
                        });
                        // Uses RE_ADAPTER, so loading the last page switches scroll loading off.
                        handler.sendEmptyMessage(RE_ADAPTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftpic:
                finish();
                break;
            case R.id.righttitle:
                // Opens the post screen with the current tag, already stripped of '#'.
                Utils.goOtherPage(context, PostMessageActivity.class,tags);
                break;
            default:
                break;
        }
    }

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RE_ADAPTER:
                    plazaAdapter.notifyDataSetChanged();
                    // ends the pull-down or the load-more (view calls, so here on the UI thread)
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // Example: currentPage 3 of totalPage 3 turns scroll loading off, while page 2
                    // of 3 keeps it on.
                    if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
                        pullToRefreshListView.setScrollLoadEnabled(false);
                    } else {
                        pullToRefreshListView.setScrollLoadEnabled(true);
                    }
                    break;
                case ADD_ADAPTER:
                    plazaAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // Reached only from the receiver. Only the has-more-data flag changes here;
                    // scroll loading keeps its last setting.
                    if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
                        pullToRefreshListView.setHasMoreData(false);
                    } else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws, so the call is wrapped and
            // the error is only logged.
            context.unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1. An intent without "data" matches only a row whose id is
            // -1, and any type other than 1 or 2 changes nothing.
            int message = intent.getIntExtra("data", -1);
            int type = intent.getIntExtra("type", -1);
            Log.e("qqqqq", "message   " + message);
            for (int i = 0; i < invitationInfos.size(); i++) {
                // Type 2 marks the row liked and adds one like; type 1 adds one reply. Each
                // matching row sends its own ADD_ADAPTER message.
                if (type == 2) {
                    if (invitationInfos.get(i).getId() == message) {
                        invitationInfos.get(i).setLiked(1);
                        invitationInfos.get(i).setLikeNum(invitationInfos.get(i).getLikeNum() + 1);
                        handler.sendEmptyMessage(ADD_ADAPTER);
                    }
                } else if (type == 1) {
                    if (invitationInfos.get(i).getId() == message) {
                        invitationInfos.get(i).setReplyNum(invitationInfos.get(i).getReplyNum() + 1);
                        handler.sendEmptyMessage(ADD_ADAPTER);
                    }
                }
            }
        }
    }

}
