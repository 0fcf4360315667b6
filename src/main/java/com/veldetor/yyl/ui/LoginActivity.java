/*
 * Login form page. It checks that phone and password are filled in, then posts them on a worker
 * thread, stores the returned user in the local database when the code is "100", and reports back
 * through MyHandler on the main thread. MyHandler closes the activity on success or shows the
 * returned code as a toast on failure. The register and forgotten-password links only move the
 * shared pager.
 */
package com.veldetor.yyl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 登录表单，Login 的 ViewPager 第 1 页。成功后保存用户、通知 MainActivity 登录 XMPP，并以结果码 2
 * 关闭登录页面。
 */
public class LoginActivity extends Fragment implements View.OnClickListener {
	/** Login 的页面容器：0 注册，1 登录，2 找回密码。 */
	public static ViewPager viewPager;
	/**
	 * Inflated once and returned again on every onCreateView, like the other pager pages.
	 */
	private View view;
	private EditText login_phone, login_password;
	private ImageView login_btn, login_close_btn;
	private TextView login_go_register, login_go_forget_password;
	private CusProgress cusProgress;
	/**
	 * Written by the login thread and read by MyHandler on the main thread. It holds the code
	 * checkIsSuccess returned for the last attempt.
	 */
	private String returnCode;
	private MyHandler handler;
	/**
	 * Message codes that the login thread sends to MyHandler.
	 */
	private final int LOGIN_OK = 1, LOGIN_NO = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.login_fragment, null);
			handler = new MyHandler();
			cusProgress = new CusProgress(getActivity());
			login_phone = (EditText) view.findViewById(R.id.login_phone);
			login_password = (EditText) view.findViewById(R.id.login_password);
			login_btn = (ImageView) view.findViewById(R.id.login_btn);
			login_close_btn = (ImageView) view.findViewById(R.id.login_close_btn);
			login_go_register = (TextView) view.findViewById(R.id.login_go_register);
			login_go_forget_password = (TextView) view.findViewById(R.id.login_go_forget_password);
			login_btn.setOnClickListener(this);
			login_close_btn.setOnClickListener(this);
			login_go_register.setOnClickListener(this);
			login_go_forget_password.setOnClickListener(this);
		}
		// Detaching the cached view from any old parent lets the pager add it again without an
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			Utils.stopView(login_btn);
			login();
			break;
		case R.id.login_go_register:
			viewPager.setCurrentItem(0);
			break;
		case R.id.login_go_forget_password:
			viewPager.setCurrentItem(2);
			break;
		case R.id.login_close_btn:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录：userLogin(account, password)，成功时把返回的用户存为当前用户。
	 */
	private void login() {
		final String phone = login_phone.getText().toString().trim();
		final String password = login_password.getText().toString().trim();
		// The checks run after trim, so a field holding only spaces counts as empty and no request
		// is sent.
		if (phone.equals("")) {
			Utils.showToast(getActivity(), "请填写手机号码", 2000);
		} else if (password.equals("")) {
			Utils.showToast(getActivity(), "请输入密码", 2000);
		} else {
			// The progress dialog stays up until MyHandler dismisses it, whichever result comes
			// back.
			cusProgress.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						JSONArray jsonArray = DataPost.login(getActivity(), phone, password);
						returnCode = DataAnalysis.checkIsSuccess(jsonArray);
						// "100" is the only success code. Any other code, and any JSON or database
						// exception, falls through to LOGIN_NO.
						if (returnCode.equals("100")) {
							UserInfo uif = DataAnalysis.json2UserLogin(jsonArray);
							// The user is saved before LOGIN_OK is sent, so the stored user
							// already exists when the XMPP broadcast goes out.
							UserDB_dao.addUserInfo(uif, User.class, MyApplication.userDb);
							handler.sendEmptyMessage(LOGIN_OK);
							// Returning here skips the LOGIN_NO send below, so a successful login
							// never also reports a failure.
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(LOGIN_NO);
				}
			}).start();
		}
	}

	/**
	 * Created in onCreateView on the main thread, so handleMessage can touch the views and the
	 * activity.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_OK:
				cusProgress.dismiss();
				// MainActivity logs in to XMPP with the stored user when it gets this broadcast.
				getActivity().sendBroadcast(new Intent("com.moyunapp.main.login.xmpp.recevier"));
				Utils.showToast(getActivity(), "登录成功", 2000);
				// 2 = 登陆成功 in MainActivity.onActivityResult.
				getActivity().setResult(2);
				getActivity().finish();
				break;
			case LOGIN_NO:
				cusProgress.dismiss();
				// On failure the toast shows the raw returnCode string that checkIsSuccess
				// produced.
				Utils.showToast(getActivity(), returnCode, 2000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
