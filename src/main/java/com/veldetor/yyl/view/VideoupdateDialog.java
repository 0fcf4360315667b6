/*
 * Builds an upload dialog from a fixed layout with the given theme, keeps it open on outside
 * touches, and exposes the upload_percentage TextView as a public field for the caller to update.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.veldetor.yyl.R;

/**
 * Dialog shown while a video uploads; the caller writes the progress into textView.
 */
public class VideoupdateDialog extends Dialog {

	public TextView textView;

	public VideoupdateDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.upload_video_dailog);
		setCanceledOnTouchOutside(false);
		textView = (TextView) findViewById(R.id.upload_percentage);
	}
}
