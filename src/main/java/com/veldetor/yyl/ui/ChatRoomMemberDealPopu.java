/*
 * Bottom popup offering actions on one chat-room member: promote or demote, mute or unmute,
 * remove, or cancel. Each action button first dismisses the popup and then calls the matching
 * method on the MucMemberActivity that opened it. The member's affiliation or role decides which
 * method of each pair is called. Releasing a tap above the inner pop_layout area also closes it.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lidroid.xutils.util.LogUtils;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.MucMber;

/**
 * @Description: 公共的屏幕居底的pop弹出窗口（群成员编辑MucMemberActivity）
 */
public class ChatRoomMemberDealPopu extends PopupWindow {

    private Button btn1, btn2, btn3, btn_cancel;
    private View mMenuView;
    private Context context;
    private MucMber mucMber;
    private MucMemberActivity mucMemberActivity;

    public ChatRoomMemberDealPopu(final Context context, final MucMber mucMber) {
        super(context);
        this.context = context;
        // The context must be a MucMemberActivity or this cast throws ClassCastException; every
        // action is invoked on it.
        mucMemberActivity = (MucMemberActivity) context;
        this.mucMber = mucMber;
        LogUtils.e(mucMber.getAffiliation());
        LogUtils.e(mucMber.getRole());
        LogUtils.e(mucMber.getUsername());
        LogUtils.e(mucMber.getUserId());
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_change_role_select, null);

        btn1 = (Button) mMenuView.findViewById(R.id.btn1);
        btn2 = (Button) mMenuView.findViewById(R.id.btn2);
        btn3 = (Button) mMenuView.findViewById(R.id.btn3);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // Only the labels for the admin and visitor cases are set here; otherwise the layout's
        // default texts stay. getAffiliation and getRole must not return null, since equals is
        // called on them.
        if (mucMber.getAffiliation().equals("admin")) {
            btn1.setText("降级为粉丝");
        }
        if (mucMber.getRole().equals("visitor")) {
            btn2.setText("解除禁言");
        }
        // setManager         设置管理员
        // setMember          降级为粉丝
        // cancleVisitor      解除禁言
        // setVisitor         设为禁言
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Reads the affiliation again at click time so the action matches the label: an
                // admin is demoted through setMember, anyone else promoted through setManager.
                if (mucMber.getAffiliation().equals("admin")) {
                    mucMemberActivity.setMember(mucMber);
                } else {
                    mucMemberActivity.setManager(mucMber);
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // A visitor is unmuted through cancleVisitor; any other role is muted through
                // setVisitor.
                if (mucMber.getRole().equals("visitor")) {
                    mucMemberActivity.cancleVisitor(mucMber);
                } else {
                    mucMemberActivity.setVisitor(mucMber);
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                mucMemberActivity.getOut(mucMber);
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

        // Focusable so the popup receives key and touch input while shown.
        this.setFocusable(true);

        this.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(50000000);

        this.setBackgroundDrawable(dw);

        // 点击弹出框上方区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Compares against the top of pop_layout within the content view. With that top at
                // 300, a release at y=120 dismisses the popup, while a release at y=450 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event so the down is consumed and the matching ACTION_UP
                // reaches this listener.
                return true;
            }
        });

    }
}
