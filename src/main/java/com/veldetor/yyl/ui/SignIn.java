/*
 * Daily sign-in screen that shows today's reward and where the user stands in the current week of
 * the streak, then claims the day's gold on request. onCreate reads the SignInfo extra, lays out
 * the seven day labels and the progress bar in intnPage, and loads the current user from the local
 * database. The sign-in button starts getIsSign on a worker thread, which reports success or
 * failure to the handler. On success the handler updates the button and text and closes the screen
 * a second later; on failure it shows a toast and closes at once.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.SignInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;

/***********
 * 每日签到
 **********/
public class SignIn extends Activity {
    private UserInfo userInfo;

    @ViewInject(R.id.gold_num)
    private TextView gold_num;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.progress_context)
    private TextView progress_context;
    @ViewInject(R.id.day_1)
    private TextView day_1;
    @ViewInject(R.id.day_2)
    private TextView day_2;
    @ViewInject(R.id.day_3)
    private TextView day_3;
    @ViewInject(R.id.day_4)
    private TextView day_4;
    @ViewInject(R.id.day_5)
    private TextView day_5;
    @ViewInject(R.id.day_6)
    private TextView day_6;
    @ViewInject(R.id.day_7)
    private TextView day_7;
    @ViewInject(R.id.signin_btn)
    private Button signin_btn;
    private Context context;
    /**
     * Sign-in state passed as the "signInfo" extra. intnPage reads it straight away in onCreate,
     * so the extra must be present.
     */
    private SignInfo signInfo;

    /**
     * Server answer from getIsSign, written on the worker thread and used there to choose which
     * message to send.
     */
    private boolean isSigning;

    /**
     * Handler message codes: success, failure, and the delayed close that follows success.
     */
    public final int SIGN_SUCCESS = 1;
    public final int SIGN_DEFAULT = 2;
    public final int DELAY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_popupwindow);
        ViewUtils.inject(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width window as tall as its
        // content.
        getWindow().setLayout(-1, -2);
        context = this;
        signInfo = (SignInfo) getIntent().getSerializableExtra("signInfo");
        intnPage();
        try {
            // The user is loaded after intnPage; its uid is first needed when the button is
            // tapped.
            userInfo = UserDB_dao.getUsedUser(User.class, MyApplication.userDb);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /********初始化页面**********/
    private void intnPage() {
        gold_num.setText("" + signInfo.getRightScore());
        progress_context.setText("今日签到领取" + signInfo.getRightScore() + "金币");
        // day is the day being claimed now, week is the number of whole weeks already done, and
        // dayInWeek is the place in the current week, with 0 for the last day. For signinDate 9
        // this gives day 10, week 1 and dayInWeek 3, so the labels read 8 to 14 and progress is
        // 30. For signinDate 6 it gives day 7, week 0 and dayInWeek 0, so the labels read 1 to 7
        // and progress is 70.
        int day = signInfo.getSigninDate() + 1;
        int week = signInfo.getSigninDate() / 7;
        int dayInWeek = day % 7;

        day_1.setText(week * 7 + 1 + "天");
        day_2.setText(week * 7 + 2 + "天");
        day_3.setText(week * 7 + 3 + "天");
        day_4.setText(week * 7 + 4 + "天");
        day_5.setText(week * 7 + 5 + "天");
        day_6.setText(week * 7 + 6 + "天");
        day_7.setText(week * 7 + 7 + "天");
        // A zero remainder would otherwise give empty progress on the last day of a week, so that
        // day is drawn as the seventh step, 70.
        if (dayInWeek == 0) {
            progressbar.setProgress(10 * 7);
        } else {
            progressbar.setProgress(dayInWeek * 10);
        }

        signin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps start no second request. It is never
                // re-enabled, because both outcomes close the screen.
                signin_btn.setEnabled(false);
                getIsSign();
            }
        });
    }

    /********请求是否签到***********/
    public void getIsSign() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call kept off the main thread; the outcome reaches the UI only
                // through the message codes.
                isSigning = DataPost.getIsSign(context, userInfo.getUid());
                if (isSigning) {
                    handler.sendEmptyMessage(SIGN_SUCCESS);
                } else {
                    handler.sendEmptyMessage(SIGN_DEFAULT);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with the activity, so these cases run there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIGN_SUCCESS:
                    signin_btn.setBackgroundResource(R.drawable.shape_qiandao_hui);
                    signin_btn.setText("已领取" + signInfo.getRightScore() + "金币");
                    /**设置签到天数和最大金币数*/
                    progress_context.setText("您已连续签到" + (signInfo.getSigninDate() + 1) + "天\n连续签到超过7天每天可领取" + signInfo.getMaxScore() + "金币");
                    // Leaves the success state on screen for 1000 ms before DELAY closes the
                    // activity.
                    handler.sendEmptyMessageDelayed(DELAY, 1000);
                    break;
                case SIGN_DEFAULT:
                    /**提示有问题，结束*/
                    Utils.showToast(context, "亲，今天的金币被抢光了，请明天赶早哦！", 2000);
                    finish();
                    break;
                case DELAY:
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass keeps the back key from reaching the
        // activity's default handling. In this code the screen is closed by the handler's finish
        // calls instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//这里重写返回键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
