/*
 * Holds two reusable dialogs, a no-prize notice and a limit notice. Both content views are
 * inflated once in the constructor. Each show method builds its Dialog on its first call and shows
 * the same instance on every later call.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

public class CustomNotWinDialog {

	Context context;
	Dialog noPrizeDialog, limitDialog;
	View view_noPrize, view_limit;

	public CustomNotWinDialog(Context context) {
		this.context = context;
		view_noPrize = LayoutInflater.from(context).inflate(
				R.layout.layout_shake_no, null);
		view_limit = LayoutInflater.from(context).inflate(
				R.layout.layout_limit, null);
	}

	/**
	 * The built dialog is returned so the caller can attach listeners or dismiss it.
	 */
	public Dialog showNoPrizeDialog() {
		if (noPrizeDialog == null) {
			noPrizeDialog = new Dialog(context, R.style.alertDialog);
			RelativeLayout layout = (RelativeLayout) view_noPrize
					.findViewById(R.id.shake_gift);
			// The gift layout is sized from the screen size with integer division. For example, W
			// 1080 gives 1080/7 = 154, and 154 × 6 = 924.
			Utils.initView(layout, MyApplication.W / 7 * 6, MyApplication.H
					/ 5 * 4, 0, 0, 0, 0);
			noPrizeDialog.setContentView(view_noPrize);
			noPrizeDialog.setCancelable(true);
			// Back cancels this dialog, but taps outside it do not. The limit dialog allows both.
			noPrizeDialog.setCanceledOnTouchOutside(false);
		}
		noPrizeDialog.show();
		return noPrizeDialog;
	}

	public void showLimitDialog() {
		if (limitDialog == null) {
			limitDialog = new Dialog(context, R.style.alertDialog);
			limitDialog.setContentView(view_limit);
			limitDialog.setCancelable(true);
			limitDialog.setCanceledOnTouchOutside(true);
		}
		limitDialog.show();
	}

}
