/*
 * An activity that shows a fixed layout and closes when the left title-bar icon is tapped.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veldetor.yyl.R;

public class GetCarnetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_carnet_activity);

		// The left title-bar icon finishes the activity, returning to the previous screen.
		findViewById(R.id.layout_titlebar_iv_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
