/*
 * Shows the stored recognition history in a list read through ListenDB_dao, with a back button and
 * a delete button that empties both the database and the list. A static ListenHandler created in
 * onCreate is the hub for recognition state. The ui listener classes, InfoHistoryRunnable, the
 * timer task and the broadcast receivers post numbered messages to it, and it applies them on the
 * thread that created it. State is shared through the static index and autoState, the
 * MyApplication flags, and the listenInfos list the adapter displays.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.ListenHistoryAdapter;
import com.veldetor.yyl.db.ListenDB_dao;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.service.ListenInfoService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 识别历史界面
 * 
 */
public class ListenHistory extends Activity implements View.OnClickListener {

    @ViewInject(R.id.centertitle)
	private TextView centertitle;
    @ViewInject(R.id.leftpic)
	private ImageView leftpic;
    @ViewInject(R.id.rightImg)
    private ImageView rightImg;// 删除记录按钮
    
    @ViewInject(R.id.history_listview)
	private ListView history_listview;/* 历史记录列表 */
	
	/**
	 * The adapter is built on this list object, so every refresh must change it in place (clear,
	 * add, addAll) rather than assign a new list, or the screen keeps showing the old one.
	 */
	List<ListenInfo> listenInfos;
	private ListenHistoryAdapter adapter;

	/*
	 * Recognition state and views of the listen screen this page grew out of. The inner handler and
	 * touch classes and the ui Listener classes use them; this page's layout has none of the views.
	 */
	static ListenHandler listenHandler;
	/**
	 * index is 0, 1 or 2 for the tab ExtraCheckedListener last reported. autoState is 0 while auto
	 * recognition is off and 1 while it is on, and message 100 forces it back to 0.
	 */
	static int index, autoState;
	Context context = this;
	Intent listenIntent;
	ListenHistory listenInteraction = this;
	TextView tv, countText, autoText, scrollTextView;
	ImageView listen_anim_1, listen_anim_2, listen_anim_3, listen_anim_4, listen_anim_5, listen_anim_6, autoButton;
	Animation operatingAnim_1, operatingAnim_2, operatingAnim_3, operatingAnim_4, operatingAnim_6;
	ScrollView myscrollview;
	/**
	 * anim_type is true while the display shows recognition running. isMoving marks that the
	 * current drag began at the top and that locY0 has been captured.
	 */
	boolean anim_type, isMoving;
	/**
	 * Created by a pull at the top. Its MyTask fires message 15 after 15 seconds unless message 14
	 * cancels it first.
	 */
	Timer timer;
	/**
	 * locY0 is the finger's y when a drag began at the top, and locY is its y on release.
	 */
	float locY, locY0;
	int moveScrollY, lastScrollY;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_history);
        // Fills the @ViewInject fields, so it must come before any use of centertitle,
        // history_listview, leftpic or rightImg.
        ViewUtils.inject(this);
        centertitle.setText("识别历史");
        // Replacing the static handler here means posts from other classes reach the newest
        // instance of this screen. A no-argument Handler binds to the looper of the thread running
        // onCreate, which is the main thread.
        listenHandler = new ListenHandler();
        listenIntent = new Intent(this, ListenInfoService.class);
        
        /*
		 * 取消边缘渐变
		 */
		history_listview.setVerticalFadingEdgeEnabled(false);
        try {
            listenInfos = ListenDB_dao.getListenInfo(MyApplication.listenDb);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The delete button is shown only when there is stored history to delete.
        if(listenInfos.size()>0){
            rightImg.setVisibility(View.VISIBLE);
        }else{
            rightImg.setVisibility(View.GONE);
        }
        adapter = new ListenHistoryAdapter(this, listenInfos);
        history_listview.setAdapter(adapter);
        
        leftpic.setOnClickListener(this);
        rightImg.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.leftpic:
                finish();
                break;
                
            case R.id.rightImg:
                // The database rows go first, then the in-memory list is cleared and the adapter
                // notified, so the screen empties without a reload.
                ListenDB_dao.deleteAll(MyApplication.listenDb);
                listenInfos.clear();
                adapter.notifyDataSetChanged();
                rightImg.setVisibility(View.GONE);
                break;
                
        }
    }

    Activity getActivity() {
        return this;
    }

    /** Shows the list as it now is (the history is the only content here). */
    void changeContent(int type, List<ListenInfo> infos) {
        // Callers have already changed listenInfos in place; the delete button's visibility
        // depends only on whether infos has entries.
        adapter.notifyDataSetChanged();
        rightImg.setVisibility(infos.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /** Reads the stored history again. */
    void loadListenHistory() {
        // Clearing before the read means a DbException leaves the list empty rather than stale.
        try {
            listenInfos.clear();
            listenInfos.addAll(ListenDB_dao.getListenInfo(MyApplication.listenDb));
        } catch (DbException e) {
            e.printStackTrace();
        }
        changeContent(1, listenInfos);
    }

    /** Stops recognition and auto recognition (code 100). */
    void stopListen() {
        listenHandler.sendEmptyMessage(100);
    }

    /**
     * Whether the raw screen point (x, y) lies on a view whose bounds are left..bottom and whose
     * on-screen corner is (lx, ly).
     */
    boolean iSThouch(int x, int y, int left, int right, int top, int bottom, int lx, int ly) {
        // Edges are inclusive. Example: a view with left 10, right 110, top 20, bottom 70 and
        // on-screen corner (10, 95) spans x 10..110 and y 95..145, so (60, 120) is inside and (60,
        // 150) is not.
        return x >= lx && x <= lx + (right - left) && y >= ly && y <= ly + (bottom - top);
    }

    class ListenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 20 refresh the list from listenInfos, message 6 rereads it from the
            // database, and messages 12 and 13 show the scroll view.
            switch (msg.what) {
                case 1:
                    listenInteraction.changeContent(1, listenInfos);
                    break;
                case 6:
                    loadListenHistory();
                    break;
                // On any tab but index 2, a new result only raises the unread counter; a page
                // without the counter, such as this one, refreshes its list. The counter text is
                // parsed as an integer, so it must always hold digits.
                case 7:
                    if (index != 2 && countText != null) {
                        if (!countText.isShown()) {
                            countText.setVisibility(View.VISIBLE);
                        }
                        // Example: text "3" becomes "4"; ExtraCheckedListener resets it to "0"
                        // when tab 2 is chosen.
                        countText.setText(String.valueOf(Integer.parseInt(countText.getText().toString()) + 1));
                        break;
                    }
                    listenInteraction.changeContent(1, listenInfos);
                    break;
                // Switches the display to the "recognising" state. The toggle listeners read
                // anim_type afterwards, and it becomes true only when this message is handled.
                // The views exist only on a page that binds them; this one does not.
                case 10:
                    anim_type = true;
                    if (tv != null) {
                        scrollTextView.setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("正在识别听到的电视节目...");
                        listen_anim_5.setBackgroundResource(R.drawable.listen_an_3);
                        listen_anim_6.setBackgroundResource(R.drawable.listen_an_4);
                    }
                    break;
                // Sent 500 ms after a pull at the top. On tab 1 or 0 it sends message 2 to that
                // tab's lisHandler and calls getListenPicInfo on a new instance of the tab class;
                // on tab 2 it only makes the scroll view visible.
                case 11: {
                    Message message = new Message();
                    message.what = 2;
                    if (1 == index) {
                        ListenSelect.lisHandler.sendMessage(message);
                        ListenSelect listenSelect = new ListenSelect();
                        listenSelect.getListenPicInfo();
                        break;
                    }
                    if (index == 0) {
                        RecommendListen.lisHandler.sendMessage(message);
                        RecommendListen recommendListen = new RecommendListen();
                        recommendListen.getListenPicInfo();
                        break;
                    }
                    if (2 == index && !myscrollview.isShown()) {
                        myscrollview.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 12:
                    myscrollview.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    myscrollview.setVisibility(View.VISIBLE);
                    break;
                // Cancelling and dropping the timer stops its pending MyTask, so no timeout
                // message 15 follows. It also lets the next pull create a fresh Timer, since a
                // cancelled Timer cannot schedule again.
                case 14:
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (1 == index || index == 0 || 2 != index) {
                    }
                    if (myscrollview != null && !myscrollview.isShown()) {
                        myscrollview.setVisibility(View.VISIBLE);
                    }
                    if (!MyApplication.listenFirst) {
                        MyApplication.listenFirst = true;
                    }
                    if (myscrollview != null) {
                        myscrollview.scrollTo(0, 0);
                    }
                    break;
                // Timeout from MyTask: marks the service as not listening, sends message 3 to the
                // current tab's lisHandler and clears that tab's isTimeout. Tab 2 gets no message,
                // only the scroll reset.
                case 15: {
                    // 识别超时
                    MyApplication.listenServiceType = false;
                    Message messagetime = new Message();
                    messagetime.what = 3;
                    if (index == 0) {
                        RecommendListen.lisHandler.sendMessage(messagetime);
                        RecommendListen.isTimeout = false;
                    } else if (1 == index) {
                        ListenSelect.lisHandler.sendMessage(messagetime);
                        ListenSelect.isTimeout = false;
                    }
                    if (myscrollview != null && !myscrollview.isShown()) {
                        myscrollview.setVisibility(View.VISIBLE);
                    }
                    if (myscrollview != null) {
                        myscrollview.scrollTo(0, 0);
                    }
                    break;
                }
                // Starts recognition only while MyApplication.listenServiceType says it is not
                // running, so repeated 19s start the service once. Message 10 is queued to switch
                // the display.
                case 19:
                    if (!MyApplication.listenServiceType) {
                        MyApplication.listenServiceType = true;
                        getActivity().startService(listenIntent);
                        listenHandler.sendEmptyMessage(10);
                        if (tv != null) {
                            tv.setText("正在识别听到的电视节目...");
                            listen_anim_1.startAnimation(operatingAnim_1);
                            listen_anim_2.startAnimation(operatingAnim_2);
                            listen_anim_3.startAnimation(operatingAnim_3);
                            listen_anim_4.startAnimation(operatingAnim_4);
                            listen_anim_6.startAnimation(operatingAnim_6);
                        }
                    }
                    break;
                case 20:
                    listenInteraction.changeContent(1, listenInfos);
                    break;
                // Turns auto recognition off, setting time back to 120000, the value paired with
                // auto-off, and resets the screen to idle where it has the views. The service is
                // stopped last.
                case 100: {
                    // 停止识别并关闭自动识别
                    anim_type = false;
                    autoState = 0;
                    MyApplication.time = 120000;
                    MyApplication.autoOpenType = false;
                    if (tv != null) {
                        scrollTextView.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.GONE);
                        tv.setText("请轻触Ting，开启识别");
                        listen_anim_5.setBackgroundResource(R.drawable.listen_history_bg);
                        listen_anim_6.setBackgroundResource(R.drawable.listen_history_delete_bg);
                        listen_anim_1.clearAnimation();
                        listen_anim_2.clearAnimation();
                        listen_anim_3.clearAnimation();
                        listen_anim_4.clearAnimation();
                        listen_anim_6.clearAnimation();
                        autoButton.setBackgroundResource(R.drawable.button_close);
                        autoText.setText("自动识别:关");
                    }
                    getActivity().stopService(listenIntent);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 15 and leaves all view work to the
     * handler.
     */
    public class MyTask extends TimerTask {
        @Override
        public void run() {
            Log.e("sssss", "indexindexindexindexindexindex=" + index);
            Message message = new Message();
            message.what = 15;
            listenHandler.sendMessage(message);
        }
    }

    /**
     * Any broadcast this receiver is given stops recognition and auto recognition; the intent's
     * action and extras are not read.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("zzzzz", "关闭收听   ");
            stopListen();
        }
    }

    private class TouchListenerImpl implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int scrollY = view.getScrollY();
            switch (motionEvent.getAction()) {
                // Example: a drag that began at the top with locY0 = 40 and ends at locY = 160
                // gives 160 - 40 = 120 > 100, so a refresh starts; ending at 130 gives 90 and
                // nothing happens. locY0 must also exceed 1, and it is reset to 0 after a refresh,
                // so a release without a fresh top drag cannot refresh again.
                case MotionEvent.ACTION_UP: {
                    moveScrollY = 0;
                    locY = motionEvent.getY();
                    Log.e("sssss", "    locY====" + locY + "      locY0=" + locY0);
                    // 在顶部下拉超过 100 像素时刷新
                    if (scrollY == 0 && (int) locY - (int) locY0 > 100 && (int) locY0 > 1) {
                        locY0 = 0.0F;
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // The tab's picture list is emptied before the delayed message 11 asks for
                        // new data. Tab 2 gets neither the timeout timer nor message 11.
                        if (1 == index) {
                            if (ListenSelect.recomendPics != null) {
                                ListenSelect.recomendPics.clear();
                            }
                        } else if (index == 0 && RecommendListen.recomendPics != null) {
                            RecommendListen.recomendPics.clear();
                        }
                        if (2 != index) {
                            timer.schedule(new MyTask(), 15000L);
                            listenHandler.sendEmptyMessageDelayed(11, 500L);
                        }
                    }
                    isMoving = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (lastScrollY == scrollY) {
                    }
                    // Only the first move at the top records locY0; later moves keep it until
                    // ACTION_UP clears isMoving.
                    if (scrollY == 0 && !isMoving) {
                        isMoving = true;
                        locY0 = motionEvent.getY();
                    }
                    moveScrollY = scrollY;
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the scroll view keep scrolling normally.
            return false;
        }
    }

    public class myBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads the history from the database through message 6 when notified.
            listenHandler.sendEmptyMessage(6);
        }
    }

    public class myTimeBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes to message 100, the same stop that stopListen sends.
            listenHandler.sendEmptyMessage(100);
        }
    }
}
