/*
 * Lets the user edit the text of a share before it is posted to the SinaWeibo platform through
 * ShareSDK, on a screen with no title bar. onCreate fills the text box and preview image from the
 * WebGoPageInfo passed as the "detail" extra. When there is no extra, it uses a fixed default text
 * and image, and it opens the soft keyboard after a delay. Tapping the share button builds
 * ShareParams from the edited text and closes the screen. The platform listener then shows a toast
 * on error or cancellation. On completion, addStatistics posts to the server on a worker thread.
 * The worker stores the returned ShareGold in the shared gold field and sends message 99 to
 * MyHandler, which shows a gold toast on the main thread.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ShareWebEditPopu extends Activity implements View.OnClickListener {
    /**
     * Page being shared, read from the "detail" extra in onCreate. It is null when the caller sent
     * none, and onCreate, onClick and addStatistics each check for that.
     */
    WebGoPageInfo info;
    @ViewInject(R.id.share_close)
    private TextView share_close;
    @ViewInject(R.id.share_btn)
    private TextView share_btn;
    @ViewInject(R.id.share_text)
    private EditText share_text;
    @ViewInject(R.id.share_img)
    private ImageView share_img;
    private Context context;
    /**
     * Result of the last statistics post. It is written by the worker thread in addStatistics
     * before message 99 is sent, and read by MyHandler when it handles that message.
     */
    private ShareGold gold;

    /**
     * Created with the activity on the main thread, so its messages are handled on the main
     * thread, where the toast view can be built.
     */
    MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_edit_popu);
        // Fills the @ViewInject fields from the layout, so it has to come after setContentView and
        // before any use of those fields below.
        ViewUtils.inject(this);
        info = (WebGoPageInfo) getIntent().getSerializableExtra("detail");
        context=this;
        share_text.setFocusable(true);
        share_text.setFocusableInTouchMode(true);
        share_text.requestFocus();
        share_text.setSelection(share_text.getText().toString().length());
        // With info, the page title seeds the text and the list picture becomes the preview,
        // falling back to the default image when the picture is null. Without info, both text and
        // image come from fixed defaults.
        if (info != null) {
            share_text.setText(info.getPageTitle());
            if (info.getListPic() != null) {
                MyApplication.bitmapUtils.display(share_img, info.getListPic());
            } else{
                MyApplication.bitmapUtils.display(share_img, "http://public.sharesite.example/download/IOS/jszy.png");
            }
        } else {
            share_text.setText(" 全新升级改版  为你而变  乐享圈子生活  给你好看http://ting.sharesite.example/jszy.html");
            MyApplication.bitmapUtils.display(share_img,"http://public.sharesite.example/download/IOS/jszy.png");
        }
        share_close.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        share_img.setOnClickListener(this);

        //弹出输入法软键盘
        Timer timer = new Timer();  //设置定时器
        // One-shot task that runs on the Timer's own thread 998 ms after onCreate and asks the
        // input method to show the keyboard for the text box.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) share_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(share_text, 0);
            }
        }, 998);          //设置执行时间
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_close:
                Utils.showToast(context, "取消分享", 2000);
                finish();
                break;

            case R.id.share_btn:
                ShareSDK.initSDK(context);
                Platform.ShareParams sp = new Platform.ShareParams();
                // The share text is whatever the user edited. With info it is "text:url".
                // Without info it is sent as is, since the default text already ends with the URL.
                if (info != null) {
                    sp.setText(share_text.getText().toString() + ":" + info.getUrl());
                    if (info.getListPic() != null) {
                        sp.setImageUrl(info.getListPic());
                    } else {
                        sp.setImageUrl("http://public.sharesite.example/download/IOS/jszy.png");
                    }
                } else {
                    sp.setText(share_text.getText().toString());
                    sp.setImageUrl("http://public.sharesite.example/download/IOS/jszy.png");
                }
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(actionListener);
                // share() only starts the post. The result comes back later through
                // actionListener, and the screen closes right away without waiting for it.
                weibo.share(sp);
                finish();
                break;
        }
    }

    /**
     * Receives the outcome of the share. Error and cancel each show a short toast, and only a
     * completed share leads to the statistics post.
     */
    PlatformActionListener actionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Utils.showToastColor(context, "", "分享失败", "", 2000);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            /**向服务器添加数据 获取金币状态*/
            addStatistics();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Utils.showToastColor(context, "", "分享取消", "", 2000);
        }

    };

    /*********
     * 向服务器添加数据 获取金币状态
     **********/
    public void addStatistics() {
        // 没有分享详情时无可统计的内容
        if (info == null) {
            return;
        }
        // The network call runs on a new thread. A null result, or a JSON or IO exception, ends
        // the thread without sending a message, so no gold toast appears in those cases.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id is turned into a string by concatenation, and a non-null response is
                    // kept in gold for the handler to read.
                    gold = DataPost.addStatistics(context, info.getId() + "", 2);
                    if (gold != null) {
                        handler.sendEmptyMessage(99);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles only message 99; any other code goes straight to the base Handler.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 99:
                    /********弹出Toast效果(分享金币)***********/
                    if (gold.getScore() > 0) {
                        // Builds the gold toast only for a positive score. For example, a score of
                        // 5 sets share_gold_text to two spaces, 5 and the gold label, and
                        // share_text to the success label; zero or a negative score shows nothing.
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.share_toast, null);
                        TextView textscore_share = (TextView) view.findViewById(R.id.share_gold_text);
                        TextView text_score = (TextView) view.findViewById(R.id.share_text);
                        text_score.setText("分享成功");
                        textscore_share.setText( "  " + gold.getScore() + "金币");
                        // Built on the application context with the custom share_toast view. It is
                        // centered, offset 12 px right and 40 px down, and shown for the long
                        // duration.
                        Toast curToast = new Toast(context.getApplicationContext());
                        curToast.setGravity(Gravity.CENTER, 12, 40);
                        curToast.setDuration(Toast.LENGTH_LONG);
                        curToast.setView(view);
                        curToast.show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
