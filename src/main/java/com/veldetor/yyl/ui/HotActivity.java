/*
 * Shows the hot-post list as a fragment whose view is built once and reused on later onCreateView
 * calls. On the first build, it starts a pull-down refresh and shows any page cached under "hot"
 * at once. getData fetches page 1 on a worker thread, caches its JSON under "hot" and sends
 * RE_ADAPTER, whose handler replaces the rows with that page. getMoreData fetches the next page,
 * appends it on the main thread and sends ADD_ADAPTER. A JSONException, or a load-more before any
 * page exists, sends RE_ADAPTER_NO, which only ends the indicators. A "PRAISE" broadcast raises
 * the like and reply counts of matching rows.
 */
package com.veldetor.yyl.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.PlazaAdapter;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.xutils.bitmap.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点列表
 */
public class HotActivity extends Fragment {

    /**
     * Kept between onCreateView calls, so the list, adapter and listeners are set up only once.
     */
    private View view;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private myHandler handler;
    private final int RE_ADAPTER = 1;
    private final int ADD_ADAPTER = 2;
    /**
     * Message code for a failed or skipped load: it ends the indicators without touching the rows
     * or the has-more flag.
     */
    private final int RE_ADAPTER_NO = 3;
    /**
     * Static, so the rows outlive this fragment and are shared by every instance of it.
     */
    public static List<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();
    private PlazaAdapter plazaAdapter;
    private InvitationListInfo invitationListInfo;
    /**
     * Set in onPause, so that onResume gives focus back to the list once.
     */
    private Boolean FOUSE_LIST = false;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Holds the JSON of the last successfully parsed page 1, under key "hot".
     */
    private ACache aCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            handler = new myHandler();
            aCache = ACache.get(getActivity());
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("PRAISE");
            // Registered on the host activity, which must still be attached in onDestroy for the
            // unregister to reach it.
            getActivity().registerReceiver(receiveBroadCast, intentFilter);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving image memory but
            // dropping alpha.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            view = inflater.inflate(R.layout.plaza_activity, null);
            pullToRefreshListView = ((PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView));
            pullToRefreshListView.setScrollLoadEnabled(true);
            mListView = pullToRefreshListView.getRefreshableView();
            mListView.setDividerHeight(0);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setFocusable(true);
            mListView.setFocusableInTouchMode(true);
            mListView.requestFocus();
            mListView.requestFocusFromTouch();
            plazaAdapter = new PlazaAdapter(getActivity(), invitationInfos, bitmapUtils, true, true, true);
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
            // The cached page read below fills the list while this refresh loads from the network.
            pullToRefreshListView.doPullRefreshing(true, 0);
            if (aCache.getAsJSONObject("hot") != null) {
                JSONObject jsonObject = aCache.getAsJSONObject("hot");
                invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
                if (invitationListInfo != null && invitationListInfo.getInvitationInfoList() != null)
                    invitationInfos.addAll(invitationListInfo.getInvitationInfoList());
                // Cached rows are added above, but RE_ADAPTER then clears the list and refills it
                // from invitationListInfo, so no row appears twice.
                handler.sendEmptyMessage(RE_ADAPTER);
            }
        }

        // A reused view may still be attached to the previous container. It is detached here
        // because a view that has a parent cannot be added to another.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always asks for page 1 with 20 posts, sorted by "top".
                    JSONArray jsonArray = DataPost.getTopicList(getActivity(), "rm", "", 0, -1, "top", 1, 20);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null) {
                        invitationListInfo = new Gson().fromJson(jsonObject.toString(), InvitationListInfo.class);
                        if (invitationListInfo != null) {
                            // Cached only when parsing produced an object, so the cache always
                            // holds a page the handler can show.
                            aCache.put("hot", jsonObject);
                            // The handler rebuilds the list from invitationListInfo, so unlike
                            // getMoreData no list change is queued here.
                            handler.sendEmptyMessage(RE_ADAPTER);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(RE_ADAPTER_NO);
                }
            }
        }).start();
    }

    private void getMoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no first page there is nothing to continue from; the message only stops
                    // the load-more indicator.
                    if (invitationListInfo == null) {
                        handler.sendEmptyMessage(RE_ADAPTER_NO);
                        return;
                    }
                    // Example: after page 2 has loaded, this asks for page 3, again with 20 posts.
                    JSONArray jsonObject = DataPost.getTopicList(getActivity(), "rm", "", 0, -1, "top", invitationListInfo.getCurrentPage() + 1, 20);
                    if (jsonObject != null) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject(0);
                        invitationListInfo = new Gson().fromJson(jsonObject1.toString(), InvitationListInfo.class);
                        // Appends, so rows from every loaded page stay in the list; on the main
                        // thread, as the list is the adapter's.
                        final List<InvitationInfo> page = invitationListInfo.getInvitationInfoList();
                        handler.post(new Runnable() {
                            public void run() {
                                invitationInfos.addAll(page);
                            }
                        });
                        // Sent after the handler.post above, and both wait on the same queue in
                        // order, so the rows are appended before ADD_ADAPTER notifies the adapter.
                        handler.sendEmptyMessage(ADD_ADAPTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(RE_ADAPTER_NO);
                }
            }
        }).start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only true after a pause, so the first onResume leaves focus to the request made in
        // onCreateView.
        if (FOUSE_LIST) {
            FOUSE_LIST = false;
            mListView.setFocusable(true);
            mListView.setFocusableInTouchMode(true);
            mListView.requestFocus();
            mListView.requestFocusFromTouch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FOUSE_LIST = true;
    }

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RE_ADAPTER:
                    // The list is cleared and invalidated first, so rows from earlier pages are
                    // dropped and a pull-down shows page 1 alone.
                    invitationInfos.clear();
                    plazaAdapter.notifyDataSetInvalidated();
                    if (invitationListInfo.getInvitationInfoList() != null)
                        invitationInfos.addAll(invitationListInfo.getInvitationInfoList());
                    plazaAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    // Example: page 5 of 5 sets has-more false, and page 1 of 5 sets it true.
                    if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
                        pullToRefreshListView.setHasMoreData(false);
                    } else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
                case ADD_ADAPTER:
                    plazaAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    if (invitationListInfo.getCurrentPage() == invitationListInfo.getTotalPage()) {
                        pullToRefreshListView.setHasMoreData(false);
                    } else {
                        pullToRefreshListView.setHasMoreData(true);
                    }
                    break;
                case RE_ADAPTER_NO:
                    // Rows and the has-more flag stay as they were; only the indicators stop.
                    plazaAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws, so the call is wrapped and
            // the error only logged.
            getActivity().unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1. An intent without "data" matches only a row whose id is
            // -1, and types other than 1 or 2 change nothing.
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
