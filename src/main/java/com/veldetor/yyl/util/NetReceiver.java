/*
 * Broadcast receiver that checks connectivity through NetUtil on each broadcast. It shows a short
 * toast only when no network is connected and stays silent in every other state.
 */
package com.veldetor.yyl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 网络变化（主页注册）：断网时提示
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetUtil.getNetworkState(context) == NetUtil.NETWORN_NONE) {
			Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
