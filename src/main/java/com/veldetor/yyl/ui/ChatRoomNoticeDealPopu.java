/*
 * Bottom popup that previews a post, showing the author's avatar and name and the post text. It
 * lets the user send the post to the notice board or to the chat, or cancel. Both send buttons
 * dismiss the popup and then call the SearchTopicActivity that opened it, passing through the
 * position given to the constructor. Releasing a tap above pop_layout also closes it.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.InvitationInfo;

/**
 * @Description: 公共的屏幕居底的pop弹出窗口（发送到公告或聊天）
 */
public class ChatRoomNoticeDealPopu extends PopupWindow {

    private Button btn1, btn2, btn_cancel;
    private View mMenuView;
    private Context context;
    private ImageView teamphoto;
    private TextView teamname, desc;
    private SearchTopicActivity searchTopicActivity;

    public ChatRoomNoticeDealPopu(final Context context, final int position, InvitationInfo invitationInfo) {
        super(context);
        this.context = context;
        // The context must be a SearchTopicActivity; any other type makes this cast throw
        // ClassCastException.
        searchTopicActivity = (SearchTopicActivity) context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_change_notice_select, null);
        btn1 = (Button) mMenuView.findViewById(R.id.btn1);
        btn2 = (Button) mMenuView.findViewById(R.id.btn2);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        teamphoto = (ImageView) mMenuView.findViewById(R.id.teamphoto);
        teamname = (TextView) mMenuView.findViewById(R.id.teamname);
        desc = (TextView) mMenuView.findViewById(R.id.desc);

        // Filled once at construction from invitationInfo, whose author and content must be
        // non-null; the popup keeps no reference to it afterwards.
        MyApplication.bitmapUtils.display(teamphoto, invitationInfo.getAuthor().getAvatar());
        teamname.setText(invitationInfo.getAuthor().getUsername());
        desc.setText(invitationInfo.getContent().getText());

        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // position is only passed through, never read here, so it must refer to the
                // caller's own list.
                searchTopicActivity.sendToNotice(position);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                searchTopicActivity.sendToChat(position);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);

        this.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(50000000);

        this.setBackgroundDrawable(dw);

        // 点击弹出框上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // An ACTION_UP with y less than pop_layout's top dismisses the popup. Returning
                // true consumes the down event so that the up event arrives here.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
