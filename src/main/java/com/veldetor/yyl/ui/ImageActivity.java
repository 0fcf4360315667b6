/*
 * Full-screen image viewer that loads the "url" extra through the shared bitmapUtils and closes on
 * a tap.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;

/**
 * 查看大图：显示 String extra "url" 指向的图片，点击关闭。
 */
public class ImageActivity extends Activity implements View.OnClickListener {
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		image = (ImageView) findViewById(R.id.image);
		String url = getIntent().getStringExtra("url");
		// Without a url the screen opens with an empty image, and a tap still closes it.
		if (url != null) {
			MyApplication.bitmapUtils.display(image, url);
		}
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
