/*
 * Builds the dialog from a fixed style and layout, and touching outside does not close it. A
 * non-null message replaces the text of tips_msg.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.veldetor.yyl.R;

/**
 * A small dialog with a spinning progress bar and a line of text, shown while something loads.
 * Without a message the layout's default text is shown.
 */
public class CusProgress extends Dialog {

	public CusProgress(Context context) {
		this(context, null);
	}

	public CusProgress(Context context, String message) {
		super(context, R.style.CusProgress);
		setContentView(R.layout.progress_dialog_layout);
		setCanceledOnTouchOutside(false);
		if (message != null) {
			((TextView) findViewById(R.id.tips_msg)).setText(message);
		}
	}
}
