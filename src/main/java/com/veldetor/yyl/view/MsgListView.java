/*
 * All three constructors use normal transcript mode. In that mode ListView scrolls to the bottom
 * on a data change only if the last item was already visible; if the user scrolled up, the
 * position stays.
 */
package com.veldetor.yyl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of a private chat. When new messages arrive while the last one is in view,
 * the list follows them to the bottom.
 */
public class MsgListView extends ListView {

	public MsgListView(Context context) {
		super(context);
		init();
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
	}
}
