/*
 * Lists the user's private-message conversations, read from ChatRecordProvider and sorted by
 * "level" descending, with a hint shown when there are none. Each onResume runs an asynchronous
 * query, and its result replaces the list adapter. Swiping a row shows two actions. Pin gives the
 * conversation a level one above the current top row. Delete removes its rows from both the
 * conversation table and the chat message table. Tapping a row opens ChatActivity for that
 * contact. Both handlers read the adapter's shared cursor, so they move it to the row they need
 * before reading columns.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.ChatRecordsAdapter;
import com.veldetor.yyl.db.ChatProvider;
import com.veldetor.yyl.db.ChatRecordProvider;

/**
 * ClassName: PrivateChat
 * Description:私信列表
 */
@ContentView(R.layout.private_chat_activity)
public class PrivateChat extends Activity {
    /***
     * 当前activity
     */
    public static PrivateChat privateChat;
    @ViewInject(R.id.privatechatListView)
    SwipeMenuListView privatechatListView;
    /**
     * Columns requested from ChatRecordProvider and passed to the adapter; the click handlers look
     * up "jid", "level", "name" and "head_url" in this set by name.
     */
    private static final String[] PROJECTION_FROM = new String[]{"_id", "date", "jid", "head_url", "name", "level", "message", "messagetype"};
    private ContentResolver mContentResolver;
    private Context context;
    /***
     * 适配器
     */
    private ChatRecordsAdapter adapter;
    /***
     * 显示提示信息
     */
    @ViewInject(R.id.hint_text)
    TextView hint_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        context = this;
        // The static field points at the most recently created instance of this screen.
        privateChat = this;
        mContentResolver = getContentResolver();
        // Builds the two swipe items in a fixed order: index 0 is pin and index 1 is delete.
        // onMenuItemClick relies on that same index order.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (int i = 0; i < 2; i++) {
                    // create menu item
                    SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                    switch (i) {
                        case 0:
                            //置顶
                            item.setWidth(dp2px(80));
                            item.setTitle("置顶");
                            item.setBackground(new ColorDrawable(Color.rgb(63, 162, 194)));
                            break;
                        case 1:
                            //删除
                            item.setWidth(dp2px(80));
                            item.setBackground(new ColorDrawable(Color.rgb(171, 171, 171)));
                            item.setTitle("删除");
                            break;
                    }
                    // set item title font size
                    item.setTitleSize(18);
                    // set item title font color
                    item.setTitleColor(getResources().getColor(R.color.white));
                    // add to menu
                    menu.addMenuItem(item);
                }
            }
        };
        privatechatListView.setMenuCreator(creator);
        privatechatListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The tapped row's jid must be read before the cursor is moved again, because the
                // pin branch repositions the same cursor to row 0.
                adapter.cursor.moveToPosition(position);
                String jid = adapter.cursor.getString(adapter.cursor.getColumnIndex("jid"));
                switch (index) {
                    case 0:
                        //置顶
                        adapter.cursor.moveToPosition(0);
                        // The query sorts by "level desc", so row 0 holds the largest level. For
                        // example, if the top row has level 5, the selected conversation gets 6
                        // and sorts first on the next query.
                        int maxlevel = adapter.cursor.getInt(adapter.cursor.getColumnIndex("level"));
                        popOut(jid, maxlevel + 1);
                        break;
                    //删除该会话
                    case 1:
                        // Deletes by jid, so every conversation and message row for that contact
                        // goes, not only the tapped row.
                        delect(jid);
                        break;
                }
                return false;
            }
        });
        privatechatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cursor is shared with the adapter, so it must be positioned on the tapped
                // row before any column is read.
                adapter.cursor.moveToPosition(position);
                String jid = adapter.cursor.getString(adapter.cursor.getColumnIndex("jid"));
                String name = adapter.cursor.getString(adapter.cursor.getColumnIndex("name"));
                String head = adapter.cursor.getString(adapter.cursor.getColumnIndex("head_url"));
                Intent intent = new Intent(context, ChatActivity.class);
                Bundle bundle = new Bundle();
                // Only the part before "@" is passed as uid; "abc@host" becomes "abc", and a jid
                // without "@" is passed whole.
                bundle.putString("uid", jid.split("@")[0]);
                bundle.putString("name", name);
                bundle.putString("head", head);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /***
     * 恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        // The list is queried again on every resume, so pin and delete changes show the next time
        // the screen comes to the front.
        setChatRecordsAdapter();
    }

    /***
     * 根据jid 将level更改为置顶
     * @param jid
     */
    private void popOut(String jid, int maxlevel) {
        // The update matches on jid, so every row for that contact gets the new level.
        ContentValues v = new ContentValues();
        v.put("level", maxlevel);
        mContentResolver.update(ChatRecordProvider.CONTENT_URI, v,
                "jid =?",
                new String[] { jid });
    }

    /***
     * 根据jid删除 会话列表和聊天界面表
     * @param jid 根据jid
     */
    private void delect(String jid) {
        //删除会话
        mContentResolver.delete(ChatRecordProvider.CONTENT_URI,
                "jid =?",
                new String[] { jid });
        //删除聊天记录
        mContentResolver.delete(ChatProvider.CONTENT_URI,
                "jid =?",
                new String[] { jid });
    }

    /**
     * Converts density-independent pixels to pixels for the current screen and truncates the
     * result. For example, 80 dp at density 2.0 gives 160 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void setChatRecordsAdapter() {
        // AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the main
        // thread, so the list and hint can be changed directly in the callback.
        AsyncQueryHandler handler = new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie,
                                           Cursor cursor) {
                // Each completed query builds a new adapter around the new cursor and replaces the
                // previous one.
                adapter = new ChatRecordsAdapter(context, cursor, PROJECTION_FROM, privatechatListView);
                privatechatListView.setAdapter(adapter);
                // A null or empty cursor shows the hint text; any rows hide it.
                if (cursor != null && cursor.getCount() > 0) {
                    hint_text.setVisibility(View.GONE);
                } else {
                    hint_text.setVisibility(View.VISIBLE);
                }
            }
        };

        // Token 0 and a null cookie are not read back in onQueryComplete. The "level desc" sort is
        // the ordering that pinning depends on.
        handler.startQuery(0, null, ChatRecordProvider.CONTENT_URI,
                PROJECTION_FROM, null, null,
                "level desc");
    }

    // 点击事件
    @OnClick({R.id.img_left_button})
    public void privatechatClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
