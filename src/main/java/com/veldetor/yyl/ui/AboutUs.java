/*
 * Shows a static about screen: onCreate sets the title bar text and the version from
 * MyApplication.VERSION_NAME once, and onClick handles the only two click targets.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

public class AboutUs extends Activity implements View.OnClickListener {

	private Context context;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.agreement)
	private TextView agreement;
	@ViewInject(R.id.version)
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// layout set just above.
		ViewUtils.inject(this);
		centertitle.setText("关于我们");
		version.setText("版本号：" + MyApplication.VERSION_NAME);
		context = this;
		agreement.setOnClickListener(this);
		leftpic.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftpic:
			finish();
			break;
		case R.id.agreement:
			// Passes the bundled asset page URL and its title to Utils.goOtherPage, with WebCommon
			// as the target.
			Utils.goOtherPage(context, WebCommon.class, "file:///android_asset/"
					+ "user_protocol.html", "用户协议");
			break;
		default:
			break;
		}
	}

}
