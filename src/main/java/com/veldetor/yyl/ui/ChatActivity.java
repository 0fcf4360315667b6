/*
 * Runs a one-to-one chat screen: it reads the peer's id, name and avatar from the launching
 * intent, loads that peer's message history asynchronously from the chat content provider into a
 * ChatAdapter, and marks unread rows as read. Text, picture, voice and topic messages are each
 * wrapped in a JSON object and handed to the bound XmppClientService. The service is bound
 * whenever the window gains focus and unbound when it loses focus. Pictures and voice clips first
 * go to the upload server through UpdateImg, and only the returned path is sent. Voice recording
 * is driven by touch events on the record button, with a one-second Timer posting to the handler
 * to count seconds and stop at 60.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.ChatAdapter;
import com.veldetor.yyl.broadcast.BelvebexBroadcastReceiver;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.db.RosterProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.emojiutil.ParseEmojiMsgUtil;
import com.veldetor.yyl.emojiutil.SelectFaceHelper;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.MsgListView;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connection-status callback and the broadcast event handler with empty bodies. One
 * onTouch switch serves the record button and the message list, and one onClick switch serves the
 * send, more, face, picture, topic, voice and back views plus the edit box.
 */
public class ChatActivity extends Activity implements ConnectionStatusCallback, View.OnTouchListener, View.OnClickListener,
        BelvebexBroadcastReceiver.EventHandler {

    /** 进入发言界面的jid */
    public static String mWithJabberID = null;
    /**
     * Peer display name: shown as the title and copied into every outgoing JSON under "name".
     */
    private String mWithJabberName = null;
    /**
     * Peer avatar from the intent, copied into every outgoing JSON under "head".
     */
    private String mWithJabberHead = null;

    private EditText mChatEditText;// 聊天内容编辑框
    private Button btn_send;// 发送按钮
    private Button btn_more;// 切换到+操作工具栏按钮
    private ImageView iv_emoticons_normal;// 切换到表情选择按钮
    private SelectFaceHelper mFaceHelper;// 表情助手
    private InputMethodManager mInputMethodManager;// 输入法工具
    /**
     * Captured once in initView; the edit box's back-key listener reads its softInputMode.
     */
    private WindowManager.LayoutParams mWindowNanagerParams;// 界面属性参数
    private MsgListView msgListView;

    /**
     * Panel that hosts the emoji grid; SelectFaceHelper is built on it the first time the face
     * button is pressed.
     */
    private View add_tools;
    LinearLayout emojiIconContainer;
    LinearLayout btnContainer;
    /**
     * Local account loaded in initData. Every send method reads its avatar and user name, and
     * UpdateImg reads its uid.
     */
    private UserInfo userInfo;
    /**
     * Absolute path of the clip currently being recorded, rebuilt by each Record call with the
     * current millisecond time as the file name.
     */
    private String fileUrl;
    private File soundFile;// 语音文件的路径
    /**
     * Server path returned for the last voice upload; it becomes the content of the voice message.
     */
    private String soundFile_url;
    /**
     * Server path returned for the last picture upload; it becomes the content of the picture
     * message.
     */
    private String url_img_send;
    private MediaRecorder mRecorder;
    /**
     * Set from the handler's second counter, not measured from the file. Zero means the clip is
     * dropped, both after a cancel gesture and after a failed stop.
     */
    private int voice_Length;// 转换为AMR格式后音频文件的长度(单位：秒)
    // 语音布局
    RelativeLayout voice_layout;
    LinearLayout btn_take_picture;
    LinearLayout btn_action;
    LinearLayout btn_voice;
    private ImageView btn_record;
    private ImageView btn_record_delect;
    private View more;
    /**
     * Target JPEG for the camera shot and for the crop output. startPhotoZoom replaces it with a
     * freshly named file before each crop.
     */
    private File mFileNames;
    private ImageView leftpic;
    private TextView centertitle;
    private TextView tv_voice_tip1;

    /**
     * When true, goBack opens MainActivity before finishing, so leaving a chat opened from a
     * notification lands on the main screen.
     */
    private boolean isNotificationCome;

    /**
     * Columns read from the chat provider and handed to ChatAdapter; the unread scan in
     * setChatWindowAdapter also reads "_id" and "read" through this projection.
     */
    private static final String[] PROJECTION_FROM = new String[] { "_id",
            "date", "from_me", "jid", "mt",
            "contentType", "content", "senderIcon", "voiceLength",
            "senderName", "read" };

    /**
     * Columns read from the roster row of the current peer by updateContactStatus.
     */
    private static final String[] STATUS_QUERY = new String[] { "status_mode",
            "status_message" };

    private XmppClientService xmppClientService;
    private Context context;
    private Cursor cursors;

    /**
     * Registered on RosterProvider in onCreate and unregistered in onDestroy, so roster changes
     * re-run updateContactStatus while the screen exists.
     */
    private ContentObserver mContactObserver = new ContactObserver();

    /**
     * When connected, stores the service, registers this activity for status callbacks and logs in
     * with the stored XmppConstants credentials if the service is not yet authenticated. Every
     * send method checks xmppClientService for null, so sends are skipped while it is unbound.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            xmppClientService = ((XmppClientService.XmppBinder) service).getService();
            // 注册连接状态回调
            xmppClientService.registerConnectionStatusCallback(ChatActivity.this);

            // 尚未登录时重新登录
            if (!xmppClientService.isAuthenticated()) {
                String usr = XmppConstants.user_name;
                String password = XmppConstants.user_password;
                xmppClientService.Login(usr, password);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Unregisters the callback before dropping the reference, because the reference is
            // needed for the call.
            xmppClientService.unRegisterConnectionStatusCallback();
            xmppClientService = null;

        }
    };

    /**
     * Receives picks from the emoji panel: a selected face is appended as a spannable, and delete
     * removes either a whole bracketed code or one character.
     */
    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                mChatEditText.append(spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            int selection = mChatEditText.getSelectionStart();
            String text = mChatEditText.getText().toString();
            // Nothing happens with the cursor at position 0.
            if (selection > 0) {
                String text2 = text.substring(selection - 1);
                // substring(selection - 1) runs to the end of the text, so it equals "]" only when
                // the cursor is at the end and the last character is "]". Example: "hi[smile]"
                // with the cursor at 9 gives "]", the last "[" is at 2, and delete(2, 9) leaves
                // "hi". With the cursor anywhere else, one character is removed.
                if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                    int start = text.lastIndexOf("[");
                    int end = selection;
                    mChatEditText.getText().delete(start, end);
                    return;
                }
                mChatEditText.getText().delete(selection - 1, selection);
            }
        }
    };


    /**
     * unbindService throws IllegalArgumentException when the connection is not bound. Swallowing
     * it lets focus loss and onDestroy both call this without checking.
     */
    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The peer jid is set as the intent data, and BIND_AUTO_CREATE starts the service if it is not
     * already running.
     */
    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(this, XmppClientService.class);
        Uri chatURI = Uri.parse(mWithJabberID);
        mServiceIntent.setData(chatURI);
        bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat);
        context = this;
        // initData must run before initView, which sets the title from mWithJabberName.
        // setChatWindowAdapter needs both msgListView and mWithJabberID, so it runs last.
        initData();
        initView();
        setChatWindowAdapter();

        // 监听联系人变化
        getContentResolver().registerContentObserver(RosterProvider.CONTENT_URI, true, mContactObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared listener list holds this activity only while it is in the foreground; onPause
        // removes it again.
        BelvebexBroadcastReceiver.mListeners.add(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BelvebexBroadcastReceiver.mListeners.remove(this);
    }

    private void initView() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWindowNanagerParams = getWindow().getAttributes();

        msgListView = (MsgListView) findViewById(R.id.msg_listView);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_more = (Button) findViewById(R.id.btn_more);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        leftpic = (ImageView) findViewById(R.id.leftpic);
        add_tools = findViewById(R.id.add_tools);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        voice_layout = (RelativeLayout) findViewById(R.id.voice_layout);
        btn_take_picture = (LinearLayout) findViewById(R.id.btn_take_picture);
        btn_action = (LinearLayout) findViewById(R.id.btn_action);
        btn_voice = (LinearLayout) findViewById(R.id.btn_voice);
        more = findViewById(R.id.more);
        leftpic.setOnClickListener(this);
        mChatEditText = (EditText) findViewById(R.id.et_sendmessage);
        centertitle = (TextView) findViewById(R.id.centertitle);
        centertitle.setText(mWithJabberName);

        btn_record = (ImageView) findViewById(R.id.btn_record);
        tv_voice_tip1 = (TextView) findViewById(R.id.tv_voice_tip1);
        btn_record_delect = (ImageView) findViewById(R.id.btn_record_delect);
        mChatEditText.setOnClickListener(this);
        mChatEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key while the window's soft input mode equals 4; any other key
                // or mode falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWindowNanagerParams.softInputMode == 4) {
                    return true;
                }
                return false;
            }
        });

        // Swaps the more button for the send button as soon as the box holds text. Example: typing
        // the first character shows send, and the setText(null) done after sending brings more
        // back.
        mChatEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    btn_more.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    btn_more.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept separate from visibility, so a cleared box also leaves send disabled.
                if (s.length() > 0) {
                    btn_send.setEnabled(true);
                } else {
                    btn_send.setEnabled(false);
                }
            }
        });

        btn_send.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_take_picture.setOnClickListener(this);
        btn_action.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        btn_record.setOnTouchListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // The launching intent must carry extras; "uid", "name" and "head" are read from them
        // unguarded.
        Bundle bundle = intent.getExtras();
        mWithJabberID = bundle.getString("uid") + "@" + XmppConstants.HOST_NAME;
        mWithJabberName = bundle.getString("name");
        mWithJabberHead = bundle.getString("head");
        try {
            isNotificationCome = bundle.getBoolean("isNotificationCome");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.e("chatactivity" + mWithJabberID);
        LogUtils.e("chatactivity" + mWithJabberName);
        LogUtils.e("chatactivity" + mWithJabberHead);
        try {
            // A DbException leaves userInfo null.
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the peer's roster status mode and message. The row is read only when exactly one
     * roster row matches the jid, and the cursor is closed in every case.
     */
    private void updateContactStatus() {
        Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI, STATUS_QUERY,
                "jid = ?", new String[] { mWithJabberID }, null);

        int MODE_IDX = cursor.getColumnIndex("status_mode");
        int MSG_IDX = cursor.getColumnIndex("status_message");

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cursor.getInt(MODE_IDX);
            cursor.getString(MSG_IDX);
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips the unbind when the window has already lost focus, because
        // onWindowFocusChanged(false) unbinds in that case.
        if (hasWindowFocus()) {
            unbindXMPPService();
        }
        getContentResolver().unregisterContentObserver(mContactObserver);
        try {
            // Stops and releases the adapter's media player only if it is playing. Any exception
            // is printed so the rest of teardown still runs.
            if (adapter.player != null && adapter.player.mediaPlayer != null) {
                if(adapter.player.mediaPlayer.isPlaying()){
                    adapter.player.mediaPlayer.stop();
                    adapter.player.mediaPlayer.release();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared so the static field no longer names a peer once this screen is gone.
        mWithJabberID = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Binding follows window focus: each gain binds and each loss unbinds. unbindXMPPService
        // tolerates the unbind when nothing is bound.
        if (hasFocus) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }

    ChatAdapter adapter;

    /**
     * Runs the history query off the main thread through AsyncQueryHandler. The adapter, list
     * selection and read-marking all happen in onQueryComplete.
     */
    private void setChatWindowAdapter() {

        String selection = "jid = ?";

        AsyncQueryHandler queryHandler = new AsyncQueryHandler(getContentResolver()) { // 创建查询

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                // The same cursor is kept in the cursors field and given to the adapter, so the
                // read-marking loop below moves the adapter's cursor too.
                cursors = cursor;
                adapter = new ChatAdapter(ChatActivity.this, cursor, PROJECTION_FROM, msgListView);
                msgListView.setAdapter(adapter);
                // Scrolls to the last row so the newest message is visible.
                msgListView.setSelection(adapter.getCount() - 1);

                // Walks every row and marks each one whose "read" column is the string "0".
                // Example: rows with read values 0, 1, 0 trigger two markAsRead calls, one for
                // each "_id".
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursors.isAfterLast()) {
                        // 查看有没有没阅读的消息，有的话改为阅读
                        if (cursors.getString(cursors.getColumnIndex("read")).equals(
                                "0")) {
                            // 更改为已读
                            int id = cursors.getInt(cursors.getColumnIndex("_id"));
                            markAsRead(id);
                        }
                        cursors.moveToNext();
                    }
                }

            }
        };
        queryHandler.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection,
                new String[] { mWithJabberID }, null);

    }

    /**
     * 更新信息为已读
     *
     * @param rowId
     */
    private void markAsRead(int rowId) {
        // Builds the single-row URI by appending the row id to the chats path. The update then
        // sets read to 1 on that row only.
        Uri rowuri = Uri
                .parse("content://com.veldetor.yyl.db.belvebex.provider.Chats/chats/" + rowId);
        ContentValues values = new ContentValues();
        values.put("read", 1);
        context.getContentResolver().update(rowuri, values, null, null);
    }

    /**
     * Its Handler is created while the activity is constructed, so onChange is delivered on that
     * thread's looper.
     */
    private class ContactObserver extends ContentObserver {
        public ContactObserver() {
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            updateContactStatus();
        }
    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

    }


    /**
     * Snapshot of the delete and record buttons' position and size, taken at the start of every
     * touch event. event.getX/getY are relative to the record button, so adding the record
     * button's x/y puts them in the same parent coordinates as the delete button.
     */
    float btn_record_delect_x;
    float btn_record_delect_y;
    float btn_record_delect_w;
    float btn_record_delect_h;
    float btn_record_x;
    float btn_record_y;
    float btn_record_w;
    float btn_record_h;

    /**
     * Touch-down position inside the record button.
     */
    float btn_record_start_x;
    float btn_record_start_y;
    /**
     * True while the face button shows the keyboard icon, that is, while the emoji panel is the
     * active input. The edit box, more and face buttons reset or toggle it.
     */
    boolean isface;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        btn_record_delect_x = btn_record_delect.getX();
        btn_record_delect_y = btn_record_delect.getY();
        btn_record_delect_w = btn_record_delect.getWidth();
        btn_record_delect_h = btn_record_delect.getHeight();
        btn_record_x = btn_record.getX();
        btn_record_y = btn_record.getY();
        btn_record_w = btn_record.getWidth();
        btn_record_h = btn_record.getHeight();
        switch (v.getId()) {
            // A touch on the message list only hides the keyboard.
            case R.id.msg_listView:
                mInputMethodManager.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
                break;
            case R.id.btn_record:
                switch (event.getAction()) {

                    // Press: shows the delete target, takes audio focus, stops any clip the
                    // adapter is playing, prepares and starts a new recording, and starts a Timer
                    // whose first tick comes after 1 s and then every 1 s. If prepare or start
                    // throws, isRecord stays false and no timer exists, so the matching ACTION_UP
                    // returns early.
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.e("\u6309\u4e0b");
                        btn_record_delect.setVisibility(View.VISIBLE);
                        btn_record_start_x = event.getX();
                        btn_record_start_y = event.getY();
                        muteAudioFocus(context, true);
                        // 开始录音之前,停止播放音乐
                        try {
                            if (adapter.player != null) {
                                adapter.player.stop();
                            }
                            Record();
                            mRecorder.start();
                            currentTime = 0;
                            isRecord = true;
                            // TODO 开始录音
                            timer = new Timer();
                            // The Timer runs on its own thread, so each tick only posts what=100
                            // to the handler, and the counting and text updates run there.
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 100;
                                    handler.sendMessage(message);
                                }
                            };
                            // TODO 开始定时器，进行倒计时
                            timer.schedule(task, 1000, 1000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        LogUtils.e("\u677e\u5f00");
                        /** 判断手指是停留在圆圈内 还是圆圈外 */
                        if (!isRecord) {
                            LogUtils.e("\u5f55\u97f3\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u957f\u5ea6");
                            return true;
                        }

                        btn_record_delect.setVisibility(View.GONE);
                        muteAudioFocus(context, false);
                        isRecord = false;
                        if (mRecorder != null) {
                            mRecorder.setOnErrorListener(null);
                            try {
                                // A RuntimeException from stop also zeroes currentTime, which
                                // makes voice_Length 0, so the clip is not uploaded.
                                mRecorder.stop();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                currentTime = 0;
                            }
                            mRecorder.release();
                        }
                        // Timer and task are cancelled and nulled so no further ticks reach the
                        // handler; the next press creates new ones.
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        task.cancel();
                        task = null;
                        voice_Length = currentTime;
                        tv_voice_tip1.setText("\u6309\u4f4f\u8bf4\u8bdd");
                        // Release-over-delete test in parent coordinates. Example: record button
                        // at x=300, event x=-250 gives 50; delete button at x=20 with width 80
                        // spans 20..100, so 50 hits, and with y also inside, voice_Length becomes
                        // 0.
                        if ((event.getX() + btn_record_x) >= btn_record_delect_x
                                && (event.getX() + btn_record_x) <= (btn_record_delect_x + btn_record_delect_w)
                                && ((btn_record_y) + event.getY()) >= btn_record_delect_y
                                && ((btn_record_y) + event.getY()) <= (btn_record_delect_y + btn_record_delect_h)) {
                            // 松开位置在删除按钮上，取消发送
                            voice_Length = 0;

                            LogUtils.e("---------------------------------------------\u53d6\u6d88\u53d1\u9001");
                        }
                        // Only a clip with at least one counted second is uploaded, as type 1.
                        if (voice_Length > 0) {
                            UpdateImg(1, soundFile);
                        } else {
                            LogUtils.v("");
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 判断手指当前位置进行更新
                        LogUtils.e("\u6ed1\u52a8\u4e86........||" + event.getX() + "/" + (btn_record_delect_x) + "-----------||"
                                + event.getY() + "/" + (btn_record_delect_y));
                        // Same hit test as on release, but it only switches the tip text. Moving
                        // back off the delete button leaves that text; only release or cancel
                        // resets it.
                        if ((event.getX() + btn_record_x) >= btn_record_delect_x
                                && (event.getX() + btn_record_x) <= (btn_record_delect_x + btn_record_delect_w)
                                && (btn_record_y + event.getY() - btn_record_delect_y) >= 0
                                && (btn_record_y + event.getY() - btn_record_delect_y) <= btn_record_delect_h) {
                            tv_voice_tip1.setText("\u677e\u5f00\u53d6\u6d88\u53d1\u9001");
                            LogUtils.e("---------------------------------------------\u53d6\u6d88\u53d1\u9001");
                        }
                        break;

                    // Cancel always hides the delete target and returns audio focus. If recording
                    // was running, it is stopped and discarded, with voice_Length set to 0 and no
                    // upload.
                    case MotionEvent.ACTION_CANCEL:
                        btn_record_delect.setVisibility(View.GONE);
                        muteAudioFocus(context, false);
                        if (!isRecord) {
                            break;
                        }
                        isRecord = false;
                        if (mRecorder != null) {
                            mRecorder.setOnErrorListener(null);
                            try {
                                mRecorder.stop();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            mRecorder.release();
                        }
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        task.cancel();
                        task = null;
                        voice_Length = 0;
                        tv_voice_tip1.setText("\u6309\u4f4f\u8bf4\u8bdd");
                        break;
                }
                break;
        }
        // Returning true for every event keeps the view receiving the MOVE and UP events that
        // follow ACTION_DOWN.
        return true;
    }

    /**
     * Requests transient focus on the music stream with no listener, so other players pause while
     * recording, and abandons it afterwards. Returns whether the request was granted, or false for
     * a null context.
     */
    public static boolean muteAudioFocus(Context context, boolean bMute)
    {
        if (context == null)
        {
            Log.d("ANDROID_LAB", "context is null.");
            return false;
        }

        boolean bool = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (bMute)
        {
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        else
        {
            int result = am.abandonAudioFocus(null);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
        return bool;
    }

    /**
     * Creates a new MediaRecorder on each call. When external storage is not mounted, it only
     * shows a toast and leaves the recorder unprepared, so the caller's start throws and is caught
     * in onTouch.
     */
    private void Record() {

        mRecorder = new MediaRecorder();

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD\u5361\u4e0d\u5b58\u5728,\u8bf7\u63d2\u5165sd\u5361", 1).show();
        } else {
            // 开始创建soundFile
            try {
                // Creates the recording directory on first use.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/BELVEBEX/mRecorder/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/BELVEBEX/mRecorder/" + System.currentTimeMillis() + ".amr";
                soundFile = new File(fileUrl);
                // 配置MediaRecorder
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mRecorder.setAudioEncodingBitRate(16000);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setAudioSamplingRate(8000);
                mRecorder.setOutputFile(soundFile.getAbsolutePath());
                mRecorder.prepare();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by ACTION_DOWN and cleared by each stop path (release, cancel, or the 60 s limit). The
     * handler counts only while it is true.
     */
    public boolean isRecord;
    int currentTime;
    TimerTask task;
    Timer timer;
    /**
     * what=100 is the recording tick from the Timer. what=1 shows the "returnDesc" text that the
     * upload callbacks put in the message bundle.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    if (isRecord) {
                        // Each tick adds one second. From 55 to 59 the tip shows the seconds left,
                        // for example 60-57=3.
                        currentTime++;
                        tv_voice_tip1.setText("\u5f55\u97f3\u4e2d(" + currentTime + "s)");

                        if (currentTime < 60 && currentTime >= 55) {
                            tv_voice_tip1.setText("\u8fd8\u53ef\u5f55\u97f3(" + (60 - currentTime) + "s)");
                        }
                        // At 60 s it stops exactly as a release would and uploads the clip with
                        // voice_Length 60. isRecord is then false, so the later ACTION_UP returns
                        // early.
                        if (currentTime == 60) {

                            btn_record_delect.setVisibility(View.GONE);
                            muteAudioFocus(context, false);
                            isRecord = false;
                            if (mRecorder != null) {
                                mRecorder.setOnErrorListener(null);
                                mRecorder.stop();
                                mRecorder.release();
                            }
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            task.cancel();
                            task = null;
                            voice_Length = currentTime;
                            tv_voice_tip1.setText("\u6309\u4f4f\u8bf4\u8bdd");
                            // TODO 上传语音

                            UpdateImg(1, soundFile);
                        }
                    }
                    break;
                case 1:
                    Toast.makeText(context, msg.getData().getString("returnDesc"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Needs at least one character. The text is passed through ParseEmojiMsgUtil.convertToMsgs and
     * then StringUtils.changeText before going into the JSON content.
     */
    private void sendMessageIfNotNull() {
        if (mChatEditText.getText().length() >= 1) {
            if (xmppClientService != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("mt", "nor");
                    object.put("contentType", "text");
                    object.put("content", StringUtils.changeText(ParseEmojiMsgUtil
                            .convertToMsgs(mChatEditText.getText().toString())));
                    object.put("senderIcon", userInfo.getAvatar());
                    object.put("senderName", userInfo.getUserName());
                    object.put("name",mWithJabberName);
                    object.put("head",mWithJabberHead);
                    object.put("messageType", "text");
                    xmppClientService.sendMessage(mWithJabberID, object.toString());
                    Log.e("sssss","           xmppClientService.isAuthenticated()="+xmppClientService.isAuthenticated());
                    // After handing the message over, an unauthenticated service triggers a toast
                    // and postConnectionFailed.
                    if (!xmppClientService.isAuthenticated()) {
                        Toast.makeText(this, "\u6d88\u606f\u5df2\u7ecf\u4fdd\u5b58\u968f\u540e\u53d1\u9001", Toast.LENGTH_SHORT).show();
                        xmppClientService.postConnectionFailed("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The box is cleared and send disabled whether or not the service was bound.
            mChatEditText.setText(null);

            btn_send.setEnabled(false);

        }
    }

    /**
     * Same JSON shape as a text message, with contentType and messageType "pic" and the uploaded
     * path as content. An empty url sends nothing and leaves the box as it is.
     */
    private void sendImgMessage(String url) {

        if (!StringUtils.isEmpty(url)) {
            if (xmppClientService != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("mt", "nor");
                    object.put("contentType", "pic");
                    object.put("content", url);
                    object.put("senderIcon", userInfo.getAvatar());
                    object.put("senderName", userInfo.getUserName());
                    object.put("name",mWithJabberName);
                    object.put("head",mWithJabberHead);
                    object.put("messageType", "pic");
                    xmppClientService.sendMessage(mWithJabberID, object.toString());
                    Log.e("sssss","           xmppClientService.isAuthenticated()="+xmppClientService.isAuthenticated());
                    if (!xmppClientService.isAuthenticated()) {
                        Toast.makeText(this, "\u6d88\u606f\u5df2\u7ecf\u4fdd\u5b58\u968f\u540e\u53d1\u9001", Toast.LENGTH_SHORT).show();
                        xmppClientService.postConnectionFailed("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mChatEditText.setText(null);

            btn_send.setEnabled(false);

        }
    }

    /**
     * Voice messages add voiceLength, the seconds counted while recording, next to the uploaded
     * path.
     */
    private void sendVoiceMessage(String url) {
        //need to make sure that the message isn't empty

        if (!StringUtils.isEmpty(url)) {
            if (xmppClientService != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("mt", "nor");
                    object.put("contentType", "voice");
                    object.put("voiceLength", voice_Length);
                    object.put("content", url);
                    object.put("senderIcon", userInfo.getAvatar());
                    object.put("senderName", userInfo.getUserName());
                    object.put("name",mWithJabberName);
                    object.put("head",mWithJabberHead);
                    object.put("messageType", "voice");
                    xmppClientService.sendMessage(mWithJabberID, object.toString());
                    Log.e("sssss","           xmppClientService.isAuthenticated()="+xmppClientService.isAuthenticated());
                    if (!xmppClientService.isAuthenticated()) {
                        Toast.makeText(this, "\u6d88\u606f\u5df2\u7ecf\u4fdd\u5b58\u968f\u540e\u53d1\u9001", Toast.LENGTH_SHORT).show();
                        xmppClientService.postConnectionFailed("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mChatEditText.setText(null);

            btn_send.setEnabled(false);

        }
    }
    /**
     * Topic shares use mt "sp" and put a nested JSON string in content with pic, id, title and
     * intro.
     */
    private void sendTopicMessage(InvitationInfo model) {
        if (null != model) {
            if (xmppClientService != null){
                try {
                    JSONObject object = new JSONObject();
                    object.put("mt", "sp");
                    object.put("contentType", "topic");
                    JSONObject jsonObject = new JSONObject();
                    // 检测是否有图片可以设置封面
                    if (model.getContent().getPic() != null && !model.getContent().getPic().isEmpty()) {
                        if (!StringUtils.isEmpty(model.getContent().getPic().get(0).getUrl())) {
                            jsonObject.put("pic", model.getContent().getPic().get(0).getUrl());// 封面
                        } else {
                            jsonObject.put("pic", model.getAuthor().getAvatar()); // 封面
                        }
                    } else {
                        jsonObject.put("pic", model.getAuthor().getAvatar()); // 封面
                    }
                    jsonObject.put("id", model.getId()); // ID
                    jsonObject.put("title", StringUtils.changeText(model.getAuthor().getUsername()));// 标题
                    jsonObject.put("intro", StringUtils.changeText(model.getContent().getText()));// 文本内容
                    object.put("content", jsonObject.toString());
                    object.put("senderIcon", userInfo.getAvatar());
                    object.put("senderName", userInfo.getUserName());
                    object.put("name",mWithJabberName);
                    object.put("head",mWithJabberHead);
                    object.put("messageType", "sp");
                    xmppClientService.sendMessage(mWithJabberID, object.toString());
                    Log.e("sssss","           xmppClientService.isAuthenticated()="+xmppClientService.isAuthenticated());
                    if (!xmppClientService.isAuthenticated()) {
                        Toast.makeText(this, "\u6d88\u606f\u5df2\u7ecf\u4fdd\u5b58\u968f\u540e\u53d1\u9001", Toast.LENGTH_SHORT).show();
                        xmppClientService.postConnectionFailed("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mChatEditText.setText(null);

            btn_send.setEnabled(false);

        }
    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; goBack then may open MainActivity and hides the
        // keyboard.
        super.onBackPressed();
        goBack();
    }

    /**
     * 返回
     */
    private void goBack() {
        // The flag is cleared so the redirect happens at most once per instance.
        if (isNotificationCome) {
            Utils.goOtherPage(context, MainActivity.class);
            isNotificationCome = false;
        }
        finish();
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the edit box forces focus and the keyboard, hides every panel, and resets
            // the face icon state.
            case R.id.et_sendmessage:
                mChatEditText.setFocusable(true);
                mChatEditText.setFocusableInTouchMode(true);
                mChatEditText.requestFocus();
                mChatEditText.requestFocusFromTouch();
                iv_emoticons_normal.setImageResource(R.drawable.icon_face);
                isface =false;
                mInputMethodManager.showSoftInput(mChatEditText, 0);
                more.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                add_tools.setVisibility(View.GONE);
                break;
            case R.id.iv_emoticons_normal:
                Log.e("sssss", "    \u70b9\u51fb   \u8868\u60c5  \u6309\u94ae");
                // Flips the icon and isface on each press. When turning isface off, the keyboard
                // is requested again.
                if(isface){
                    iv_emoticons_normal.setImageResource(R.drawable.icon_face);
                    isface=false;
                    mInputMethodManager.showSoftInput(mChatEditText, 0);
                }else {
                    iv_emoticons_normal.setImageResource(R.drawable.keyboard_bg_new);
                    isface=true;
                }
                // The face helper is built lazily on the first press and then reused.
                if (mFaceHelper == null) {
                    mFaceHelper = new SelectFaceHelper(ChatActivity.this, add_tools);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }

                // Toggles the emoji panel. Showing it also shows the emoji container and the more
                // area, hides the button container and hides the keyboard.
                if (add_tools.getVisibility() == View.VISIBLE) {
                    add_tools.setVisibility(View.GONE);
                    emojiIconContainer.setVisibility(View.GONE);
                    btnContainer.setVisibility(View.GONE);
                    more.setVisibility(View.GONE);
                } else {
                    add_tools.setVisibility(View.VISIBLE);
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.GONE);
                    more.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
                if (voice_layout.getVisibility() == View.VISIBLE) {
                    voice_layout.setVisibility(View.GONE);
                }
                break;
            /** +播放框 **/
            case R.id.btn_more:
                iv_emoticons_normal.setImageResource(R.drawable.icon_face);
                isface=false;
                // Toggles the extra-tools container; opening it hides the keyboard and the emoji
                // panel. Both branches also clear the face state.
                if (btnContainer.getVisibility() == View.GONE) {
                    hideKeyboard();
                    more.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.VISIBLE);
                    emojiIconContainer.setVisibility(View.GONE);
                    add_tools.setVisibility(View.GONE);
                } else {
                    btnContainer.setVisibility(View.GONE);
                }
                if (voice_layout.getVisibility() == View.VISIBLE) {
                    voice_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_send:
                sendMessageIfNotNull();
                break;
            case R.id.btn_take_picture:
                // Opens the photo wall with type 7 under request 1; its result code (7 for camera,
                // 11 for a chosen path) decides the next step in onActivityResult.
                Intent intent = new Intent(context,PhotoWallActivity.class);
                intent.putExtra("type", 7);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_action:
                // The chosen topic comes back with result code 99 and a serializable "model"
                // extra.
                Intent intent2 = new Intent(context, SearchTopicActivity.class);
                startActivityForResult(intent2, 99);

                break;
            case R.id.btn_voice:
                LogUtils.e("\u70b9\u51fb\u4e86\u8bed\u97f3");
                // Only shows the voice panel; pressing again while it is visible does nothing.
                if (voice_layout.getVisibility() == View.GONE) {
                    voice_layout.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    more.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.GONE);
                    emojiIconContainer.setVisibility(View.GONE);
                    add_tools.setVisibility(View.GONE);

                }

                break;
            case R.id.leftpic:
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Dispatch runs first on resultCode, then on requestCode, so one result can match both
     * switches. Camera chain: resultCode 7 shoots into mFileNames (request 10), request 10 crops
     * it when RESULT_OK (request 9), request 9 saves the returned bitmap and uploads it as type 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(requestCode + "||" + resultCode);
        switch (resultCode) {
            case 7:
                mFileNames = new File(MyApplication.ImgPath + "photo_" + TimeUtil.getTime2SaveImage() + ".jpg");
                Utils.getPhotoByCamera(ChatActivity.this, 10, mFileNames);
                break;
            case 11:
                // Result codes 11 and 99 and request code 6 read from data without a null check.
                String paths = data.getStringExtra("paths");
                Log.e("qqqqq", "paths    " + paths);
                File file = new File(paths);
                startPhotoZoom(Uri.fromFile(file));
                break;
            case 99:
                InvitationInfo invitationInfo = (InvitationInfo) data.getExtras().getSerializable("model");
                sendTopicMessage(invitationInfo);
                break;
        }
        switch (requestCode) {
            case 6:

                String paths2 = data.getStringExtra("paths");
                Log.e("qqqqq", "paths    " + paths2);
                File file2 = new File(paths2);
                startPhotoZoom(Uri.fromFile(file2));
                break;
            case 9:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        saveBitmapFile(photo, mFileNames);
                        UpdateImg(0, mFileNames);
                    }

                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(mFileNames));
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // A new file name for each crop, so earlier photos are not overwritten.
        mFileNames = new File(MyApplication.ImgPath + "photo_" + TimeUtil.getTime2SaveImage() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("output", Uri.fromFile(mFileNames));
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 9);
    }

    /**
     * Writes the bitmap as JPEG at quality 100. An IOException is printed and the caller still
     * uploads the file.
     */
    public void saveBitmapFile(Bitmap bitmap, File file) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 将图片压缩到流中
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 聊天文件上传接口
    public void UpdateImg(final int type, File file) {

        String uploadHost = XmppConstants.FILE_SERVER_UPLOAD;
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userInfo.getUid());
        // The part name is the file's absolute path with every "/" removed. Example:
        // "/sdcard/a/1.amr" becomes "sdcarda1.amr".
        params.addBodyParameter(file.getAbsolutePath().replace("/", ""), file);
        uploadMethod(type, params, uploadHost);
    }

    /**
     * Posts the multipart body to uploadHost. Success and failure are reported through the type
     * captured by the callback.
     */
    public void uploadMethod(final int type, RequestParams params, String uploadHost) {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    LogUtils.e("    ssssss       " + current + "/" + total);

                } else {
                    LogUtils.e(current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("responseInfo   " + responseInfo.result);
                if (responseInfo.result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(
                                responseInfo.result);
                        // Only a "code" of "100" counts as success; then "path" is sent as a
                        // picture or voice message. Any other code posts a what=1 failure toast
                        // chosen by type.
                        if (jsonObject.getString("code").equals("100")) {
                            if (type == 0) {
                                url_img_send = jsonObject.getString("path");
                                sendImgMessage(url_img_send);
                            } else {
                                soundFile_url = jsonObject.getString("path");
                                sendVoiceMessage(soundFile_url);
                            }

                        } else {
                            if (type == 0) {
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("returnDesc", "\u56fe\u7247\u53d1\u9001\u5931\u8d25");
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("returnDesc", "\u8bed\u97f3\u53d1\u9001\u5931\u8d25");
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(" error   " + msg);
                if (type == 0) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("returnDesc", "\u56fe\u7247\u53d1\u9001\u5931\u8d25");
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("returnDesc", "\u8bed\u97f3\u53d1\u9001\u5931\u8d25");
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when no view
     * has focus, since the focused view supplies the window token.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
