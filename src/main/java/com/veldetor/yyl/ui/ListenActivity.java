/*
 * Controls program recognition run by ListenInfoService, which is started and stopped through the
 * static listenService intent from one reused fragment view. A manual toggle tracked in
 * switch_type and an automatic mode kept in MyApplication.autoOpenType each start or stop the
 * service, together with two looping animations. Broadcasts with the actions "time_out",
 * "listen_date" and "close_anim" reach three receivers, which turn them into ListenHandler
 * messages. The handler then resets the status text, the flags and the animations.
 */
package com.veldetor.yyl.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.service.ListenInfoService;
import com.veldetor.yyl.util.Utils;

public class ListenActivity extends Fragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across onCreateView calls, so the receivers and animations set up
	 * with it are created only once.
	 */
	private View view ;
	
	/**
	 * Static, so every instance of the fragment starts and stops the same service target.
	 */
	public static Intent listenService;
	
	/**
	 * True while this fragment treats a session as running; clicks and handler messages flip it,
	 * and it decides what the start button does next.
	 */
	public static Boolean switch_type = false;
	
	private ImageView listen_anim_1; // 动画1
	private ImageView listen_anim_2; // 动画2
	private ImageView listen_anim_3; // 动画3
	
	private ImageView new_listen_type; // 新识别结果提示
	
	private ImageView listen_switch_btn; // 识别开关按钮
	private TextView listen_switch_text; // 识别开关文字
	
	private ImageView history_btn; // 识别历史按钮
	
	private TextView listen_text; // 识别状态
	
	/**
	 * Action broadcast when auto mode is switched on, before the service is started.
	 */
	public static final String CHANGE_LISTEN_TIME = "listenservice_tiem_long";
	
	ListenHandler handler;
	
	private final int TIME_OUT = 1;
	private final int LISTEN_DATE = 2;
	private final int CLOSE_ANIM = 3;
	
	private myTimeBroadCast timebroadCast;
	private myListenBroadCast listenBroadCast;
	private myAnimBroadCast animBroadCast;
	
	Animation operatingAnim_2 ;
	Animation operatingAnim_3 ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Receivers are registered only on the first inflation and unregistered in onDestroy, so
		// the cached view and the registrations share one lifetime.
		if (view == null) {
			
			// Created on the main thread, so the receivers' messages are handled where views may
			// be changed.
			handler = new ListenHandler();
			
			view = inflater.inflate(R.layout.listen_activity, container, false);
			new_listen_type = (ImageView)view.findViewById(R.id.new_listen_type);
			
			listen_switch_btn = (ImageView)view.findViewById(R.id.listen_switch_btn);
			listen_switch_text = (TextView)view.findViewById(R.id.listen_switch_text);
			listen_text = (TextView)view.findViewById(R.id.listen_text);
			
			listen_anim_1 = (ImageView)view.findViewById(R.id.listen_anim_1);
			listen_anim_2 = (ImageView)view.findViewById(R.id.listen_anim_2);
			listen_anim_3 = (ImageView)view.findViewById(R.id.listen_anim_3);
			
			history_btn = (ImageView)view.findViewById(R.id.history_btn);
			
			listenService = new Intent(getActivity(), ListenInfoService.class);
			
			// 注册超时广播
			timebroadCast = new myTimeBroadCast();
			IntentFilter filtertime = new IntentFilter();
			filtertime.addAction("time_out");
			getActivity().registerReceiver(timebroadCast, filtertime);
			
			// 注册识别结果广播
			listenBroadCast = new myListenBroadCast();
			IntentFilter listen_date = new IntentFilter();
			listen_date.addAction("listen_date");
			getActivity().registerReceiver(listenBroadCast, listen_date);
			
			// 注册关闭动画广播
			animBroadCast = new myAnimBroadCast();
			IntentFilter close_anim = new IntentFilter();
			close_anim.addAction("close_anim");
			getActivity().registerReceiver(animBroadCast, close_anim);
			
			initView();
		}
		// 复用已创建的视图，先将其从原父布局中移除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void initView()
	{
		// Both animations share one linear interpolator for constant speed, and setFillAfter keeps
		// each at its last frame until CloseAnim clears it.
		operatingAnim_2 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_2);
		LinearInterpolator li = new LinearInterpolator();
		operatingAnim_2.setInterpolator(li);
		operatingAnim_2.setFillAfter(true);
		
		operatingAnim_3 = AnimationUtils.loadAnimation(getActivity(), R.anim.linsten_an_3);
		operatingAnim_3.setInterpolator(li);
		operatingAnim_3.setFillAfter(true);
		
		listen_anim_1.setOnClickListener(this);
		listen_switch_btn.setOnClickListener(this);
		history_btn.setOnClickListener(this);
	}
	
	private void StartAnim()
	{
		listen_anim_2.startAnimation(operatingAnim_2);
		listen_anim_3.startAnimation(operatingAnim_3);
	}
	
	private void CloseAnim()
	{
		listen_anim_2.clearAnimation();
		listen_anim_3.clearAnimation();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.listen_anim_1: //开始识别按钮
			
			// Pressing while idle starts the service. Pressing while running stops it and also
			// turns auto mode off, so nothing here restarts it.
			if(!switch_type)
			{
				switch_type = !switch_type;
				getActivity().startService(listenService);
				listen_text.setText("正在识别");
				
				StartAnim();
			}
			else
			{
				switch_type = !switch_type;
				getActivity().stopService(listenService);
				listen_text.setText("点击识别");
				
				if(MyApplication.autoOpenType)
				{
					MyApplication.autoOpenType = !MyApplication.autoOpenType;
					
					// 设置自动识别开关显示效果
					listen_switch_btn.setBackgroundResource(R.drawable.listen_switch_off);
					// 设置自动识别开关文字
					listen_switch_text.setText("自动识别：关");
				}
				CloseAnim();
			}
			break;
		case R.id.listen_switch_btn: //自动识别按钮

			// Turning auto mode off always stops the service and resets the manual state as well.
			if(MyApplication.autoOpenType)
			{
				MyApplication.autoOpenType = !MyApplication.autoOpenType;
				
				// 设置自动识别开关显示效果
				listen_switch_btn.setBackgroundResource(R.drawable.listen_switch_off);
				// 设置自动识别开关文字
				listen_switch_text.setText("自动识别：关");
				// 停止服务
				getActivity().stopService(listenService);
				listen_text.setText("点击识别");
				switch_type = false;
				
				CloseAnim();
			}
			else
			{
				MyApplication.autoOpenType = !MyApplication.autoOpenType;
				
				// 设置自动识别开关显示效果
				listen_switch_btn.setBackgroundResource(R.drawable.listen_switch_on);
				// 设置自动识别开关文字
				listen_switch_text.setText("自动识别：开");
				
				// 设置服务时长
				Intent intent = new Intent();
		        intent.setAction(CHANGE_LISTEN_TIME);
		        // After the broadcast, the service is started only if Utils.isServiceRunning
		        // reports that none is running, so an already running session is left alone.
		        getActivity().sendBroadcast(intent);
				
				// 开启服务
				boolean service = Utils.isServiceRunning(getActivity());
				if(!service)
				{
					getActivity().startService(listenService);
					listen_text.setText("正在识别");
					switch_type = true;
					
					StartAnim();
				}
			}
			break;
		case R.id.history_btn: // 识别历史按钮
			Utils.goOtherPage(getActivity(), ListenHistory.class);
			
			// Opening history stops a manual session; in auto mode the service keeps running, and
			// only the animation is cleared and the new-result marker hidden.
			if(!MyApplication.autoOpenType)
			{
				boolean service = Utils.isServiceRunning(getActivity());
				if(service)
				{
					if(listenService != null)
						getActivity().stopService(listenService);
				}
				listen_text.setText("点击识别");
				switch_type = false;
			}
			CloseAnim();
			
			new_listen_type.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// In auto mode the animations start again on every resume.
		if(MyApplication.autoOpenType)
			StartAnim();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Undoes the three registrations made on the first onCreateView.
		getActivity().unregisterReceiver(timebroadCast);
		getActivity().unregisterReceiver(listenBroadCast);
		getActivity().unregisterReceiver(animBroadCast);
	}
	
	class ListenHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT: // 识别超时
				
				Log.e("qqqqq", "  识别超时 ");
				
				// Both branches below stop the service first. In auto mode a timeout then only
				// switches auto mode off; in manual mode it opens a WebCommon page instead.
				getActivity().stopService(listenService);
				listen_text.setText("点击识别");
				switch_type = false;
				
				if(MyApplication.autoOpenType)
				{
					MyApplication.autoOpenType = !MyApplication.autoOpenType;
					
					// 设置自动识别开关显示效果
					listen_switch_btn.setBackgroundResource(R.drawable.listen_switch_off);
					// 设置自动识别开关文字
					listen_switch_text.setText("自动识别：关");
				}
				else
				{
					// 被动跳转
					Utils.goOtherPage(getActivity(), WebCommon.class, "http://mylive.tvapp.example/wap_local/live/tmpl/find/notfind.html", "看电视玩互动");
				}
				
				CloseAnim();
				break;
			case LISTEN_DATE: // 已识别到节目
				// In auto mode the service keeps listening and only the new-result marker appears;
				// in manual mode a single result ends the session.
				if(MyApplication.autoOpenType)
				{
					new_listen_type.setVisibility(View.VISIBLE);
				}
				else
				{
					getActivity().stopService(listenService);
					listen_text.setText("点击识别");
					switch_type = false;
					
					CloseAnim();
				}
				break;
			case CLOSE_ANIM:
				// Resets only the text, switch_type and the animations; the service is not stopped
				// here.
				listen_text.setText("点击识别");
				switch_type = false;
				CloseAnim();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/** 识别超时 广播 */
	public class myTimeBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each receiver only posts a message code; ListenHandler does the view work.
			handler.sendEmptyMessage(TIME_OUT);
		}
	}
	
	/** 识别完成 广播 */
	public class myListenBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(LISTEN_DATE);
		}
	}
	
	/** 关闭动画 广播 */
	public class myAnimBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(CLOSE_ANIM);
		}
	}
}
