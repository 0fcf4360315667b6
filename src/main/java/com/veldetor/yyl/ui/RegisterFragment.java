/*
 * Runs the sign-up form: it checks the phone number locally, asks the server for an SMS code, then
 * sends phone, code, nickname and password to register. Both requests run on plain worker threads,
 * which store the server reply in the shared fields code and returnCode and post one of four
 * message codes to myHandler. myHandler shows the result on the main thread. On success it also
 * stores the user locally, broadcasts and finishes the activity. TimeCount locks the "get code"
 * button for 60 seconds after each request.
 */
package com.veldetor.yyl.ui;

import android.content.Intent;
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

import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.DataAnalysis;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.util.Utils;
import com.veldetor.yyl.view.CusProgress;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisterFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ImageView login_btn;
	private TextView return_login;
	private TextView user_protocol_btn;
	private TextView register_get_message;
	private EditText login_phone;
	private EditText login_name;
	private EditText login_password;
	private EditText login_auth_code;
	private String code;
	private String returnCode;
	private CusProgress cusProgress;
	private TimeCount countDownTimer;
	private final int SMS_OK = 1,SMS_NO = 2,REGISER_OK = 3,REGISER_NO = 4;
	private myHandler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so a second onCreateView reuses it. It must
		// first be detached from its old parent, because a view with a parent cannot be added to
		// another container.
		if(null == view){
			view = inflater.inflate(R.layout.register_fragment, null);
			// 60000 ms in 1000 ms ticks: onTick shows whole seconds left, for example 59400 ms
			// becomes "59秒".
			countDownTimer = new TimeCount(60000, 1000);
			// Built here on the main thread, so its messages are handled on the main looper even
			// when worker threads send them.
			handler = new myHandler();
			cusProgress = new CusProgress(getActivity());
			register_get_message = (TextView) view.findViewById(R.id.register_get_message);
			return_login = (TextView) view.findViewById(R.id.return_login);
			return_login.setText("<<返回登录");
			login_phone = (EditText) view.findViewById(R.id.login_phone);
			login_auth_code = (EditText) view.findViewById(R.id.login_auth_code);
			login_name = (EditText) view.findViewById(R.id.login_name);
			login_password = (EditText) view.findViewById(R.id.login_password);
			login_btn = (ImageView) view.findViewById(R.id.login_btn);
			user_protocol_btn = (TextView) view.findViewById(R.id.user_protocol_btn);
			register_get_message.setOnClickListener(this);
			return_login.setOnClickListener(this);
			login_btn.setOnClickListener(this);
			user_protocol_btn.setOnClickListener(this);
		}
		ViewGroup p = (ViewGroup)view.getParent();
		if(null != p){
			p.removeView(view);
		}
		return view;
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.login_btn:
			Utils.stopView(login_btn);
			resister();
			break;
		case R.id.register_get_message:
			getSMS();
			break;
		case R.id.return_login:
			// LoginActivity exposes its pager statically; page index 1 is the page this link
			// returns to.
			LoginActivity.viewPager.setCurrentItem(1);
			break;
		case R.id.user_protocol_btn:
			Utils.goOtherPage(getActivity(), WebCommon.class, "file:///android_asset/user_protocol.html", "关于我们");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The countdown starts before the request, so the button stays locked for the full minute
	 * whatever the server answers. A JSONException sends no message, so no toast appears.
	 */
	private void getSMS(){
		final String phone = login_phone.getText().toString().trim();
		if(phone.equals("")){
			Utils.showToast(getActivity(), "请填写手机号码", 2000);
		}else{
			// Accepts 11 digits: "1", then 3, 5, 7 or 8 followed by any digit (or "47"), then
			// eight digits. For example, 13812345678 passes and 14612345678 fails.
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone);
			if(!ma.matches()){
				Utils.showToast(getActivity(), "手机号码不正确", 2000);
			}else{
				countDownTimer.start();
				new Thread(new Runnable() {
					public void run() {
						try {
							JSONArray result = DataPost.pushSMSCode(getActivity(), "1",phone);
							code = DataAnalysis.checkIsSuccess(result);
							// "100" is the success status; any other status string is kept in code
							// and shown as the SMS_NO toast text.
							if(code.equals("100")){
								handler.sendEmptyMessage(SMS_OK);
							}else{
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
	 * 注册
	 */
	public void resister(){
		final String phone = login_phone.getText().toString().trim();
		// This local code shadows the field that holds the SMS status; it is the 6-character value
		// the user typed.
		final String code = login_auth_code.getText().toString().trim();
		final String name = login_name.getText().toString().trim();
		final String password = login_password.getText().toString().trim();
		// Checks run in order, and only the first failing one is toasted: phone empty, phone
		// format, code length exactly 6, nickname non-empty, password at least 6 characters after
		// trimming.
		if(phone.equals("")){
			Utils.showToast(getActivity(), "请填写手机号码", 2000);
		}else{
			Pattern p = Pattern.compile(regPhoneNum);
			Matcher ma = p.matcher(phone);
			if(!ma.matches()){
				Toast.makeText(getActivity(), "手机格式不正确", 2000).show();
			}else if(code.length() != 6){
				Toast.makeText(getActivity(), "请输入6位验证码", 2000).show();
			}else if(name.length() == 0){
				Toast.makeText(getActivity(), "请输入昵称", 2000).show();
			}else if(password.length() < 6){
				Toast.makeText(getActivity(), "密码最少为6位", 2000).show();
			}else{
				cusProgress.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							JSONArray jsonArray = DataPost.register(getActivity(), "1", phone, code, name,password);
							returnCode = DataAnalysis.checkIsSuccess(jsonArray);
							if(returnCode.equals("100")){
								// The user is parsed from the same reply and saved in the app's
								// user database before REGISER_OK, so the broadcast receiver can
								// read the stored user.
								UserInfo uif = DataAnalysis.json2UserLogin(jsonArray);
								UserDB_dao.addUserInfo(uif, User.class,MyApplication.userDb);
								handler.sendEmptyMessage(REGISER_OK);
							}else{
								handler.sendEmptyMessage(REGISER_NO);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Both failure paths set a fixed message before REGISER_NO, because
							// the handler toasts whatever returnCode holds.
							returnCode = "注册失败";
							handler.sendEmptyMessage(REGISER_NO);
						} catch (DbException e) {
							e.printStackTrace();
							returnCode = "注册失败";
							handler.sendEmptyMessage(REGISER_NO);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 验证手机格式
	 */
	public String regPhoneNum = "^(1(([3578][0-9])|(47)))\\d{8}$";//匹配手机格式
	
	class myHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_OK:
				Utils.showToast(getActivity(), "短信发送成功", 2000);
				break;
			case SMS_NO:
				Utils.showToast(getActivity(), code, 2000);
				break;
			case REGISER_OK:
				cusProgress.dismiss();
				// As after a login: MainActivity logs in to XMPP with the stored user.
				getActivity().sendBroadcast(new Intent("com.moyunapp.main.login.xmpp.recevier"));
				getActivity().finish();
				Utils.showToast(getActivity(), "注册成功", 2000);
				break;
			case REGISER_NO:
				cusProgress.dismiss();
				Utils.showToast(getActivity(), returnCode, 2000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/**
		 * Re-enables the button once the 60 seconds are over.
		 */
		public void onFinish() {
			register_get_message.setText("获取");
			register_get_message.setClickable(true);
		}
		public void onTick(long millisUntilFinished) {
			// Set on every tick so the button stays unclickable for the whole countdown.
			register_get_message.setClickable(false);
			register_get_message.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
}
