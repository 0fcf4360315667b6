/*
 * Lists the messages in the current group chat room that are flagged at = 1. It queries
 * GroupChatProvider off the main thread with AsyncQueryHandler and binds the resulting cursor to a
 * MutilChatBottomAdapter. The room comes from the static MutilchatActivity.chatRoom, which must be
 * set before this page opens.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.MutilChatBottomAdapter;
import com.veldetor.yyl.db.GroupChatProvider;

/**
 * 群聊中 @我 的消息（MutilchatActivity 的第 2 页）：本群 GroupChatProvider 中 at = 1 的消息，旧的在前。
 */
@ContentView(R.layout.muc_callme_activity)
public class MucCallMeActivity extends Activity {
	@ViewInject(R.id.mutcallmeList)
	ListView mutcallmeList;
	private MutilChatBottomAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills mutcallmeList from its @ViewInject annotation, so it must run before the list is
		// used.
		ViewUtils.inject(this);
		mutcallmeList.setDividerHeight(0);
		setCallMeAdapter();
	}

	private void setCallMeAdapter() {
		String selection = "room_id=? and at=?";
		String[] selectionArgs = new String[] { MutilchatActivity.chatRoom.getId(), "1" };
		new AsyncQueryHandler(getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				// The cursor adapter requeries when the provider reports a change, so new @ messages
				// appear while the page is open.
				adapter = new MutilChatBottomAdapter(MucCallMeActivity.this, cursor,
						MutilchatActivity.PROJECTION_FROM, true, mutcallmeList);
				mutcallmeList.setAdapter(adapter);
				// Jumps to the last row, which is the newest message given the ascending date
				// order.
				mutcallmeList.setSelection(adapter.getCount() - 1);
			}
		}.startQuery(0, null, GroupChatProvider.CONTENT_URI, MutilchatActivity.PROJECTION_FROM,
				selection, selectionArgs, "date asc");
	}
}
