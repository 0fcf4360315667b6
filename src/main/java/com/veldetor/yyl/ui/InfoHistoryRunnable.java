/*
 * Puts the latest result from MyApplication.info_history at the head of ListenHistory's list, sets
 * MyApplication.listenFalg, and posts message 7 whenever the list is non-empty.
 */
package com.veldetor.yyl.ui;

import com.veldetor.yyl.MyApplication;

/**
 * 刷新历史记录的 runnable
 * 
 */
class InfoHistoryRunnable implements Runnable {
	final ListenHistory listenHistory;

	InfoHistoryRunnable(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	@Override
	public void run() {

		if (MyApplication.info_history != null) {

			listenHistory.listenInfos.add(0,MyApplication.info_history);
			MyApplication.listenFalg = true;

		}


		if (listenHistory.listenInfos.size() > 0) {

			ListenHistory.listenHandler.sendEmptyMessage(7);
		}

	}
}
