/*
 * Passes network connectivity changes on to listeners. Code adds an EventHandler to the static
 * mListeners list, and onReceive calls onNetChange on each handler when a CONNECTIVITY_ACTION
 * broadcast arrives.
 */
package com.veldetor.yyl.broadcast;

import java.util.ArrayList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络变化时通知所有登记的 EventHandler（清单中登记，接收 android.net.conn.CONNECTIVITY_CHANGE）
 */
public class BelvebexBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances; a handler stays in the list until it is removed.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// 复制一份，回调中增删监听也不影响本次通知
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}

	public static abstract interface EventHandler {
		public abstract void onNetChange();
	}
}
