/*
 * Shows the result of a listen as one dialog with three parts: an optional circle link, a card for
 * the matched activity, and a reward line. Everything comes from the ListenInfo passed in and is
 * bound in onCreate. Each link starts another screen and then dismisses the dialog.
 */
package com.veldetor.yyl.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.ui.CircleTeamActivity;
import com.veldetor.yyl.ui.MPlayerActivity;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.util.Utils;

public class ListenDialog extends Dialog {

	/**
	 * The context is used to start the target screens. Because every intent gets
	 * FLAG_ACTIVITY_NEW_TASK, this does not have to be an Activity.
	 */
	private Context context;
	private RelativeLayout circle_layout, contens_layout;
	private TextView circle_title, title_text, gift_text;
	private ImageView image, gift_img;
	private ListenInfo listenInfo;

	
	public ListenDialog(Context context,ListenInfo listenInfo) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.listenInfo=listenInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = this.getLayoutInflater().inflate(R.layout.listen_dialog, null);
		circle_layout=(RelativeLayout)v.findViewById(R.id.circle_layout);
		circle_title=(TextView)v.findViewById(R.id.circle_title);
		contens_layout=(RelativeLayout)v.findViewById(R.id.contens_layout);
		image=(ImageView)v.findViewById(R.id.image);
		title_text=(TextView)v.findViewById(R.id.title_text);
		gift_img=(ImageView)v.findViewById(R.id.gift_img);
		gift_text=(TextView)v.findViewById(R.id.gift_text);
		// With no circle, the circle row is hidden. Otherwise it shows the name followed by ">"
		// and opens CircleTeamActivity with the circle id.
		if(listenInfo.getCircle()==null){
			circle_layout.setVisibility(View.GONE);
		}else{
			circle_title.setText(listenInfo.getCircle().getName()+">");
			circle_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.goOtherPage(context,CircleTeamActivity.class,listenInfo.getCircle().getId());
					ListenDialog.this.dismiss();
				}
			});
		}
		// This expects listenInfo.getActivity() to be set, because the image, title and card click
		// all read it with no check.
		MyApplication.bitmapUtils.display(image, listenInfo.getActivity().getListPic());
		// The title is the model string placed directly before the activity title, with no
		// separator.
		title_text.setText(listenInfo.getActivity().getModel()+listenInfo.getActivity().getTitle());
		contens_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent();
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setId(listenInfo.getActivity().getId());
				goPageInfo.setListPic(listenInfo.getActivity().getListPic());
				goPageInfo.setUrl(listenInfo.getActivity().getDetailUrl());
				goPageInfo.setModel(listenInfo.getActivity().getModel());
				goPageInfo.setIsComment(listenInfo.getActivity().getIsComment());
				goPageInfo.setPageTitle(listenInfo.getActivity().getTitle());
				// Model "3" opens the video player with the activity's Android publish URL, the
				// title and the id as extras. The comparison calls equals on the model, so the
				// model must not be null. Any other model opens WebviewDetail with the whole
				// WebGoPageInfo passed as a Serializable.
				if(listenInfo.getActivity().getModel().equals("3")){
					intent1.setClass(context, MPlayerActivity.class);
					intent1.putExtra("videoUrl", listenInfo.getActivity().getPublishInfo().getAndroid());
					intent1.putExtra("title", goPageInfo.getPageTitle());
					intent1.putExtra("id", goPageInfo.getId());
				}else{
					intent1.setClass(context, WebviewDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent1.putExtras(bundle);
				}
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
				ListenDialog.this.dismiss();
			}
		});
		// A prize takes precedence over a score. With a prize, its name shows beside the gift
		// icon. With only a score, "+score" shows beside the gold icon. With neither, both views
		// are hidden.
		if(listenInfo.getPrize()!=null){
			gift_img.setBackgroundResource(R.drawable.dialog_gift_text_gift);
			gift_text.setText(listenInfo.getPrize().getName());
		}else if(listenInfo.getScore()!=null){
			gift_img.setBackgroundResource(R.drawable.dialog_gift_text_gold);
			gift_text.setText("+" +listenInfo.getScore().getScore());
		} else {
			gift_img.setVisibility(View.GONE);
			gift_text.setVisibility(View.GONE);
		}
		this.setContentView(v);
	}
}
