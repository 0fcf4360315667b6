/*
 * Reacts to a tab change by storing the tab in ListenHistory.index and scrolling the shared scroll
 * view to the top. Choosing tab 2 also refreshes the list through message 20 and clears the unread
 * counter.
 */
package com.veldetor.yyl.ui;

import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import com.veldetor.yyl.adapter.FragmentTabAdapter;

class ExtraCheckedListener extends FragmentTabAdapter.OnRgsExtraCheckedChangedListener {
	final ListenHistory listenHistory;

	ExtraCheckedListener(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
			int checkedId, int index) {

		
		Message message = new Message();
		switch (index) {
		case 0:
			ListenHistory.index = 0;

			listenHistory.myscrollview.scrollTo(0, 0);

			break;
		case 1:
			ListenHistory.index = 1;

			listenHistory.myscrollview.scrollTo(0, 0);

			break;
		case 2:
			message.what = 20;

			ListenHistory.listenHandler.sendMessage(message);

			listenHistory.myscrollview.scrollTo(0, 0);

			ListenHistory.index = 2;
			// The counter goes back to "0" whether or not it was shown, because message 7 parses
			// its text as an integer and adds one.
			if (listenHistory.countText.isShown()) {

				listenHistory.countText.setText("0");

				listenHistory.countText.setVisibility(View.INVISIBLE);

			}

			listenHistory.countText.setText("0");

			break;
		}
	}
}
