/*
 * Lets the user change the login password. Three fields are checked on the UI thread. A background
 * thread then posts the old and new password through DataPost.userResetPassword. The reply's
 * outcome goes as a message to MyHandler on the main thread. The worker writes returnCode and
 * returnDesc before sending that message, so the handler can show the server's description on
 * failure. A button toggles whether the new-password field shows its text in clear.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 修改登录密码页面
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private Context context;
	@ViewInject(R.id.righttitle)
	private TextView righttitle;
	@ViewInject(R.id.centertitle)
	private TextView centertitle;
	@ViewInject(R.id.leftpic)
	private ImageView leftpic;
	@ViewInject(R.id.old_pw)
	private EditText old_pw;
	@ViewInject(R.id.new_pw)
	private EditText new_pw;
	@ViewInject(R.id.next_new_pw)
	private EditText next_new_pw;
	@ViewInject(R.id.new_pw_btn)
	private ImageView new_pw_btn;

	/**
	 * Created in onCreate on the main thread, so its messages run there and may touch views and
	 * call finish.
	 */
	private MyHandler handler;
	private String returnCode, returnDesc;

	// 返回码
	private final int OK = 1;
	private final int NO = 2;
	private final int ERROR = 3;

	/**
	 * Tracks only the new-password field; the confirm field is never revealed by the toggle.
	 */
	private Boolean passwordType = false;// 有没有显示密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		ViewUtils.inject(this);
		context = this;
		handler = new MyHandler();

		centertitle.setText("修改密码");

		righttitle.setText("确认");
		righttitle.setVisibility(View.VISIBLE);

		righttitle.setOnClickListener(this);
		new_pw_btn.setOnClickListener(this);
		leftpic.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftpic:
				finish();
				break;
			case R.id.righttitle:
				submit();
				break;
			case R.id.new_pw_btn:
				// The toggle does nothing while the field is empty. setSelection(lenght) puts the
				// cursor back at the end after the transformation is swapped.
				int lenght = new_pw.getText().toString().length();
				if (lenght > 0) {
					if (passwordType) {
						new_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
						new_pw.setSelection(lenght);
						passwordType = false;
					} else {
						passwordType = true;
						new_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						new_pw.setSelection(lenght);
					}
				}
				break;
			default:
				break;
		}
	}

	private void submit() {
		final String old_pw_string = old_pw.getText().toString();
		final String new_pw_string = new_pw.getText().toString();
		final String next_new_pw_string = next_new_pw.getText().toString();
		// Only the first failing check shows a toast, in this order. For example, old "abc", new
		// "12345" and confirm "12345" stop at the six-character rule before the two new values are
		// compared.
		if (old_pw_string.length() == 0) {
			Utils.showToastColor(context, "", "请输入旧密码", "", 2000);
		} else if (new_pw_string.length() == 0) {
			Utils.showToastColor(context, "", "请输入新密码", "", 2000);
		} else if (next_new_pw_string.length() == 0) {
			Utils.showToastColor(context, "", "请再次输入新密码", "", 2000);
		} else if (new_pw_string.length() < 6) {
			Utils.showToastColor(context, "", "密码至少6位", "", 2000);
		} else if (!new_pw_string.equals(next_new_pw_string)) {
			Utils.showToastColor(context, "", "新密码输入不一致", "", 2000);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread because it posts to the network; the first element
					// of the returned array carries returnCode and returnDesc.
					JSONArray obj = DataPost.userResetPassword(context, old_pw_string, new_pw_string);
					try {
						JSONObject object = obj.getJSONObject(0);
						if (object != null) {
							returnCode = object.getString("returnCode");
							returnDesc = object.getString("returnDesc");
							// Only code "100" counts as success; any other code sends NO, and the
							// handler then shows the server's returnDesc.
							if (returnCode.equals("100")) {
								handler.sendEmptyMessage(OK);
							} else {
								handler.sendEmptyMessage(NO);
							}
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OK:
					Utils.showToastColor(context, "", "修改成功", "", 2000);
					finish();
					break;
				case NO:
					Utils.showToastColor(context, "", returnDesc, "", 2000);
					break;
				case ERROR:
					Utils.showToastColor(context, "", "修改失败", "", 2000);
					break;
				default:
					break;
			}
		}

	}
}
