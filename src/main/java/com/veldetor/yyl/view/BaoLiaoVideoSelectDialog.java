/*
 * Shows a titled dialog with three choices, each with a label and a click handler. Labels and
 * handlers come from parallel arrays given to the constructor and are read in initView, which
 * onCreate calls on the first show. The num count decides whether the third choice's row is shown.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetor.yyl.R;

public class BaoLiaoVideoSelectDialog extends Dialog{
	
	private String title;
	private String []names;
	private View.OnClickListener [] mClickListenners;

	/**
	 * A value of one or more hides the third (video) row, and zero or less shows it. The row is
	 * still filled in and wired either way.
	 */
	private int num;
	
	public BaoLiaoVideoSelectDialog(Context context) {
		super(context);
	}
	public BaoLiaoVideoSelectDialog(Context context, int theme,String title,String [] names,View.OnClickListener [] clickListenners,int num) {
		super(context, theme);
		this.title=title;
		this.names=names;
		this.num=num;
		this.mClickListenners=clickListenners;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	/**
	 * names and mClickListenners each need at least three entries. Index 0 goes to the record row,
	 * index 1 to the native row and index 2 to the video text.
	 */
	public void initView(){
		View v=getLayoutInflater().inflate(R.layout.dialog_video_photo_select,null);
		TextView title_txt=(TextView)v.findViewById(R.id.dialog_select_title);
		LinearLayout record_layout=(LinearLayout)v.findViewById(R.id.dialog_select_record_layout);
		TextView record_txt=(TextView)v.findViewById(R.id.dialog_select_record_text);
		LinearLayout native_layout=(LinearLayout)v.findViewById(R.id.dialog_select_native_layout);
		TextView native_txt=(TextView)v.findViewById(R.id.dialog_select_native_text);
		LinearLayout video_layout=(LinearLayout)v.findViewById(R.id.dialog_select_video_layout);
		
		TextView video_txt=(TextView)v.findViewById(R.id.dialog_select_video_text);
		if(num>=1){
			video_layout.setVisibility(View.GONE);
		}else{
			video_layout.setVisibility(View.VISIBLE);
		}
		title_txt.setText(title);
		record_txt.setText(names[0]);
		native_txt.setText(names[1]);
		video_txt.setText(names[2]);

		record_layout.setOnClickListener(mClickListenners[0]);
		native_layout.setOnClickListener(mClickListenners[1]);
		// The third handler is attached to the video text view itself, not to the row layout
		// around it as the first two are.
		video_txt.setOnClickListener(mClickListenners[2]);

		setContentView(v);
	}
	
	
	
}
