/*
 * A password-reset form that handles two requests: sending an SMS code and submitting the new
 * password. Each request first checks the input on the UI thread. It then runs a DataPost call on
 * a new thread and stores the result string in a field. The worker posts a message to myHandler,
 * which shows the outcome on the UI thread. Getting an SMS also starts a 60-second TimeCount that
 * locks the "获取" button. A successful reset clears the fields and switches LoginActivity's pager
 * to page 1.
 */
package com.veldetor.yyl.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class ForgetPasswoedFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView return_login, login_get_message;
	private ImageView login_btn;
	/**
	 * Static, so these always refer to the fields of the most recently inflated form.
	 */
	public static EditText login_phone, login_auth_code, login_password;

	/**
	 * Created in onCreateView on the UI thread, so handleMessage runs there and may touch views.
	 */
	private myHandler handler;
	private TimeCount countDownTimer; // 倒计时
	/**
	 * Written by worker threads and read by the handler; a failure toast shows this string itself.
	 */
	private String code, returnCode; // 返回值
	
	private CusProgress cusProgress;//进度条

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Inflated with a null parent, so the layout's root layout params are not applied
			// against the container.
			view = inflater.inflate(R.layout.forget_passwoed_fragment, null);
			handler = new myHandler();

			cusProgress = new CusProgress(getActivity());

			// 60000 ms in total with 1000 ms ticks, which gives roughly one onTick per second.
			countDownTimer = new TimeCount(60000, 1000);

			return_login = (TextView) view.findViewById(R.id.return_login);
			login_get_message = (TextView) view
					.findViewById(R.id.login_get_message);
			login_btn = (ImageView) view.findViewById(R.id.login_btn);

			login_phone = (EditText) view.findViewById(R.id.login_phone);
			login_auth_code = (EditText) view
					.findViewById(R.id.login_auth_code);
			login_password = (EditText) view.findViewById(R.id.login_password);

			return_login.setOnClickListener(this);
			login_get_message.setOnClickListener(this);
			login_btn.setOnClickListener(this);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_login:
			// Page 1 of the login pager, the same page shown after a successful reset.
			LoginActivity.viewPager.setCurrentItem(1);
			break;
		case R.id.login_get_message:
			getSMS();
			break;
		case R.id.login_btn:
			Utils.stopView(login_btn);
			forget();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires "1" followed by 3, 5, 7 or 8 and any digit, or by "47", then eight more digits:
	 * eleven digits in all.
	 */
	public String regPhoneNum = "^(1(([3578][0-9])|(47)))\\d{8}$";

	// 短信验证
	private void getSMS() {
		// Trimmed first, so a field holding only spaces counts as empty and fails before the
		// regex.
		final String phone = login_phone.getText().toString().trim();
		if (phone.equals("")) {
			Utils.showToast(getActivity(), "请填写手机号码", 2000);
		} else {
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone);
			if (!ma.matches()) {
				Utils.showToast(getActivity(), "手机号码不正确", 2000);
			} else {
				// Started before the request, so the button stays locked for 60 s even if sending
				// fails.
				countDownTimer.start();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONArray strs = DataPost.pushSMSCode(
									getActivity(), "2", phone);
							code = DataAnalysis.checkIsSuccess(strs);
							// "100" means success; any other value goes to SMS_NO and is shown as
							// the toast text.
							if (code.equals("100")) {
								handler.sendEmptyMessage(SMS_OK);
							} else {
								handler.sendEmptyMessage(SMS_NO);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}).start();

			}
		}
	}

	/**
	 * Message codes switched on in myHandler.handleMessage.
	 */
	private final int SMS_OK = 1;
	private final int SMS_NO = 2;
	private final int FORGET_OK = 3;
	private final int FORGET_NO = 4;

	// 忘记密码
	private void forget() {
		final String phone = login_phone.getText().toString().trim();
		// This local shadows the field code, so the field still holds the last SMS result.
		final String code = login_auth_code.getText().toString().trim();
		final String password = login_password.getText().toString().trim();
		if (phone.equals("")) {
			Utils.showToast(getActivity(), "请填写手机号码", 2000);
		} else {
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone);
			if (!ma.matches()) {
				Toast.makeText(getActivity(), "手机格式不正确", 2000).show();
			} else if (code.length() != 6) {
				Toast.makeText(getActivity(), "请输入6位验证码", 2000).show();
			} else if (password.length() < 6) {
				Toast.makeText(getActivity(), "密码最少为6位", 2000).show();
			} else {
				// Dismissed by the handler on FORGET_OK or FORGET_NO.
				cusProgress.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONArray jsonArray = DataPost.findPasswod(
									getActivity(), "2", phone, code, password);
							returnCode = DataAnalysis
									.checkIsSuccess(jsonArray);
							if (returnCode.equals("100")) {
								handler.sendEmptyMessage(FORGET_OK);
							} else {
								handler.sendEmptyMessage(FORGET_NO);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}).start();
			}
		}
	}

	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_OK:
				Utils.showToast(getActivity(), "短信发送成功", 2000);
				break;
			case SMS_NO:
				Utils.showToast(getActivity(), code, 2000);
				break;
			// Clears all three inputs before returning to the login page.
			case FORGET_OK:
				cusProgress.dismiss();
				login_phone.setText("");
				login_auth_code.setText("");
				login_password.setText("");
				LoginActivity.viewPager.setCurrentItem(1);
				Utils.showToast(getActivity(), "修改成功", 2000);
				break;
			case FORGET_NO:
				cusProgress.dismiss();
				Utils.showToast(getActivity(), returnCode, 2000);
				break;
			}
			super.handleMessage(msg);
		}
	}

	// 60秒计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the label and makes the button clickable again after 60 s.
			login_get_message.setText("获取");
			login_get_message.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division: 59999 ms left shows "59秒".
			login_get_message.setClickable(false);
			login_get_message.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
