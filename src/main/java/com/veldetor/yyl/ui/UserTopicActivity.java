/*
 * Shows the current user's topic posts in a pull-to-refresh list that loads one page of 10 at a
 * time. A pull-down, also triggered once at start, fetches page 1 on a worker thread; a load-more
 * fetches the page after the last one received. Each load replaces invitationListInfo with the
 * response, changes invitationInfos on the UI thread, then sends RE_ADAPTER so myHandler refreshes
 * the adapter, ends the indicators and sets scroll loading from the page counters. A receiver for
 * the "PRAISE" action updates like and reply counts of matching posts in place and sends
 * ADD_ADAPTER. The receiver is registered in onCreate and unregistered in onDestroy.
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
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子
 */
public class UserTopicActivity extends Activity implements View.OnClickListener{
    private Context context;
    @ViewInject(R.id.centertitle)
    private TextView centertitle;
    @ViewInject(R.id.righttitle)
    private TextView righttitle;
    @ViewInject(R.id.leftpic)
    private ImageView leftpic;

    @ViewInject(R.id.pullToRefreshListView)
    private PullToRefreshListView pullToRefreshListView;
    private PlazaAdapter plazaAdapter;
    private ListView mListView;
    private InvitationListInfo invitationListInfo;
    private UserInfo userInfo;
    private ReceiveBroadCast receiveBroadCast;

    /**
     * Message codes for myHandler. RE_ADAPTER follows a page load and ADD_ADAPTER follows a
     * broadcast update.
     */
    private final int RE_ADAPTER=1,ADD_ADAPTER=2;
    private myHandler handler;
    /**
     * PlazaAdapter is built with this list. The code changes it in place and then notifies the
     * adapter, instead of swapping in a new list.
     */
    private List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_search_result_list);
        ViewUtils.inject(this);
        handler = new myHandler();
        context = this;
        // Registered dynamically without a handler, so onReceive runs on the main thread, the same
        // thread that changes the list and notifies the adapter.
        receiveBroadCast=new ReceiveBroadCast();
        IntentFilter filter=new IntentFilter();
        filter.addAction("PRAISE");
        context.registerReceiver(receiveBroadCast, filter);
        try {
            // getData and getMoreData parse this user's uid as an int for each request. A
            // DbException leaves userInfo null.
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        }catch(DbException e){
            e.printStackTrace();
        }
        intnPage();
    }

    private void intnPage() {
        centertitle.setText("图文");
        righttitle.setVisibility(View.GONE);

        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        mListView = pullToRefreshListView.getRefreshableView();
        // With xUtils PauseOnScrollListener, false and true mean bitmap loading keeps running
        // during a touch scroll and pauses only during a fling.
        mListView.setOnScrollListener(new PauseOnScrollListener(MyApplication.bitmapUtils, false, true));
        mListView.setDividerHeight(0);
        mListView.setFocusable(false);
        mListView.setVerticalScrollBarEnabled(false);
        plazaAdapter = new PlazaAdapter(context,invitationInfos,MyApplication.bitmapUtils,false,true,true);
        mListView.setAdapter(plazaAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                getData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                getMoreData();
            }
        });

        // Puts the list into the pull-down state in code, so onPullDownToRefresh calls getData and
        // page 1 loads without a gesture.
        pullToRefreshListView.doPullRefreshing(true, 0);

        leftpic.setOnClickListener(this);
        righttitle.setOnClickListener(this);
    }


    private void getData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = null;
                try {
                    // Requests page 1 with 10 items sorted by "time" for the user's uid. Only
                    // element 0 of the returned array is parsed into InvitationListInfo.
                    jsonArray = DataPost.getTopicList(context,"","",0,Integer.parseInt(userInfo.getUid()),"time",1,10);
                    if(jsonArray!=null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
                        // The list behind the adapter changes on the main thread only.
                        final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                invitationInfos.clear();
                                invitationInfos.addAll(page);
                            }
                        });
                        // runOnUiThread from a worker thread and sendEmptyMessage both queue on
                        // the main looper in order. The list is therefore refilled before
                        // myHandler notifies the adapter.
                        handler.sendEmptyMessage(RE_ADAPTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        }).start();
    }
    private void getMoreData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray jsonArray = null;
                try {
                    // Asks for the page after the last response; if the last response was page 2,
                    // this requests page 3. The new items are appended, not swapped in as getData
                    // does.
                    jsonArray = DataPost.getTopicList(context,"","",0,Integer.parseInt(userInfo.getUid()),"time",invitationListInfo.getCurrentPage()+1,10);
                    if(jsonArray!=null) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
                        final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                invitationInfos.addAll(page);
                            }
                        });
                        handler.sendEmptyMessage(RE_ADAPTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        }).start();
    }

    /**
     * Ends both indicators because the same failure path serves the pull-down and the load-more,
     * and only one of them is active.
     */
    private void onLoadFailed(){
        runOnUiThread(new Runnable() {
            public void run() {
                pullToRefreshListView.onPullUpRefreshComplete();
                pullToRefreshListView.onPullDownRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.leftpic:
                finish();
                break;
        }
    }

    /**
     * 接收点赞和评论广播
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,Intent intent){
            // "data" holds the post id. Type 2 marks the post liked and adds one like; type 1 adds
            // one reply; any other type changes nothing.
            int id=intent.getIntExtra("data", -1);
            int type=intent.getIntExtra("type",-1);
            Log.e("qqqqq","message   "+id);
            // Scans every post and sends ADD_ADAPTER once for each post whose id matches.
            for(int i = 0;i<invitationInfos.size();i++){
                if(type==2){
                    if(invitationInfos.get(i).getId()==(id)){
                        invitationInfos.get(i).setLiked(1);
                        invitationInfos.get(i).setLikeNum(invitationInfos.get(i).getLikeNum()+1);
                        handler.sendEmptyMessage(ADD_ADAPTER);
                    }
                }else if(type==1){
                    if(invitationInfos.get(i).getId()==(id)){
                        invitationInfos.get(i).setReplyNum(invitationInfos.get(i).getReplyNum()+1);
                        handler.sendEmptyMessage(ADD_ADAPTER);
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        try{
            // unregisterReceiver throws if the receiver is not registered; any exception here is
            // only printed.
            context.unregisterReceiver(receiveBroadCast);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RE_ADAPTER:
                    plazaAdapter.notifyDataSetChanged();
                    // ends the pull-down or the load-more (view calls, so here on the UI thread)
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // If currentPage is 3 and totalPage is 3, scroll loading is switched off; at
                    // page 2 of 3 it stays on.
                    if(invitationListInfo.getCurrentPage()==invitationListInfo.getTotalPage()){
                        pullToRefreshListView.setScrollLoadEnabled(false);
                    }else {
                        pullToRefreshListView.setScrollLoadEnabled(true);
                    }
                    break;
                case ADD_ADAPTER:
                    plazaAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // After a like or reply update, the same page comparison sets setHasMoreData
                    // instead of turning scroll loading on or off.
                    if(invitationListInfo.getCurrentPage()==invitationListInfo.getTotalPage()){
                        pullToRefreshListView.setHasMoreData(false);
                    }else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
