/*
 * Forwards a touch to whichever of listen_anim_6 and autoButton lies under it, testing
 * listen_anim_6 first so it wins where the two overlap. Raw event coordinates and
 * getLocationOnScreen both measure from the screen's corner, status bar included, so
 * ListenHistory.iSThouch compares points in one frame. Each view's size comes from right minus
 * left and bottom minus top.
 */
package com.veldetor.yyl.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {
	final ListenHistory listenHistory;

	TouchForwardListener(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {

		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		Log.e("zzzzz", "  x   " + x);
		Log.e("zzzzz", "  Y   " + y);
		Log.e("zzzzz", "  TNG   " + listenHistory.listen_anim_6.getLeft() + "    "
				+ listenHistory.listen_anim_6.getRight() + "   " + listenHistory.listen_anim_6.getTop()
				+ "   " + listenHistory.listen_anim_6.getBottom());
		Log.e("zzzzz", "  KAI   " + listenHistory.autoButton.getLeft() + "    "
				+ listenHistory.autoButton.getRight() + "   " + listenHistory.autoButton.getTop()
				+ "   " + listenHistory.autoButton.getBottom());

		int Llocation[] = new int[2];

		listenHistory.listen_anim_6.getLocationOnScreen(Llocation);// 获取在屏幕上的绝对坐标，即包含statusBar

		int Lx = Llocation[0];
		int Ly = Llocation[1];

		Log.e("zzzzz", "  x   " + Lx);
		Log.e("zzzzz", "  y   " + Ly);

		int Ilocation[] = new int[2];

		listenHistory.autoButton.getLocationOnScreen(Ilocation);// 获取在屏幕上的绝对坐标

		int Ix = Ilocation[0];
		int Iy = Ilocation[1];

		Log.e("zzzzz", "  x   " + Ix);
		Log.e("zzzzz", "  y   " + Iy);

		// The same event object is passed to the hit view, and false is returned so the view that
		// first received it keeps its own handling.
		if (listenHistory.iSThouch(x, y, listenHistory.listen_anim_6.getLeft(), listenHistory.listen_anim_6.getRight(),
				listenHistory.listen_anim_6.getTop(), listenHistory.listen_anim_6.getBottom(), Lx, Ly)) {

			listenHistory.listen_anim_6.dispatchTouchEvent(event);

		} else if (listenHistory.iSThouch(x, y, listenHistory.autoButton.getLeft(),
				listenHistory.autoButton.getRight(), listenHistory.autoButton.getTop(),
				listenHistory.autoButton.getBottom(), Ix, Iy)) {

			listenHistory.autoButton.dispatchTouchEvent(event);

		}

		return false;
	}
}
