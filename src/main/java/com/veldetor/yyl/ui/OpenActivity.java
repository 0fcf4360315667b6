/*
 * Opens Guide on the first launch and LoadingActivity on later launches, using the boolean
 * preference "open". Only the first-launch path sets "open" to true, and either path finishes this
 * activity.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.os.Bundle;

import com.veldetor.yyl.util.SharedPreferencesUtil;
import com.veldetor.yyl.util.Utils;

public class OpenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SharedPreferencesUtil.getBooleanData(this, "open")) {
			Utils.goOtherPage(OpenActivity.this, LoadingActivity.class);
			finish();
		} else {
			Utils.goOtherPage(OpenActivity.this, Guide.class);
			SharedPreferencesUtil.setParameter(this, "open", true);
			finish();
		}
	}
}
