package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.veldetor.yyl.R;

/**
 * 离开发帖页时的底部弹窗：保存草稿（save_btn）、不保存（save_no_btn）交给调用者的监听器处理，取消只关闭弹窗。
 */
public class DraftInfoPopu extends PopupWindow {
	private Button save_btn, save_no_btn, btn_cancel;
	private View mMenuView;

	public DraftInfoPopu(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.draft_bottom_popu, null);
		save_btn = (Button) mMenuView.findViewById(R.id.save_btn);
		save_no_btn = (Button) mMenuView.findViewById(R.id.save_no_btn);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		};
		save_btn.setOnClickListener(listener);
		save_no_btn.setOnClickListener(listener);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0x80000000));

		// 点击弹出框上方区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				return true;
			}
		});
	}
}
