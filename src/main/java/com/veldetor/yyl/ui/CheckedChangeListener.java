package com.veldetor.yyl.ui;

import android.widget.RadioGroup;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;

class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
	final ListenHistory listenHistory;

	CheckedChangeListener(ListenHistory listenHistory) {
		this.listenHistory = listenHistory;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.item_join_number:

			ListenHistory.index = 1;
			MyApplication.isListen = false;
			break;

		case R.id.day_1:

			ListenHistory.index = 2;
			MyApplication.isListen = false;
			break;

		// Only this tab sets isListen and resets the unread counter. The list trimmed here is the
		// one the adapter shows.
		case R.id.contens_layout:
			ListenHistory.index = 3;
			MyApplication.isListen = true;

			listenHistory.countText.setText("0");

			for (int i = 0; i < listenHistory.listenInfos.size(); i++) {

				if (listenHistory.listenInfos.size() - i > 2) {

					listenHistory.listenInfos.remove(i);
				}

			}

			listenHistory.listenInteraction.changeContent(1, listenHistory.listenInfos);

		}
	}
}
