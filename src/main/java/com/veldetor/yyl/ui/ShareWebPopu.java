/*
 * Bottom popup offering five ways to share a WebGoPageInfo page: SinaWeibo, WeChat friends, WeChat
 * Moments, text message, and copying the link. The constructor inflates share_popu, wires one
 * click listener per button, then sets the window's size, focus, animation, background and
 * outside-tap handling; every button ends by dismissing the popup. A direct Weibo share and both
 * WeChat shares report back through actionListener. On completion, addStatistics runs on a worker
 * thread, stores the ShareGold in the shared gold field and signals MyHandler with message 99 to
 * show the earned gold. When the Weibo client is not valid, the Weibo button opens
 * ShareWebEditPopu instead, passing the page as the "detail" extra.
 */
package com.veldetor.yyl.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ShareGold;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class ShareWebPopu extends PopupWindow {
    /**
     * Page to share, given to the constructor and read by all five sharing buttons and by
     * addStatistics; none of them checks it for null.
     */
    WebGoPageInfo info;
    private View mMenuView;
    private TextView share_sina_btn, share_wxpy_btn, share_wxpyq_btn, share_copy_btn, share_message_btn;
    private Button btn_cancel;
    private Context context;
    /**
     * Written by the worker in addStatistics before message 99 is sent, and read by MyHandler when
     * it handles that message.
     */
    private ShareGold gold;
    private RelativeLayout share_copy_layout;

    /**
     * Bound to the Looper of the thread that constructs the popup, which is where the gold toast
     * is built.
     */
    MyHandler handler = new MyHandler();

    /**
     * Builds the whole popup, so it is ready to show once this returns. The listeners capture the
     * final context parameter, and addStatistics and the handler use the same object through the
     * field.
     */
    public ShareWebPopu(final Context context, WebGoPageInfo info) {
        super(context);
        this.context = context;
        this.info = info;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.share_popu, null);
        share_sina_btn = (TextView) mMenuView.findViewById(R.id.share_sina_btn);
        share_wxpy_btn = (TextView) mMenuView.findViewById(R.id.share_wxpy_btn);
        share_wxpyq_btn = (TextView) mMenuView.findViewById(R.id.share_wxpyq_btn);
        share_message_btn = (TextView) mMenuView.findViewById(R.id.share_message_btn);
        share_copy_btn = (TextView) mMenuView.findViewById(R.id.share_copy_btn);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        share_sina_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSDK.initSDK(context);
                final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                // With a valid client, the share goes straight to the platform with the text
                // "title:url". Otherwise the user is sent to ShareWebEditPopu, which receives the
                // same page and lets them edit the text first.
                if (weibo.isClientValid()) {
                    /**分享内容*/
                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setText(info.getPageTitle() + ":" + info.getUrl());
                    // A null list picture falls back to the fixed default image, the same one used
                    // by the WeChat buttons and the edit screen.
                    if (info.getListPic() == null) {
                        sp.setImageUrl("http://public.sharesite.example/download/IOS/jszy.png");
                    } else {
                        sp.setImageUrl(info.getListPic());
                    }
                    weibo.setPlatformActionListener(actionListener);
                    weibo.share(sp);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", info);
                    Utils.goOtherPage(context, ShareWebEditPopu.class, bundle);
                }
                // Called in both branches, so the popup closes whether the post starts here or the
                // edit screen opens.
                dismiss();
            }
        });

        share_wxpy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSDK.initSDK(context);
                Platform.ShareParams sp = new Platform.ShareParams();
                // Sent as a web page card. The title doubles as the body text and the URL is the
                // link target, unlike Weibo, where the URL is appended to the text.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(info.getPageTitle());
                sp.setText(info.getPageTitle());
                if (info.getListPic() != null) {
                    sp.setImageUrl(info.getListPic());
                } else {
                    sp.setImageUrl("http://public.sharesite.example/download/IOS/jszy.png");
                }
                sp.setUrl(info.getUrl());
                Platform wxpy = ShareSDK.getPlatform(Wechat.NAME);
                wxpy.setPlatformActionListener(actionListener);
                wxpy.share(sp);
                dismiss();
            }
        });

        share_wxpyq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSDK.initSDK(context);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(info.getPageTitle());
                sp.setText(info.getPageTitle());
                if (info.getListPic() != null) {
                    sp.setImageUrl(info.getListPic());
                } else {
                    sp.setImageUrl("http://public.sharesite.example/download/IOS/jszy.png");
                }
                sp.setUrl(info.getUrl());
                // Same parameters as the friends button; only the platform differs, WechatMoments
                // instead of Wechat.
                Platform wxpy = ShareSDK.getPlatform(WechatMoments.NAME);
                wxpy.setPlatformActionListener(actionListener);
                wxpy.share(sp);
                dismiss();
            }
        });

        share_message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareSDK.initSDK(context);
                Platform.ShareParams sp = new Platform.ShareParams();
                // Only the URL is sent and no listener is set, so a text-message share never
                // reaches addStatistics.
                sp.setText(info.getUrl());
                Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
                msg.share(sp);
                dismiss();
            }
        });

        share_copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器：
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                // Puts the raw URL on the clipboard. Nothing is sent to any platform and no
                // statistics are posted.
                cmb.setText(info.getUrl());
                Utils.showToastColor(context, "", "连接复制成功", "", 2000);
                dismiss();
            }
        });

        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(100000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout marks where the visible panel starts. A finger lifted
                // above it, in the empty part of mMenuView, counts as a tap outside the panel and
                // dismisses the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so mMenuView consumes the whole gesture, including
                // the down and move events that only lead up to the check on release.
                return true;

            }
        });
    }

    /**
     * Only the Weibo and WeChat shares attach this listener. Error and cancel show a toast, and a
     * completed share posts statistics.
     */
    PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Utils.showToastColor(context, "", "分享失败", "", 2000);
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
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
        // Runs the network post on a new thread. JSON and IO exceptions are only printed, and a
        // null result sends nothing, so in those cases no gold toast appears.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id is passed as a string made by concatenating it with an empty string.
                    // A non-null response is kept in gold for the handler.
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
     * Handles message 99 only; other codes go straight to the base class.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 99:
                    /********弹出Toast效果(分享金币)***********/
                    if (gold.getScore() > 0) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.share_toast, null);
                        TextView textscore_share = (TextView) view.findViewById(R.id.share_gold_text);
                        TextView text_score = (TextView) view.findViewById(R.id.share_text);
                        text_score.setText("分享成功");
                        textscore_share.setText( "  " + gold.getScore() + "金币");
                        // Uses the application context, so the toast does not depend on the
                        // popup's context. It is centered, offset 12 px right and 40 px down, and
                        // shown for the long duration.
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
