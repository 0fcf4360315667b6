/*
 * Plays one video in a VideoView with the standard media controls under a title bar, and the back
 * button closes the screen. The URL and title come from plain extras, or from a WebGoPageInfo when
 * that extra is present.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.model.WebGoPageInfo;

/**
 * 视频播放：String extras "videoUrl"、"title"（及 "id"），或 Serializable "goPageInfo"（WebGoPageInfo，
 * 取其 url 与标题）。
 */
public class MPlayerActivity extends Activity implements View.OnClickListener {
	private VideoView mplayer_videoview;
	private ImageView video_titlebar_iv_back;
	private TextView video_titlebar_tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mplayer);
		mplayer_videoview = (VideoView) findViewById(R.id.mplayer_videoview);
		video_titlebar_iv_back = (ImageView) findViewById(R.id.video_titlebar_iv_back);
		video_titlebar_tv_title = (TextView) findViewById(R.id.video_titlebar_tv_title);
		video_titlebar_iv_back.setOnClickListener(this);

		String videoUrl = getIntent().getStringExtra("videoUrl");
		String title = getIntent().getStringExtra("title");
		WebGoPageInfo goPageInfo = (WebGoPageInfo) getIntent().getSerializableExtra("goPageInfo");
		// goPageInfo takes priority: when it is present, its url and title replace whatever the
		// "videoUrl" and "title" extras held.
		if (goPageInfo != null) {
			videoUrl = goPageInfo.getUrl();
			// Pages set either title or pageTitle.
			title = goPageInfo.getTitle() != null ? goPageInfo.getTitle() : goPageInfo.getPageTitle();
		}
		// A missing title shows as empty text rather than passing null to setText.
		video_titlebar_tv_title.setText(title == null ? "" : title);

		mplayer_videoview.setMediaController(new MediaController(this));
		// With a null or empty URL nothing is played and only the title bar is shown.
		if (videoUrl != null && videoUrl.length() > 0) {
			mplayer_videoview.setVideoURI(Uri.parse(videoUrl));
			mplayer_videoview.requestFocus();
			mplayer_videoview.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_titlebar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback when the activity is destroyed, so the stream does not outlive the
		// screen.
		mplayer_videoview.stopPlayback();
		super.onDestroy();
	}
}
