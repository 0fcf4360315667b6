/*
 * Runs the settings screen, where each row starts one action: opening another screen, turning
 * Umeng push on or off, showing a share popup, clearing the image cache, or logging out. The
 * activity binds to XmppClientService in onCreate and binds or unbinds again whenever window focus
 * changes. When the connection arrives, the callback stores the service and, if the service is not
 * yet authenticated, logs in with the credentials held in XmppConstants. A worker thread measures
 * the cache size and posts message 1 to MyHandler, which writes that size into the label on the
 * main thread.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.db.ChatRecordProvider;
import com.veldetor.yyl.db.GroupChatProvider;
import com.veldetor.yyl.db.GroupChatRecordProvider;
import com.veldetor.yyl.db.NotifyProvider;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.FileSizeUtil;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;
import com.umeng.message.PushAgent;

import java.io.File;

public class UserSettingActivity extends Activity implements View.OnClickListener, ConnectionStatusCallback {
    private Context context;
    @ViewInject(R.id.centertitle)
    private TextView centertitle;
    @ViewInject(R.id.leftpic)
    private ImageView leftpic;

    @ViewInject(R.id.set_me_btn)
    private TextView set_me_btn;
    @ViewInject(R.id.return_login)
    private TextView return_login;
    @ViewInject(R.id.set_password_btn)
    private TextView set_password_btn;

    @ViewInject(R.id.set_push_btn)
    private ImageView set_push_btn;
    @ViewInject(R.id.set_share_btn)
    private TextView set_share_btn;
    @ViewInject(R.id.set_clean_btn)
    private RelativeLayout set_clean_btn;
    @ViewInject(R.id.set_clean_num)
    private TextView set_clean_num;

    @ViewInject(R.id.set_serve_btn)
    private TextView set_serve_btn;
    @ViewInject(R.id.set_opinion_btn)
    private TextView set_opinion_btn;
    @ViewInject(R.id.set_more_btn)
    private TextView set_more_btn;

    private PushAgent pushAgent;
    public String ImgPath = MyApplication.ImgPath;
    private MyHandler handler;
    /**
     * The worker thread in onCreate writes this value and MyHandler reads it. The message is
     * posted only after the assignment, so the label never shows the default 0.0 before the
     * measurement ends.
     */
    private double fileSize ;

    /**
     * onServiceConnected sets this and onServiceDisconnected clears it. It stays null until a bind
     * completes, which is why the logout branch tests it before use.
     */
    private XmppClientService xmppsClientService;
    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting_activity);
        ViewUtils.inject(this);
        context = this;
        pushAgent = PushAgent.getInstance(this);
        centertitle.setText("设置");
        // Created in onCreate on the main thread, so it is tied to the main looper and
        // handleMessage may touch views. It must exist before the worker thread below posts to it.
        handler  = new MyHandler();
        leftpic.setOnClickListener(this);
        set_password_btn.setOnClickListener(this);
        set_push_btn.setOnClickListener(this);
        set_me_btn.setOnClickListener(this);
        set_share_btn.setOnClickListener(this);
        set_clean_btn.setOnClickListener(this);
        set_serve_btn.setOnClickListener(this);
        set_opinion_btn.setOnClickListener(this);
        set_more_btn.setOnClickListener(this);
        return_login.setOnClickListener(this);

        // 绑定并启动服务
        bindXMPPService();

        mContentResolver=this.getContentResolver() ;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 3: size in MB
                fileSize = FileSizeUtil.getFileOrFilesSize(ImgPath,3);
                // Message 1 is the only code MyHandler acts on; it copies fileSize into
                // set_clean_num.
                handler.sendEmptyMessage(1);
            }
        }).start();


        //友盟消息。初始状态
        if(pushAgent.isEnabled()){
            set_push_btn.setBackgroundResource(R.drawable.push_open_bg);
        }else {
            set_push_btn.setBackgroundResource(R.drawable.push_close_bg);
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.leftpic:
                finish();
                break;
            case R.id.return_login:
                try {
                    // Finds the user currently in use and deletes that record by its mobile
                    // number. A DbException is only printed, so logout goes on even if the local
                    // record stays.
                    UserInfo userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
                    if (userInfo != null) {
                        UserDB_dao.deleteUser(userInfo.getMobile(), User.class, MyApplication.userDb);
                    }
                }catch (DbException e){
                    e.printStackTrace();
                }
                if (xmppsClientService != null) {
                    // The credentials are blanked after logout. If onServiceConnected runs later
                    // for an unauthenticated service, it therefore passes empty strings to Login.
                    xmppsClientService.Logout();
                    xmppsClientService.onDestroy();
                    XmppConstants.user_name = "";
                    XmppConstants.user_password = "";
                }
                try {
                    //清空当前聊天记录
                    ChatProvider.deleteAllData();
                    ChatRecordProvider.deleteAllData();
                    GroupChatProvider.deleteAllData();
                    GroupChatRecordProvider.deleteAllData();
                    NotifyProvider.deleteAllData();
                }catch (Exception e){
                    // Any failure while clearing the providers is swallowed, so the result is
                    // still set and the screen still closes.
                    e.toString();
                }
                Intent intent = new Intent(this,MainActivity.class);
                // The caller receives result code 2 in onActivityResult; the intent carries no
                // extras.
                setResult(2,intent);
                finish();
                break;
            case R.id.set_password_btn:
                Utils.goOtherPage(context,ChangePasswordActivity.class);
                break;
            case R.id.set_push_btn:
                // Reads the live state and flips it, then swaps the background to match. The
                // button thus tracks pushAgent.isEnabled() in the same way onCreate first set it.
                if(pushAgent.isEnabled()){
                    pushAgent.disable();
                    set_push_btn.setBackgroundResource(R.drawable.push_close_bg);
                }else {
                    pushAgent.enable();
                   set_push_btn.setBackgroundResource(R.drawable.push_open_bg);
                }
                break;
            case R.id.set_me_btn:
                Utils.goOtherPage(context,AboutUs.class);
                break;
            case R.id.set_share_btn:
                // Each tap builds a new popup and anchors it at the bottom centre of the window
                // that holds the share row.
                SettingSharePopu popu = new SettingSharePopu(context);
                popu.showAtLocation(set_share_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Empties the picture cache it measured (ImgPath), not the H5 package beside it. The
            // label is set to "0 MB" whether or not every file was actually removed.
            case R.id.set_clean_btn:
                File file = new File(ImgPath);
                if(file!=null){
                    delete(file);
                }
                set_clean_num.setText("0 MB");
                break;
            case R.id.set_opinion_btn:
                Utils.goOtherPage(context,FeedbackActivity.class);
                break;
            default:break;
        }
    }
    /**
     * Deletes files recursively but never removes a directory. For ImgPath/a/b.jpg, b.jpg is
     * deleted while folder a and ImgPath remain. A path that does not exist matches neither branch
     * and nothing happens; if listFiles returns null for an unreadable directory, it returns at
     * once.
     */
    public void delete(File file){
        if(file.isFile()){
            file.delete();
            return ;
        }
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length == 0){
                return;
            }else {
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
            }
        }
    }


    /**
     * Ties binding to window focus: gaining focus binds and losing it unbinds. onCreate has
     * already bound, so the first focus gain calls bindService again with the same connection.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not currently bound,
     * for example after focus is lost twice in a row. That case is ignored on purpose.
     */
    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works if the service's onBind returns an XmppBinder.
            xmppsClientService = ((XmppClientService.XmppBinder) service).getService();
            xmppsClientService.registerConnectionStatusCallback(UserSettingActivity.this);
            // This activity is registered for status callbacks first. Login then runs only when
            // the service reports it is not authenticated, so a live session is not logged in
            // twice.
            if (!xmppsClientService.isAuthenticated()) {
                String usr = XmppConstants.user_name;
                String password = XmppConstants.user_password;
                LogUtils.v("连接xmpp服务器");
                xmppsClientService.Login(usr, password);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service's process is lost, not on unbindService. The
            // callback is dropped and the reference cleared so later code sees null.
            xmppsClientService.unRegisterConnectionStatusCallback();
            xmppsClientService=null;
        }
    };

    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(context, XmppClientService.class);
        mServiceIntent.setAction("信息");
        // The two flags are separate bits, so adding them equals OR-ing them. BIND_AUTO_CREATE
        // starts the service if it is not running.
        context.bindService(mServiceIntent, mServiceConnection , Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }


    /**
     * Required by ConnectionStatusCallback. The body is empty, so status changes reported by the
     * service do not alter this screen.
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

    }


    public class SqliteHelper extends SQLiteOpenHelper{

        public SqliteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase arg0) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

        }

    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // fileSize is a double, so a value of 12.5 shows as "12.5 MB" and an empty
                    // cache as "0.0 MB". The unit comes from passing type 3 to FileSizeUtil.
                    set_clean_num.setText(fileSize + " MB");
                    break;
                default:break;
            }
        }
    }
}
