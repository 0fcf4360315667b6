/*
 * The app's main tabbed screen. Four tabs in a FragmentTabHost are switched by a NestRadioGroup.
 * The screen binds to XmppClientService and logs in with the stored user once the binder arrives.
 * Worker threads fetch topic settings, version data and sign-in status; they only put results in
 * fields (info, htmlInfo, signInfo) and post message codes to MyHandler, which shows dialogs,
 * downloads HTML resources and opens screens on the main thread. Session time is kept as
 * Start_Time/End_Time in SharedPreferences on home press and destroy, and appRun reports it on the
 * next create or restart.
 */
package com.veldetor.yyl.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sgwhp.patchdroid.PatchClient;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.cache.ACache;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.SignInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.model.VersionInfo;
import com.veldetor.yyl.model.WebDataInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.Contexts;
import com.veldetor.yyl.util.NetReceiver;
import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.TimeUtil;
import com.veldetor.yyl.util.UpdateVersionService;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.util.ZipExtractorTask;
import com.veldetor.yyl.view.CusProgress;
import com.veldetor.yyl.view.NestRadioGroup;
import com.veldetor.yyl.xmpp.ConnectionStatusCallback;
import com.veldetor.yyl.xmpp.XmppClientService;
import com.veldetor.yyl.xmpp.XmppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives XMPP connection status callbacks once the bound service registers it, but
 * connectionStatusChanged does nothing with them.
 */
public class MainActivity extends FragmentActivity implements
        ConnectionStatusCallback {

    /**
     * A child activity returns this result code to ask for a camera shot whose file is then posted
     * as a message.
     */
    public final int phito = 7;

    /**
     * A child activity returns this result code to ask for a camera shot used as the user-centre
     * background.
     */
    public final int user_bg = 8;
    /**
     * Request code for the background camera shot. It is matched in the requestCode switch of
     * onActivityResult, not the resultCode one.
     */
    private final int CAMERA_user_bg = 10;
    /**
     * Result code whose data carries a "paths" extra with a picked background image.
     */
    private final int PHOTO_user_bg = 11;
    /**
     * MyHandler message code that reloads the user-centre background from mFileName.
     */
    private final int set_user_bg = 12;
    /**
     * Fields marked with ViewInject are null until ViewUtils.inject runs in onCreate, so nothing
     * may touch them before that.
     */
    @ViewInject(R.id.tabhost)
    private FragmentTabHost mTabHost;// TabHost
    private Context context;
    private CusProgress cusProgress;
    /**
     * Time of the last back press. It starts at 0, so the first press always shows the toast
     * instead of exiting.
     */
    private long mExitTime;
    private MyHandler handler;
    private WebDataInfo dataInfo;
    /**
     * Set in onCreate and again in onRestart after a home press. It is unboxed in onDestroy and in
     * the home receiver, so it must be set before either can run.
     */
    private Long Start_Time;
    private Long End_Time;
    private Intent intentListen;
    private myListenBroadCast listenBroadCast;
    /**
     * Static so UserCenter can read it. It becomes true when a new background is shown and false
     * only after the server answers returnCode 100.
     */
    public static Boolean userBgType = false;
    /**
     * When true, the my-tab branch of the radio listener skips its login check. That branch always
     * resets it to false.
     */
    private Boolean login_type = false;
    /**
     * Set by homePressReceiver and cleared in onRestart, so a usage report is sent on restart only
     * after the home key was pressed.
     */
    private Boolean HOME_TYPE = false;
    private ACache aCache;// 设置

    /* 更新 */
    private final int HOME = 2;
    /**
     * Message codes handled by MyHandler. The worker threads post these instead of touching views
     * directly.
     */
    private final int VERSION = 3;
    private final int HTML_VERSION = 13;
    private final int PROGRESS_SHOW = 14;
    private final int PROGRESS_DIS = 15;
    public final int SET_DATA = 16;
    private final int LISTEN_DATE = 17;
    /**
     * Camera output path. It is set when the camera is launched and read later when the result
     * arrives and on the upload thread.
     */
    private String mFileName;
    /**
     * Static copy of the last camera path, used when the post-photo shot returns.
     */
    public static String picUrl;
    private File mFileNames;
    /* TAB */
    private String TAB_WEB_HOME = "WEB主页";
    private String TAB_HOME = "主页";
    private String TAB_FIND = "发现";
    private String TAB_ESHOP = "商城";
    private String TAB_MY = "我的";
    private final int CAMERA_REQUEST_CODE = 1;
    /**
     * Radio buttons stand in for the tab bar. Their check changes drive mTabHost through the
     * listener in setupTabView.
     */
    @ViewInject(R.id.main_radio)
    private NestRadioGroup radioGroup;
    @ViewInject(R.id.tab_btn_web_home)
    private RadioButton tab_btn_web_home;
    @ViewInject(R.id.tab_btn_home)
    private RadioButton tab_btn_home;
    @ViewInject(R.id.tab_btn_find)
    private RadioButton tab_btn_find;
    @ViewInject(R.id.tab_btn_my)
    private RadioButton tab_btn_my;
    @ViewInject(R.id.new_listen_type)
    private ImageView new_listen_type;
    /**
     * Parallel arrays indexed by tab position. setupTabView loops over fragmentArray.length and
     * indexes the other two arrays, so all three must keep the same length and order. The
     * positions must also match the cases in setCheck.
     */
    private Class fragmentArray[] = {WebHomeActivity.class, HomeActivity.class, FindActivity.class,
            UserCenter.class};
    private int iconArray[] = {R.drawable.selector_tab_home,
            R.drawable.selector_tab_home, R.drawable.selector_tab_find,
            R.drawable.selector_tab_my};
    private String titleArray[] = {TAB_WEB_HOME, TAB_HOME, TAB_FIND, TAB_MY};
    /* 更新 */
    private VersionInfo info;
    /**
     * Resource package version. It stays null when the server sends no HTMLVersion, which turns
     * off every HTML update path.
     */
    private VersionInfo htmlInfo;
    private SignInfo signInfo;
    /**
     * Connectivity receiver, registered in onCreate and unregistered in onDestroy.
     */
    NetReceiver netReceiver = new NetReceiver();
    IntentFilter netFilter = new IntentFilter();

    /**
     * Makes getSignInfo run at most once per activity instance: on the first onResume that finds a
     * logged-in user.
     */
    private Boolean isSignOk = false;

    /**
     * Copies the stored user's uid and token into XmppConstants and then logs in through the bound
     * service. If the service is not bound yet, only the statics are set; the MainHandler message
     * sent on binding calls this again. Runs on connect and on the login broadcast.
     */
    public void xmppLogin() {
        try {
            UserInfo info = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
            if (info != null) {
                XmppConstants.user_name = info.getUid();
                XmppConstants.user_password = info
                        .getToken();
                if (mXmppService != null)
                    mXmppService.Login(splitAndSaveServer(XmppConstants.user_name + "@" + XmppConstants.HOST_NAME),
                            XmppConstants.user_password);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private String splitAndSaveServer(String account) {
        if (account.contains("@")) {
            String res[] = account.split("@");
            String userName = res[0];
            String server = res[1];
            if ("gmail.com".equals(server) || "googlemail.com".equals(server)) {
                userName = account;
            }
            account = userName;
        }
        return account;
    }

    /**
     * On binding, keeps the service and registers this activity for status callbacks. It then
     * posts message 1 so MainHandler runs xmppLogin.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXmppService = ((XmppClientService.XmppBinder) service).getService();
            mXmppService.registerConnectionStatusCallback(MainActivity.this);
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference so later xmppLogin calls skip the login instead of using a dead
            // service.
            mXmppService.unRegisterConnectionStatusCallback();
            mXmppService = null;
        }
    };

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound. Catching it
     * lets onDestroy finish the teardown either way.
     */
    private void unbindXMPPService() {
        try {
            context.unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The flags are distinct bits, so adding them gives the same value as OR-ing them.
     */
    private void bindXMPPService() {
        Intent mServiceIntent = new Intent(context, XmppClientService.class);
        mServiceIntent.setAction(LOGIN_ACTION);
        context.bindService(mServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
    }

    public static final String LOGIN_ACTION = "com.belvebex.action.LOGIN";
    public static boolean hasNewMsg = false;
    private IntentFilter filter;

    /**
     * The order of steps matters. Views are injected before setupTabView uses mTabHost and
     * radioGroup. context and intentListen are set before radioGroup.check fires the listener,
     * which uses them. handler is created before getVersionInfo's thread can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);
        context = this;
        // Broadcast sent on several tab switches with the action "STOP_LISTEN".
        intentListen = new Intent();
        intentListen.setAction("STOP_LISTEN");
        aCache = ACache.get(this);
        Utils.getPhoneResolution(this);
        setupTabView();
        handler = new MyHandler();
        Utils.getPhoneH(this);
        Utils.getPhoneW(this);
        // Both calls only start worker threads; their results arrive later through aCache and
        // handler.
        getTopicSetting();
        getVersionInfo();
        //按home键是拦截
        IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homePressReceiver, homeFilter);
        Start_Time = System.currentTimeMillis();
        netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, netFilter);
        // Reports the previous session from the times that onDestroy or the home receiver stored.
        Long start =
                (Long) SharedPreferencesUtil.getLongData(this, "Start_Time");
        Long end = (Long) SharedPreferencesUtil
                .getLongData(this, "End_Time");
        appRun(start, end);
        // A "detail" extra sends the user straight to WebActivity with that item's id.
        dataInfo = (WebDataInfo) this.getIntent().getSerializableExtra("detail");
        if (dataInfo != null) {
            Utils.goOtherPage(this, WebActivity.class, dataInfo.getId());
        }
        // The service is started as well as bound, so it can keep running after unbindXMPPService.
        context.startService(new Intent(context, XmppClientService.class));
        bindXMPPService();
        filter = new IntentFilter();
        filter.addAction("com.moyunapp.main.login.xmpp.recevier");
        context.registerReceiver(myReceiver, filter);

        // A pending push target is handled once and then cleared, so a later create does not open
        // it again.
        if (Contexts.goPageInfo != null) {
            WebGoPageInfo webGoPageInfo = Contexts.goPageInfo;
            Utils.IsPush(context, webGoPageInfo);
            Contexts.goPageInfo = null;
        }
        Contexts.appRun = true;
        setCheck(0);
        // Applies the fixed-name patch to wap_local.zip at every launch, writing
        // new_wap_local.zip. An IOException is only logged.
        PatchClient.loadLib();
        try {
            PatchClient.applyPatch(MyApplication.Path + "wap_local.zip",
                    MyApplication.Path + "new_wap_local.zip", MyApplication.Path + "patch" +
                    ".patch");
        } catch (IOException e) {
            e.printStackTrace();
        }
        listenBroadCast = new myListenBroadCast();
        IntentFilter listen_date = new IntentFilter("listen_date");
        registerReceiver(listenBroadCast, listen_date);
    }

    /**
     * Only after a home press: reports the finished session, then starts a new one by storing a
     * fresh Start_Time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (HOME_TYPE) {
            Long start =
                    (Long) SharedPreferencesUtil.getLongData(this, "Start_Time");
            Long end = (Long) SharedPreferencesUtil
                    .getLongData(this, "End_Time");
            appRun(start, end);
            HOME_TYPE = false;
            Start_Time = System.currentTimeMillis();
            SharedPreferencesUtil.setParameter(this, "Start_Time", Start_Time.longValue());
        }
    }

    /**
     * Saves both times so the next onCreate can report this session. Then it unregisters the four
     * receivers that onCreate registered and unbinds the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        End_Time = System.currentTimeMillis();
        SharedPreferencesUtil.setParameter(this, "End_Time", End_Time.longValue());
        SharedPreferencesUtil.setParameter(this, "Start_Time", Start_Time.longValue());
        unregisterReceiver(myReceiver);
        unregisterReceiver(homePressReceiver);
        unregisterReceiver(netReceiver);
        unregisterReceiver(listenBroadCast);
        unbindXMPPService();
    }

    /**
     * 初始化主页tab
     */
    @SuppressLint("ResourceAsColor")
    private void setupTabView() {
        // Tab contents are fragments placed in realtabcontent; the radio group, not the tab
        // widget, is what the user taps.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        /** 添加tab实例 */
        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(
                    getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);

        }
        // Each tab switch that leaves the listen feature sends STOP_LISTEN and calls
        // ShakeActivity.leave. Unless MyApplication.autoOpenType is set, it also stops the running
        // listen service and broadcasts "close_anim". It then reports a page name through
        // Utils.getPageName.
        radioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_btn_web_home:
                        //跳转到WEB主页
                        mTabHost.setCurrentTabByTag(TAB_WEB_HOME);
                        sendBroadcast(intentListen);
                        ShakeActivity.leave();
                        if (!MyApplication.autoOpenType) {
                            if (Utils.isServiceRunning(context)) {
                                if (ListenActivity.listenService != null) {
                                    context.stopService(ListenActivity.listenService);
                                    Intent intent = new Intent();
                                    intent.setAction("close_anim");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                        Utils.getPageName(context, "home");
                        break;
                    case R.id.tab_btn_home:
                        //跳转到首页
                        mTabHost.setCurrentTabByTag(TAB_HOME);
                        sendBroadcast(intentListen);
                        ShakeActivity.leave();
                        if (!MyApplication.autoOpenType) {
                            if (Utils.isServiceRunning(context)) {
                                if (ListenActivity.listenService != null) {
                                    context.stopService(ListenActivity.listenService);
                                    Intent intent = new Intent();
                                    intent.setAction("close_anim");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                        Utils.getPageName(context, "qz");
                        break;
                    // Opening the find tab hides the new-listen badge that LISTEN_DATE shows.
                    case R.id.tab_btn_find:
                        mTabHost.setCurrentTabByTag(TAB_FIND);
                        new_listen_type.setVisibility(View.GONE);
                        break;
                    // Without a stored user this opens Login and re-checks the current tab's
                    // button, so the radio selection goes back. For example, from tab 1,
                    // setCheck(1) re-checks the home button. When the current tab is 3, setCheck
                    // has no case, so nothing is re-checked.
                    case R.id.tab_btn_my:
                        // 判断是否是登录状态，如果不是进入登录页面
                        if (!login_type) {
                            try {
                                UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
                                if (user == null) {
                                    Intent intent = new Intent(MainActivity.this, Login.class);
                                    startActivity(intent);
                                    setCheck(mTabHost.getCurrentTab());
                                } else {
                                    mTabHost.setCurrentTabByTag(TAB_MY);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        login_type = false;
                        sendBroadcast(intentListen);
                        ShakeActivity.leave();
                        if (!MyApplication.autoOpenType) {
                            if (Utils.isServiceRunning(context)) {
                                if (ListenActivity.listenService != null) {
                                    context.stopService(ListenActivity.listenService);
                                    Intent intent = new Intent();
                                    intent.setAction("close_anim");
                                    sendBroadcast(intent);
                                }
                            }
                        }
                        Utils.getPageName(context, "grzx");
                        break;
                }
            }
        });
        // This initial check fires the listener, so the web-home branch, including its broadcasts,
        // runs during onCreate.
        radioGroup.check(R.id.tab_btn_web_home);
    }

    /**
     * Maps a tab index to its radio button. Checking a button fires the listener, which switches
     * the tab. Indexes outside 0 to 2 do nothing.
     */
    private void setCheck(int number) {
        switch (number) {
            case 0:
                radioGroup.check(R.id.tab_btn_web_home);
                break;
            case 1:
                radioGroup.check(R.id.tab_btn_home);
                break;
            case 2:
                radioGroup.check(R.id.tab_btn_find);
                break;
        }
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.home_tab_bottom,
                null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        imageView.setBackgroundResource(iconArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.tv_icon);
        textView.setText(titleArray[index]);
        return view;
    }

    /**
     * The first switch acts on result codes that child activities return through setResult. The
     * second acts on request codes of camera shots. RESULT_OK is -1, so camera results never match
     * a case in the first switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case phito:
                // The file name is built from a timestamp. The path is kept in both mFileName and
                // picUrl for the branches that handle the camera's return.
                mFileName = MyApplication.ImgPath + "photo_"
                        + TimeUtil.getTime2SaveImage() + ".jpg";
                Utils.getPhotoByCamera(this, CAMERA_REQUEST_CODE, new File(
                        mFileName));
                picUrl = mFileName;
                break;
            case user_bg:
                mFileName = MyApplication.ImgPath + "photo_"
                        + TimeUtil.getTime2SaveImage() + ".jpg";
                Utils.getPhotoByCamera(this, CAMERA_user_bg, new File(
                        mFileName));
                picUrl = mFileName;

                break;
            case PHOTO_user_bg:
                // This branch needs data with a "paths" extra. It shows the image in UserCenter at
                // once and scales and uploads it on a new thread.
                final String paths = data.getStringExtra("paths");
                Log.e("qqqqq", "paths    " + paths);
                userBgType = true;
                UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(paths)));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateImg(paths);
                    }
                }).start();

                break;
            case 2://登陆成功，跳转到主页
                // Result 2 means login succeeded. The 100 ms delay lets this activity settle
                // before the switch to the home tab. login_type guards the switch and is reset
                // afterwards.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login_type = true;
                        mTabHost.setCurrentTabByTag(TAB_HOME);
                        setCheck(1);
                        login_type = false;
                    }
                }, 100);

                break;
        }
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // A post-photo shot that returned RESULT_OK opens PostMessageActivity with a
                // one-item list holding picUrl.
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(picUrl);
                Intent intent = new Intent(this, PostMessageActivity.class);
                intent.putStringArrayListExtra("paths", paths);
                startActivity(intent);
                break;
            case CAMERA_user_bg:
                if (resultCode != RESULT_OK) {
                    break;
                }
                // A background shot that returned RESULT_OK reads mFileName, which the user_bg
                // branch set before the camera was launched.
                userBgType = true;
                UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(mFileName)));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateImg(mFileName);
                    }
                }).start();
                break;
        }
    }

    /**
     * Caches the first object of the server's topic settings in ACache under "TopicSetting". A
     * JSONException is only logged.
     */
    private void getTopicSetting() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject object = DataPost
                            .getTopicSetting(MainActivity.this).getJSONObject(
                                    0);
                    if (object != null) {
                        aCache.put("TopicSetting", object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

    }

    // 接收登录广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("     登录广播  接收");
            MainActivity.this.xmppLogin();
        }
    };

    /**
     * Compares versions as numbers after removing the dots: "1.2.3" becomes 123 and "1.3.0"
     * becomes 130, so 130 > 123 shows the update dialog. Otherwise, or when the server code is
     * empty, it goes straight to the HTML resource check if htmlInfo exists. Nothing happens
     * offline or when info is null.
     */
    public void checkVersion() {
        //获取当前最新版本号
        if (Utils.checkNetwork(MainActivity.this)) {
            if (info != null) {
                Long code = Long.valueOf(MyApplication.VERSION_NAME.replace(".", ""));
                if (info.getCode().length() > 0) {
                    Long newCode = Long.valueOf(info.getCode().replace(".", ""));
                    if (info != null && newCode > code) {
                        UpdateVersionService update = new UpdateVersionService(MainActivity.this,
                                info, onClickListener);
                        update.showNoticeDialog();
                    } else {
                        if (htmlInfo != null) {
                            handler.sendEmptyMessage(HTML_VERSION);
                        }
                    }
                } else {
                    if (htmlInfo != null) {
                        handler.sendEmptyMessage(HTML_VERSION);
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so every case runs there. That is why the worker
     * threads post here instead of touching views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VERSION:
                    checkVersion();
                    break;
                case set_user_bg:
                    UserCenter.user_center_bg.setImageURI(Uri.fromFile(new File(mFileName)));
                    break;

                case HTML_VERSION:
                    //判断Html版本更新
                    HtmlVerstion();

                    break;
                case PROGRESS_SHOW:
                    // The key listener consumes every key, so back cannot dismiss the dialog while
                    // resources load. Only PROGRESS_DIS closes it.
                    cusProgress = new CusProgress(context, "加载资源中");
                    cusProgress.show();
                    cusProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return true;
                        }
                    });
                    break;
                case PROGRESS_DIS:
                    if (cusProgress != null) {
                        cusProgress.dismiss();
                    }
                    break;
                // Opens SignIn with the signInfo that getSignInfo stored before posting this code.
                case SET_DATA:
                    Intent intent = new Intent(context, SignIn.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("signInfo", signInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Shows the new-listen badge unless the find tab, which hides it, is already open.
                case LISTEN_DATE:
                    if (!mTabHost.getCurrentTabTag().equals(TAB_FIND)) {
                        new_listen_type.setVisibility(View.VISIBLE);
                    } else {
                        new_listen_type.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Registered for "listen_date". It only forwards to the handler so the badge is changed on the
     * main thread.
     */
    public class myListenBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(LISTEN_DATE);
        }
    }


    /**
     * 判断版本更新
     */
    private void getVersionInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = DataPost.getVersion(MainActivity.this);
                    JSONObject jsonObject = array.getJSONObject(0).getJSONObject("version");
                    if (!array.getJSONObject(0).isNull("HTMLVersion")) {
                        JSONObject html = array.getJSONObject(0).getJSONObject("HTMLVersion");
                        if (html != null) {
                            Gson gson = new Gson();
                            htmlInfo = gson.fromJson(html.toString(), VersionInfo.class);
                        }
                    }
                    if (jsonObject != null) {
                        Gson gson = new Gson();
                        info = gson.fromJson(jsonObject.toString(), VersionInfo.class);
                        if (info != null) {
                            handler.sendEmptyMessage(VERSION);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // 版本久更新对话框，确定按钮监听
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            if (htmlInfo != null) {
                handler.sendEmptyMessage(HTML_VERSION);
            }
        }
    };

	/*
     * 背景图上传到后台
	 */

    public void UpdateImg(String url) {
        String uploadHost = MyApplication.uploadHost;
        RequestParams params = new RequestParams();
        String saveurl = MyApplication.ImgPath + "img_" + System.currentTimeMillis() + ".jpg";
        zoomImage(url, saveurl);
        params.addBodyParameter("filedata", new File(saveurl));
        // 上传后台
        uploadMethod(params, uploadHost, saveurl);
    }


    /**
     * Posts the file with xUtils HttpUtils. On success it reads info.path from the reply and hands
     * it to upBgImg. Failures and parse errors are only logged or ignored.
     */
    public void uploadMethod(RequestParams params, String uploadHost, String saveurl) {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                uploadHost, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("qqqqq", "responseInfo   " + responseInfo.result);
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                JSONObject json = jsonObject.getJSONObject("info");
                                String path = json.getString("path");
                                upBgImg(path);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }


    /*
     * 缩放图片（宽度不超过720）并压缩保存
     */
    public void zoomImage(String srcPath, String saveurl) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();// 创建操作的对象
        //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int sample = 1;
        while (newOpts.outWidth / (sample * 2) >= 720) {
            sample *= 2;
        }
        newOpts.inSampleSize = sample;

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Matrix m = new Matrix();
        if (w > 720) {
            float hs = 720 / w;
            m.postScale(hs, hs);
        } else {
            m.postScale(1, 1);
        }

        // createBitmap applies the matrix to make the scaled copy, which Utils.compressImage
        // writes to saveurl. Only the decoded source bitmap is recycled here.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h,
                m, true);
        Utils.compressImage(resizedBitmap, saveurl);
        bitmap.recycle();
    }

    /**
     * 更改背景图-Post数据
     */
    private void upBgImg(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = DataPost.upBgPic(MainActivity.this, path);
                    JSONObject jsonObject = array.getJSONObject(0);
                    if (jsonObject.getString("returnCode").equals("100")) {
                        String bgPath = jsonObject.getString("bgPic");
                        UserInfo user = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
                        UserDB_dao.updateBgPath(user.getMobile(), bgPath, User.class, MyApplication.userDb);
                        userBgType = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports the duration (end - start) together with the start time. For example, start 1000 and
     * end 61000 send 60000 ms.
     */
    private void appRun(final Long start, final Long end) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DataPost.apprunCount(MainActivity.this, (end - start), start);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * A second back press within 2000 ms of the first finishes the activity and ends the process
     * with System.exit(0). A slower press only shows the toast and resets the timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
                Contexts.appRun = false;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sign-in status is fetched only when a user is stored, and only once per instance because of
     * isSignOk.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            UserInfo user = UserDB_dao.getUsedUser(User.class,MyApplication.userDb);
            // 先判断是否登录
            if (user != null) {
                if (!isSignOk) {
                    isSignOk = true;
                    getSignInfo();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on the main thread from MyHandler. The local file name comes from the download URL.
     * IsComplete 1 means a full zip, which is extracted directly. Any other value means a patch,
     * which is applied to wap_local.zip and the resulting new_wap_local.zip is extracted. An
     * existing local file whose MD5 matches htmlInfo returns early with no download.
     */
    public void HtmlVerstion() {
        //判断当前的Html资源包是否完整
        final String verstionName = Utils.getFileName(htmlInfo.getDownloadUrl());
        if (htmlInfo.getIsComplete() == 1) {
            if (Utils.fileIsExists(MyApplication.Path + verstionName + ".zip")) {
                File file = new File(MyApplication.Path + verstionName + ".zip");
                try {
                    String md5 = Utils.getMd5ByFile(file);
                    // The file hash goes through Utils.md5_32 whenever it is not 32 characters
                    // long; matchesHtmlMd5 uses the same rule.
                    if (md5.length() != 32) {
                        md5 = Utils.md5_32(md5);
                    }
                    // 本地资源包已是最新
                    if (htmlInfo.getMd5().equals(md5)) {
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // From here the download runs on a new thread. A file whose hash does not match is
            // deleted. Every exit path posts PROGRESS_DIS, so the back-blocking dialog is always
            // closed.
            handler.sendEmptyMessage(PROGRESS_SHOW);
            final File file = new File(MyApplication.Path, verstionName + ".zip");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Utils.saveUrlFile(htmlInfo.getDownloadUrl(), file);
                        if (!matchesHtmlMd5(file)) {
                            file.delete();
                            handler.sendEmptyMessage(PROGRESS_DIS);
                            return;
                        }
                        ZipExtractorTask task = new ZipExtractorTask(MyApplication.Path + verstionName + ".zip",
                                MyApplication.Path, context, true);
                        task.execute();
                        handler.sendEmptyMessage(PROGRESS_DIS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(PROGRESS_DIS);
                    }
                }
            }).start();
        } else {
            // In the patch branch a FileNotFoundException leaves md5 empty, so the comparison
            // fails and the patch is downloaded again.
            if (Utils.fileIsExists(MyApplication.Path + verstionName + ".patch")) {
                File file = new File(MyApplication.Path + verstionName + ".patch");
                String md5 = "";
                try {
                    md5 = Utils.getMd5ByFile(file);
                    if (md5.length() != 32) {
                        md5 = Utils.md5_32(md5);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // 本地补丁包已是最新
                if (htmlInfo.getMd5().equals(md5)) {
                    return;
                }
            }
            handler.sendEmptyMessage(PROGRESS_SHOW);
            final File file = new File(MyApplication.Path, verstionName + ".patch");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Utils.saveUrlFile(htmlInfo.getDownloadUrl(), file);
                        if (!matchesHtmlMd5(file)) {
                            file.delete();
                            handler.sendEmptyMessage(PROGRESS_DIS);
                            return;
                        }
                        PatchClient.loadLib();
                        // The patch must be applied before extraction, because ZipExtractorTask
                        // unpacks new_wap_local.zip, which is the output of applyPatch.
                        PatchClient.applyPatch(MyApplication.Path + "wap_local.zip",
                                MyApplication.Path + "new_wap_local.zip", MyApplication.Path + verstionName + ".patch");
                        ZipExtractorTask task = new ZipExtractorTask(MyApplication.Path + "new_wap_local.zip",
                                MyApplication.Path, context, true);
                        task.execute();
                        handler.sendEmptyMessage(PROGRESS_DIS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(PROGRESS_DIS);
                    }
                }
            }).start();
        }
    }


    /**
     * Returns false whenever the server sent no MD5, so an unverified download is always deleted.
     */
    private boolean matchesHtmlMd5(File file) throws FileNotFoundException {
        String md5 = Utils.getMd5ByFile(file);
        if (md5.length() != 32) {
            md5 = Utils.md5_32(md5);
        }
        return htmlInfo.getMd5() != null && htmlInfo.getMd5().equals(md5);
    }

    /**
     * Handles message 1 from onServiceConnected, so xmppLogin runs on the main thread.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    xmppLogin();
                    break;
            }
        }
    }

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; xmppLogin checks for
     * that.
     */
    private XmppClientService mXmppService;

    /**
     * Created with the activity on the main thread, so its messages are handled there.
     */
    private Handler mHandler = new MainHandler();

    /**
     * 获取签到的任务信息
     */
    public void getSignInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = DataPost.getSignInfo(context);
                    JSONObject jsonObject = array.getJSONObject(0);
                    if (jsonObject != null) {
                        if ("100".equals(jsonObject.getString("returnCode"))) {
                            signInfo = new Gson().fromJson(jsonObject.toString(),
                                    SignInfo.class);
                            if (signInfo != null) {
                                if (signInfo.getSigninToday() == 0) {
                                    handler.sendEmptyMessage(SET_DATA);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, and "homekey" marks the home key. On
     * that, the receiver saves both times and sets HOME_TYPE, so onRestart reports this session
     * and starts a new one.
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null
                        && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    // 按的是HOME键
                    Log.e("qqqqq", "home   home   home");
                    HOME_TYPE = true;
                    End_Time = System.currentTimeMillis();
                    SharedPreferencesUtil.setParameter(MainActivity.this, "End_Time", End_Time.longValue());
                    SharedPreferencesUtil.setParameter(MainActivity.this, "Start_Time", Start_Time.longValue());
                    Log.e("zzzzz", "结束    " + End_Time + "      " + Start_Time);
                }
            }
        }
    };
}
