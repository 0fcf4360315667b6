/*
 * Lets the user into CopyOfShakeActivity only after entering a code. The GoShakeInfo received in
 * the intent extras supplies the expected code, and onClick compares the typed text against it
 * before passing the same object on.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.model.GoShakeInfo;
import com.veldetor.yyl.util.Utils;

/**
 * 通关密码界面
 * 
 */
public class CarnetActivity extends Activity implements View.OnClickListener {

	private GoShakeInfo goShakeInfo;
	private Context context;
	private EditText carnet_edittext;
	private TextView carnet_btn;
	private ImageView layout_titlebar_iv_left;
	private TextView earnet_gain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView; the activity expects the starting intent to carry a
		// goShakeInfo extra.
		goShakeInfo = (GoShakeInfo) getIntent().getExtras().getSerializable("goShakeInfo");
		setContentView(R.layout.carnet_activity);
		context = this;
		intnPage();
	}

	/**
	 * 绑定控件
	 */
	private void intnPage() {
		layout_titlebar_iv_left = (ImageView) findViewById(R.id.layout_titlebar_iv_left);
		carnet_edittext = (EditText) findViewById(R.id.carnet_edittext);
		carnet_btn = (TextView) findViewById(R.id.carnet_btn);
		earnet_gain = (TextView) findViewById(R.id.earnet_gain);
		earnet_gain.setOnClickListener(this);
		carnet_btn.setOnClickListener(this);
		layout_titlebar_iv_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_titlebar_iv_left:
			finish();
			break;
		case R.id.carnet_btn:
			String code = carnet_edittext.getText().toString();
			// Empty input is rejected before any comparison, so the check below always sees at
			// least one character.
			if (code.length() == 0) {
				Utils.showToast(CarnetActivity.this, "请输入通关密码", 2000);
			} else {

				// The comparison is exact and case-sensitive, with no trimming, so " abc" does not
				// match "abc".
				if (goShakeInfo.getVerify_code().equals(code)) {
					Intent intent = new Intent();
					intent.setClass(context, CopyOfShakeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goShakeInfo", goShakeInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing after the forward keeps this screen out of the back stack once the
					// code is accepted.
					finish();
				} else {
					Utils.showToast(CarnetActivity.this, "通关密码输入错误", 2000);
				}
			}
			break;
		case R.id.earnet_gain:
			// 通关密码获取
			Utils.goOtherPage(context, GetCarnetActivity.class);
			break;
		default:
			break;
		}
	}

}
