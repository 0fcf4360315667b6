/*
 * Lists stored notifications from NotifyProvider. onCreate injects the views, sets the title and
 * starts an asynchronous query. When the query completes, the cursor is kept in the cursor field,
 * wrapped in a NotifyAdapter with the PROJECTION_FROM columns and shown. hint_text is visible only
 * when the cursor has no rows.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.NotifyAdapter;
import com.veldetor.yyl.db.NotifyProvider;

@ContentView(R.layout.notify_activity)
public class NotifyActivity extends Activity {

	private Context context;

	@ViewInject(R.id.centertitle)
	TextView centertitle;

	@ViewInject(R.id.notifylist)
	ListView notifylist;
	Cursor cursor;
	@ViewInject(R.id.hint_text)
	public TextView hint_text;
	NotifyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		centertitle.setText("通知");
		centertitle.setTextColor(Color.rgb(63, 162, 194));
		this.context = this;
		setChatWindowAdapter();

	}

	private void setChatWindowAdapter() {

		// Matches every row with a positive _id. The sort "read asc" puts rows with read 0 before
		// rows that NotifyReasonActivity.markAsRead has set to 1.
		String selection = "_id> 0";
		AsyncQueryHandler queryHandler = new AsyncQueryHandler(
				getContentResolver()) {

			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				// AsyncQueryHandler delivers onQueryComplete on the thread that created it, here
				// the UI thread, so the list and hint can be changed directly.
				NotifyActivity.this.cursor = cursor;
				adapter = new NotifyAdapter(NotifyActivity.this, cursor,
						PROJECTION_FROM);
				notifylist.setAdapter(adapter);
				if (cursor.getCount() == 0) {
					hint_text.setVisibility(View.VISIBLE);
				} else {
					hint_text.setVisibility(View.GONE);
				}

			}
		};
		queryHandler.startQuery(0, null, NotifyProvider.CONTENT_URI,
				PROJECTION_FROM, selection, null, "read asc");

	}

	/**
	 * One array serves as both the query projection and the column list given to NotifyAdapter, so
	 * the two always agree.
	 */
	public static final String[] PROJECTION_FROM = new String[] {
			"_id", "date", "from_me",
			"role", "send_jid", "jid",
			"name", "roomname", "message",
			"pid", "read" };

	@OnClick(R.id.righttitle)
	public void privatechatClick(View v) {
		finish();
	}

}
