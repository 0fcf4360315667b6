/*
 * Toggles recognition on each touch event it receives. If the display is in the recognising state,
 * it resets the text, backgrounds and animations, stops ListenInfoService and clears
 * MyApplication.listenServiceType, and it also turns auto recognition off when that is on.
 * Otherwise it starts the service and the animations and posts message 10 to ListenHistory's
 * handler. All state lives in ListenHistory's fields and statics, so tv, the listen_anim views,
 * autoButton, autoText and the animations must be bound before this runs.
 */
package com.veldetor.yyl.ui;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;

class AnimToggleListener implements View.OnTouchListener {
	final ListenHistory listenHistory;

	AnimToggleListener(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// anim_type turns true only when the handler processes message 10, so it follows the
		// display state rather than the startService call.
		if (listenHistory.anim_type) {

			listenHistory.tv.setText("请轻触Ting,开启识别");
			listenHistory.anim_type = false;
			listenHistory.listen_anim_5
					.setBackgroundResource(R.drawable.listen_history_bg);
			listenHistory.listen_anim_6
					.setBackgroundResource(R.drawable.listen_history_delete_bg);

			listenHistory.listen_anim_1.clearAnimation();
			listenHistory.listen_anim_2.clearAnimation();
			listenHistory.listen_anim_3.clearAnimation();
			listenHistory.listen_anim_4.clearAnimation();
			listenHistory.listen_anim_6.clearAnimation();
			listenHistory.getActivity().stopService(listenHistory.listenIntent);
			MyApplication.listenServiceType = false;

			// Stopping recognition also ends auto recognition: time goes back to 120000, and the
			// service gets the same broadcast ServiceToggleListener sends, with the "falg" extra
			// set to "shuit".
			if (ListenHistory.autoState == 1) {

				// 自动识别关闭了

				MyApplication.time = 120000;
				Intent intent = new Intent();
				intent.putExtra("falg", "shuit");
				intent.setAction("com.belvebex.ttlapp.service.listenservice.tiemchange");
				listenHistory.getActivity().sendBroadcast(intent);

				listenHistory.autoButton
						.setBackgroundResource(R.drawable.button_close);
				MyApplication.autoOpenType = false;
				listenHistory.autoText.setText("自动识别:关");
				ListenHistory.autoState = 0;

			}

		} else {

			// 识别状态文字提示
			listenHistory.tv.setText("正在识别听到的电视节目...");
			MyApplication.listenServiceType = true;
			Log.e("qqqqq", "11111111111111111111");
			listenHistory.getActivity().startService(listenHistory.listenIntent);
			Log.e("qqqqq", "2222222222222222222222");

			ListenHistory.listenHandler.sendEmptyMessage(10);

			// 语音动画效果

			listenHistory.listen_anim_1
					.startAnimation(listenHistory.operatingAnim_1);

			listenHistory.listen_anim_2
					.startAnimation(listenHistory.operatingAnim_2);

			listenHistory.listen_anim_3
					.startAnimation(listenHistory.operatingAnim_3);

			listenHistory.listen_anim_4
					.startAnimation(listenHistory.operatingAnim_4);

			listenHistory.listen_anim_6
					.startAnimation(listenHistory.operatingAnim_6);
		}
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}
}
