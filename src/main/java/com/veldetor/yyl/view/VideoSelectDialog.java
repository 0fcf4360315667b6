/*
 * Builds a dialog from a layout with a title and two selectable rows, using caller-supplied titles
 * and click listeners. The layout's third, video row is always hidden.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.R;

public class VideoSelectDialog extends Dialog{
	
	private String title;
	private String[] names;
	/**
	 * names and mClickListenners are index-aligned: entry 0 is the record row and entry 1 is the
	 * native row, so each array needs at least two elements.
	 */
	private View.OnClickListener[] mClickListenners;
	
	/**
	 * Leaves title, names and listeners null, so initView can only fill the dialog after the
	 * five-argument constructor has been used.
	 */
	public VideoSelectDialog(Context context) {
		super(context);
	}
	
	public VideoSelectDialog(Context context, int theme, String title, String[] names, View.OnClickListener[] clickListenners) {		
		super(context, theme);
		this.title = title;
		this.names = names;
		this.mClickListenners = clickListenners;
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content view is built here, when the dialog is first created, not in the
		// constructor.
		initView();
		
	}
	
	public void initView(){
		View v = getLayoutInflater().inflate(R.layout.dialog_video_photo_select, null);
		TextView title_txt = (TextView) v.findViewById(R.id.dialog_select_title);
		LinearLayout record_layout = (LinearLayout) v.findViewById(R.id.dialog_select_record_layout);
		TextView record_txt = (TextView) v.findViewById(R.id.dialog_select_record_text);
		LinearLayout native_layout = (LinearLayout) v.findViewById(R.id.dialog_select_native_layout);
		TextView native_txt = (TextView) v.findViewById(R.id.dialog_select_native_text);
		LinearLayout video_layout = (LinearLayout) v.findViewById(R.id.dialog_select_video_layout);
		TextView view = (TextView) v.findViewById(R.id.dialog_select_video_text);
		
		
		video_layout.setVisibility(View.GONE);
		
		title_txt.setText(title);
		record_txt.setText(names[0]);
		native_txt.setText(names[1]);
		
		record_layout.setOnClickListener(mClickListenners[0]);
		native_layout.setOnClickListener(mClickListenners[1]);
		
		// Set after binding, so the dialog shows the inflated view with its text and listeners
		// already in place.
		this.setContentView(v);
	}
}
