/*
 * Flips auto recognition between off (autoState 0) and on (autoState 1) on each touch event, with
 * MyApplication.time at 600000 while on and 120000 while off. Turning it on starts
 * ListenInfoService with the recognising display when Utils.isServiceRunning reports it is not
 * running. Otherwise it broadcasts the "open" value of the "falg" extra to the service. Turning it
 * off broadcasts "shuit". Any other autoState value changes nothing.
 */
package com.veldetor.yyl.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

class ServiceToggleListener implements View.OnTouchListener {
	final ListenHistory listenHistory;

	ServiceToggleListener(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (ListenHistory.autoState == 0) {

			listenHistory.autoButton
					.setBackgroundResource(R.drawable.button_open);

			MyApplication.autoOpenType = true;

			// 自动识别开启了
			MyApplication.time = 600000;

			// The class name passed must match ListenInfoService, the class listenIntent targets
			// in ListenHistory.onCreate, for this check to refer to the service started below.
			if (!Utils
					.isServiceRunning(listenHistory.context,
							"com.veldetor.yyl.service.ListenInfoService")) {
				listenHistory.getActivity().startService(listenHistory.listenIntent);

				// 识别状态文字提示
				listenHistory.tv.setText("正在识别听到的电视节目...");
				MyApplication.listenServiceType = true;

				ListenHistory.listenHandler.sendEmptyMessage(10);

				// 语音动画效果

				listenHistory.listen_anim_1.startAnimation(listenHistory.operatingAnim_1);

				listenHistory.listen_anim_2.startAnimation(listenHistory.operatingAnim_2);

				listenHistory.listen_anim_3.startAnimation(listenHistory.operatingAnim_3);

				listenHistory.listen_anim_4.startAnimation(listenHistory.operatingAnim_4);

				listenHistory.listen_anim_6.startAnimation(listenHistory.operatingAnim_6);

			} else {
				Intent intent = new Intent();
				intent.putExtra("falg", "open");
				intent.setAction("com.belvebex.ttlapp.service.listenservice.tiemchange");
				listenHistory.getActivity().sendBroadcast(intent);
			}

			listenHistory.autoText.setText("自动识别:开");
			ListenHistory.autoState = 1;

		} else if (ListenHistory.autoState == 1) {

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

		// Returns false so the touch is not consumed.
		return false;
	}
}
