/*
 * Runs audio recognition in the background and turns a match into an on-screen result. onCreate
 * builds the IAudioDNA engine with its callback and a main-thread handler, and onStart calls
 * StartWork and starts a timeout timer. When the callback reports a match, its entries are
 * reshaped into js_md5; a worker thread then fetches the related activity from the server and
 * stores it. The handler then shows an overlay dialog or opens a screen, and sends broadcasts. The
 * timers, the worker thread and the callback only post message codes, so all UI work happens in
 * ServiceHandler.
 */
package com.veldetor.yyl.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.db.ListenDB_dao;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ListenInfo;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.ui.CarnetActivity;
import com.veldetor.yyl.ui.CopyOfShakeActivity;
import com.veldetor.yyl.ui.MPlayerActivity;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.view.ListenDialog;
import com.sobey.IAudioDNA.IAudioDNA;
import com.sobey.IAudioDNA.ICallBack;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenInfoService extends Service {
	/**
	 * Set to the service in onCreate, which gives other code static access to it.
	 */
	public static ListenInfoService instance = null;
	private static final String TAG = "ListenInfoService";
	/**
	 * One-shot timer that posts TIME_OUT; startTimer replaces it each time it runs.
	 */
	private Timer timer;
	/**
	 * Timer that closes the overlay dialog 3000 ms after it is shown.
	 */
	private Timer dialogTime;
	private MyTimeBroadCast myTimeBroadCast;
	/**
	 * Message codes for ServiceHandler; the timer tasks and the worker thread post these instead
	 * of touching the UI themselves.
	 */
	private final int STOP_LISTEN = 1;
	private final int SET_NUMBER = 2;
	private final int ERROR = 3;
	private final int TIME_OUT = 4;
	private final int SHOW_DIALOG = 5;
	private final int DIALOG_TIME_OUT = 6;
	private final int LISTEN_DATE = 7;
	private final String SEURL = "http://203.0.113.10:8080/audiodnasearch/union/search";
	private final String DIANBO_CPID = "YOUR_CP_ID";
	private String LIVE_CPID = "YOUR_CP_ID";
	/**
	 * Static recognition engine created in onCreate; StopWork is called on STOP_LISTEN and in
	 * onDestroy.
	 */
	public static IAudioDNA audioDNA;
	public ServiceHandler handler;
	private String md5;
	private ListenInfo listenInfo;
	boolean listenOpen = true;
	/**
	 * Built by OnResult from the engine's matches and read by the worker thread in getListenDate.
	 */
	private JSONArray js_md5;
	/**
	 * Broadcast actions sent by ServiceHandler: error when StartWork fails, time_out when the
	 * timer fires, and listen_date after a result is handled.
	 */
	public static final String error = "error";
	public static final String time_out = "time_out";
	public static final String hasGift = "hasGift";
	public static final String listen_date = "listen_date";
	public static final String ACTION_INTENT_TEST = "ui.ListenHistory";
	private ListenDialog listenDialog;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.e(TAG, " onBind ");
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, " onCreate ");
		// The engine and its callback must exist before onStart calls StartWork, and the handler
		// must exist before any callback or timer posts to it.
		audioDNA = new IAudioDNA();
		audioDNA.SetCallBack(callback);
		// Created in onCreate, which runs on the main thread, so its messages are handled there
		// and may show dialogs and start activities.
		handler = new ServiceHandler();
		instance = this;
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// StartWork reports whether recognition started; on false the ERROR message broadcasts
		// error, but the timeout timer is still started below.
		listenOpen=audioDNA.StartWork(SEURL, DIANBO_CPID, LIVE_CPID, false, ListenInfoService.this);
		if (!listenOpen) {
			handler.sendEmptyMessage(ERROR);
		}
		startTimer();

		 super.onStart(intent, startId);
	};

	ICallBack callback = new ICallBack() {

		@Override
		public void OnResult(String strCpID, int nMsgType) {
			Log.e("qqqqq", " " + strCpID + " " + nMsgType);
			// Only message type 1 is parsed; strCpID then holds a JSON array of match objects.
			if (nMsgType == 1) {
				try {
					// A fresh array for each result, so entries from an earlier match are not sent
					// again.
					js_md5 = new JSONArray();
					JSONArray result = new JSONArray(strCpID);
					md5 = "";
					JSONObject jo;
					for (int i = 0; i < result.length(); i++) {
						jo = result.getJSONObject(i);
						int type = jo.getInt("type");
						// Type 1 entries keep their cpid with an empty md5; other entries copy the
						// md5 and are sent with type 0. Example:
						// [{cpid:A,type:1},{cpid:B,type:2,md5:X}] becomes
						// [{cpid:A,md5:"",type:1},{cpid:B,md5:X,type:0}].
						if (type == 1) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("cpid", jo.getString("cpid"));
							jsonObject.put("md5", "");
							jsonObject.put("type", 1);
							// Writing at index i keeps the output in the same order as the input.
							js_md5.put(i, jsonObject);
						} else {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("cpid", jo.getString("cpid"));
							jsonObject.put("md5", jo.getString("md5"));
							jsonObject.put("type", 0);
							js_md5.put(i, jsonObject);
						}
					}
					// Reached only if every entry parsed; a JSONException on any entry, such as a
					// missing md5 on a non-type-1 entry, skips the request.
					getListenDate();
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		}

		// Engine errors and raw audio frames are ignored.
		@Override
		public void OnGetLastErr(String err) {
		}

		@Override
		public void OnAudioStream(short[] audioData) {

		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, " onStartCommand ");
		myTimeBroadCast = new MyTimeBroadCast();
		// The receiver restarts the timeout timer whenever a listenservice_tiem_long broadcast
		// arrives.
		IntentFilter intentFilter = new IntentFilter("listenservice_tiem_long");
		registerReceiver(myTimeBroadCast, intentFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Restarts the timeout window, then on a worker thread posts js_md5 to the server, reads the
	 * first element of the reply as a ListenInfo, stamps it with the current time, saves it and
	 * posts SHOW_DIALOG.
	 */
	private void getListenDate() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		startTimer();
		// Network and database work run off the main thread; the result comes back only through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only index 0 of the reply is used, and any other entries are ignored.
					JSONObject jsonObject = DataPost.doActivity(ListenInfoService.this, js_md5).getJSONObject(0);
					listenInfo = new Gson().fromJson(jsonObject.toString(), ListenInfo.class);
					// Records when the match was received, in milliseconds since the epoch.
					listenInfo.setListen_time(System.currentTimeMillis());
					// 存入数据库
					try {
						// A database failure is only logged, and the dialog is still shown.
						ListenDB_dao.addUserInfo(listenInfo, MyApplication.listenDb);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Sent only when parsing succeeded; a JSONException leaves the UI untouched.
					handler.sendEmptyMessage(SHOW_DIALOG);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Runs every UI-facing step on the thread that created it, choosing the step by msg.what.
	 */
	class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_LISTEN:
				audioDNA.StopWork();
				break;
			// Copies the matched activity's fields into a WebGoPageInfo and opens a screen chosen
			// by model. For 15, prize type 1 opens the web detail; otherwise the shake prize goes
			// to CarnetActivity when is_verify is 1, or to CopyOfShakeActivity when it is not. For
			// 3, the Android video URL goes to MPlayerActivity; any other model opens the web
			// detail.
			case SET_NUMBER:
				Intent intent1 = new Intent();
				WebGoPageInfo goPageInfo = new WebGoPageInfo();
				goPageInfo.setId(listenInfo.getActivity().getId());
				goPageInfo.setListPic(listenInfo.getActivity().getListPic());
				goPageInfo.setUrl(listenInfo.getActivity().getDetailUrl());
				goPageInfo.setModel(listenInfo.getActivity().getModel());
				goPageInfo.setIsComment(listenInfo.getActivity().getIsComment());
				goPageInfo.setPageTitle(listenInfo.getActivity().getTitle());
				goPageInfo.setIsShare(listenInfo.getActivity().getIsShare());
				String type = listenInfo.getActivity().getModel();
				if (type.equals("15")) {
					if (listenInfo.getActivity().getPrizeType() == 1) {
						intent1.setClass(getApplicationContext(), WebviewDetail.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goPageInfo", goPageInfo);
						intent1.putExtras(bundle);
					} else {
						if (listenInfo.getActivity().getShakePrize().getIs_verify() == 1) {
							intent1.setClass(getApplicationContext(), CarnetActivity.class);
						} else {
							intent1.setClass(getApplicationContext(), CopyOfShakeActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("goShakeInfo", listenInfo.getActivity().getShakePrize());
						intent1.putExtras(bundle);
					}
				} else if (type.equals("3")) {
					intent1.setClass(getApplicationContext(), MPlayerActivity.class);
					intent1.putExtra("videoUrl", listenInfo.getActivity().getPublishInfo().getAndroid());
					intent1.putExtra("title", goPageInfo.getPageTitle());
					intent1.putExtra("id", goPageInfo.getId());
				} else {
					intent1.setClass(getApplicationContext(), WebviewDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent1.putExtras(bundle);
				}
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent1);
				break;
			case ERROR:
				Intent intent_error = new Intent(error);
				sendBroadcast(intent_error);
				break;
			case TIME_OUT:
				Intent timeOut = new Intent(time_out);
				sendBroadcast(timeOut);
				break;
			// With autoOpenType on, an overlay dialog is shown across the top at full display
			// width and closed later by dialogTimer. With it off, the target screen opens at once
			// through SET_NUMBER. In both cases listen_date is broadcast afterwards.
			case SHOW_DIALOG:
				if (MyApplication.autoOpenType) {
					// Any dialog still open from an earlier match is closed before the new one
					// replaces it.
					if (listenDialog != null && listenDialog.isShowing()) {
						listenDialog.dismiss();
					}
					listenDialog = new ListenDialog(getApplicationContext(), listenInfo);
					listenDialog.getWindow().setGravity(Gravity.TOP);
					// The system alert window type lets the dialog appear from a service that has
					// no activity window.
					listenDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					listenDialog.show();
					WindowManager windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					WindowManager.LayoutParams lp = listenDialog.getWindow().getAttributes();
					// Sets the width to the display width so the dialog spans the screen.
					lp.width = display.getWidth();
					listenDialog.getWindow().setAttributes(lp);

					dialogTimer();
				} else {
					handler.sendEmptyMessage(SET_NUMBER);
				}
				handler.sendEmptyMessage(LISTEN_DATE);
				break;
			case DIALOG_TIME_OUT:
				// The dialog may already have been closed by the user or replaced by a newer
				// match, so it is checked before dismissing.
				if (listenDialog != null && listenDialog.isShowing()) {
					listenDialog.dismiss();
				}
				break;
			case LISTEN_DATE:
				Intent listen_dates = new Intent(ListenInfoService.this.listen_date);
				sendBroadcast(listen_dates);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels both timers so no TIME_OUT or DIALOG_TIME_OUT is posted after teardown. It also
		// clears the app-wide listen flags, stops the engine and unregisters the receiver.
		super.onDestroy();
		Log.e("sssss", "stop  ondestroy!  !");
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (dialogTime != null) {
			dialogTime.cancel();
			dialogTime.purge();
			dialogTime = null;
		}
		MyApplication.listenServiceType = false;
		MyApplication.autoOpenType = false;
		audioDNA.StopWork();
		if (myTimeBroadCast != null) {
			unregisterReceiver(myTimeBroadCast);
		}
	}

	/**
	 * Replaces any running timer with a new one-shot timer that posts TIME_OUT after
	 * MyApplication.time_long ms when autoOpenType is on, or after time_short otherwise. A
	 * cancelled Timer cannot be scheduled again, so a new one is always built.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		} else {
			timer.cancel();
			timer.purge();
			timer = null;

			timer = new Timer();
		}
		int time;
		if (MyApplication.autoOpenType) {
			time = MyApplication.time_long;
		} else {
			time = MyApplication.time_short;
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread, so it only posts to the handler.
				handler.sendEmptyMessage(TIME_OUT);
			}
		}, time);
	}

	/**
	 * Restarts the 3000 ms dismissal countdown. Removing any pending DIALOG_TIME_OUT stops an
	 * earlier countdown that already fired from closing the new dialog.
	 */
	public void dialogTimer() {
		if (dialogTime != null) {
			dialogTime.cancel();
			dialogTime.purge();
		}
		dialogTime = new Timer();
		handler.removeMessages(DIALOG_TIME_OUT);
		dialogTime.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(DIALOG_TIME_OUT);
			}
		}, 3000);// service 3000ms后关闭dialog
	}

	/**
	 * Each broadcast restarts the timeout window, which reads autoOpenType again to pick the long
	 * or short delay.
	 */
	public class MyTimeBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			startTimer();
			Log.e("qqqqq", "  开启自动识别  ");
		}

	}
}
