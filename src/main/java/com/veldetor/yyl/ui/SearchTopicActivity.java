/*
 * Shows a paged list of topics from the data service: hot topics when the search text is empty,
 * otherwise topics matching the typed title, 20 per page. Each text change or pull-down reloads
 * page 1, and pull-up fetches the next page while the server's total page count allows. Fetches
 * run on worker threads. Results are applied on the UI thread only if requestSeq shows no newer
 * page-1 request has started since, and message 1 to handler then ends the refresh animations and
 * redraws the list. Tapping a row returns that topic to the caller through setResult and finishes,
 * or, for a manager coming from group chat, opens a notice popup instead.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.db.UserDB_dao;
import com.veldetor.yyl.dbentity.User;
import com.veldetor.yyl.http.MyReceiver;
import com.veldetor.yyl.model.InvitationInfo;
import com.veldetor.yyl.model.InvitationListInfo;
import com.veldetor.yyl.model.UserInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.StringUtils;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@ContentView(R.layout.searchtopick)
public class SearchTopicActivity extends Activity implements View.OnClickListener{
    ListView fansteamListView;
    private PullToRefreshListView pullToRefreshListView;
    private BitmapUtils bitmapUtils;
    private Context context;
    @ViewInject(R.id.item) TextView item;
    @ViewInject(R.id.top_back_btn) ImageView leftpic;
    @ViewInject(R.id.top_search_edittext) EditText ed_text;
    private InputMethodManager mInputMethodManager;
    private MyMultiUserChatAdapter myMultiUserChatAdapter;
    InvitationListInfo invitationListInfo = new InvitationListInfo();
    private List<InvitationInfo> invitationInfoList = new ArrayList<InvitationInfo>();
    private String searchTag="";
    /**
     * Generation counter for page-1 requests; it is read and written only on the main thread, and
     * lets late replies to an older search be dropped.
     */
    private int requestSeq = 0;
    private int page = 1;
    private String from;
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout and the @ViewInject fields, so it must run before item,
        // leftpic or ed_text are used.
        ViewUtils.inject(this);
        context = this;
        from = getIntent().getStringExtra("from");
        if(!StringUtils.isEmpty(from)&&from.equals("groupchat")){
        	item.setText("本圈热门");
        }
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.fansteamListView);
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(true);
        fansteamListView = pullToRefreshListView.getRefreshableView();
        fansteamListView.setDividerHeight(1);
        fansteamListView.setFooterDividersEnabled(false);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.ic_launcher));
        leftpic.setOnClickListener(this);
        myMultiUserChatAdapter = new MyMultiUserChatAdapter();
        fansteamListView.setAdapter(myMultiUserChatAdapter);
        ed_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!TextUtils.isEmpty(s)){
                    LogUtils.e(s+"1111");
                }else{
                    LogUtils.e(s+"2222");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                LogUtils.e(s+"3333");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches restart at page 1. Empty text gives an empty title, which
                // getTopicListData turns into a hot-topics request.
                if(s.length()>0){
                	searchTag=ed_text.getText().toString().trim();
                	page = 1;
                	getTopicListData(searchTag,page);
                	item.setText("搜索结果");
                }else{
                    LogUtils.e(s+"5555");
                	searchTag=ed_text.getText().toString().trim();
                	item.setText("本圈热门");
                	page = 1;
                	getTopicListData(searchTag,page);
                }
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	page = 1;
            	getTopicListData(searchTag,page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Loads more only while the server reports more pages, for example totalPage 3
            	// with page 2 fetches page 3. Otherwise message 1 just stops the pull-up
            	// animation.
            	if (invitationListInfo != null&&invitationListInfo.getTotalPage()>page) {
            		page += 1;
            		getTopicListData(searchTag,page);
            	}else{
            		handler.sendEmptyMessage(1);
            	}
            }
        });

        getTopicListData(searchTag,page);
    }

    @Override
    public void onResume(){
    	super.onResume();
    	try {
			// Re-read on every resume, so a login made in another screen is seen. It stays null
			// when no user is stored, and righttitle then sends the user to Login.
			userInfo = UserDB_dao
					.getUsedUser(User.class,MyApplication.userDb);
		} catch (DbException e) {
			e.printStackTrace();
		}
    }
    
    private void getTopicListData(final String title,final int page){
    	// A page-1 call starts a new generation, while later pages reuse the current one. For
    	// example, typing "a" gets seq 5 and then "ab" gets seq 6, so the reply for "a" arrives
    	// with 5 ≠ 6 and is discarded. A page-2 reply from an older search is dropped the same
    	// way.
    	final int seq = page == 1 ? ++requestSeq : requestSeq;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				MyReceiver r = new MyReceiver("http://service.example/myclientapi/dataService");
				r.setPostMethod("getTopicList");
				r.setPublicParameter(context);

				// with no search title, ask for the hot topics
				if(StringUtils.isEmpty(title)){
					// The title parameter is still sent, as an empty string, alongside the
					// hot-topics type.
					r.addPostParams("type", "rm");	
				}
				r.addPostParams("title", title);
				r.addPostParams("page", page);
				r.addPostParams("number", 20);
				r.setPostParams();
				r.connectPost();
				JSONArray result = r.getSource();
				try {
					// The page data is the first object of the returned array, mapped onto
					// InvitationListInfo by Gson.
					final InvitationListInfo info = new Gson().fromJson(result.getJSONObject(0).toString(), InvitationListInfo.class);
					// Page 1 replaces the list, and any later page is appended to it, on the main
					// thread, as the list is the adapter's.
					final List<InvitationInfo> got = info.getInvitationInfoList();
					// Posted to the main thread before message 1 is sent to the main-thread
					// handler, so the list is already updated when notifyDataSetChanged runs.
					// Message 1 is still sent when the reply is discarded as stale.
					runOnUiThread(new Runnable() {
						public void run() {
							if(seq != requestSeq){
								return;
							}
							invitationListInfo = info;
							if(page == 1){
								invitationInfoList.clear();
							}
							invitationInfoList.addAll(got);
						}
					});
					if (info != null) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Created in a field initializer, so it belongs to the main looper and may touch views.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    myMultiUserChatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void hideKeyboard(){
        // Hides the keyboard only when the window is not already set to keep it hidden and some
        // view holds focus, since the window token comes from that focused view.
        if(getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
            if(getCurrentFocus() != null){
                mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_back_btn:
            	finish();
            	hideKeyboard();
                break;
            case R.id.righttitle:
            	// userInfo comes from onResume; with no stored user, creating a fans team sends
            	// the user to the login page.
            	if(userInfo!=null){
            	        Intent intent = new Intent(context, CreateFansTeamActivity.class);
                        context.startActivity(intent);
            	}else{
    		      Utils.goOtherPage(this, Login.class);
            	}
                 break;
        }
    }

    public class MyMultiUserChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows the shared list, which only the UI thread changes.
            return invitationInfoList==null?0:invitationInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the three lookups happen only
            // once per row view.
            if (view == null) {
                holder = new ViewHolder();
                view =  LayoutInflater.from(context).inflate(R.layout.item_searchtopick, null);
                holder.teamphoto = (ImageView) view.findViewById(R.id.teamphoto);
                holder.teamname = (TextView) view.findViewById(R.id.teamname);
                holder.desc = (TextView) view.findViewById(R.id.desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The thumbnail is the content's first picture when there is one, otherwise the
            // author's avatar.
            if(invitationInfoList.get(i).getContent().getPic()!=null&&invitationInfoList.get(i).getContent().getPic().size()>0){
                bitmapUtils.display(holder.teamphoto,invitationInfoList.get(i).getContent().getPic().get(0).getUrl());
            }else{
                bitmapUtils.display(holder.teamphoto,invitationInfoList.get(i).getAuthor().getAvatar());
            }
            holder.teamname.setText(invitationInfoList.get(i).getAuthor().getUsername());
            holder.desc.setText(invitationInfoList.get(i).getContent().getText());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	hideKeyboard();
                	// Only a manager who opened this page from group chat gets the notice popup;
                	// every other tap returns the topic at once.
                	if(!StringUtils.isEmpty(from)&&from.equals("groupchat")){
                		if(MucMemberActivity.ismanager){
									new ChatRoomNoticeDealPopu(context, i,
											invitationInfoList.get(i))
											.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                		}else{
                			sendToChat(i);
                		}
                	}else{
                	  sendToChat(i);
                	}
                }
            });
            return view;
        }
        private class ViewHolder {
            ImageView teamphoto;
            TextView teamname;
            TextView desc;
        }
    }
    
    /**
     * Hands the chosen topic back with result code 100, which tells the caller a notice was
     * chosen.
     */
    public void sendToNotice(int position){
    	Intent data = new Intent();
    	data.putExtra("model", invitationInfoList.get(position));
    	setResult(100, data);
    	hideKeyboard();
		finish();
    }
    
    /**
     * Same as sendToNotice but with result code 99, so the caller can tell a chat pick from a
     * notice pick.
     */
    public void sendToChat(int position){
    	Intent data = new Intent();
    	data.putExtra("model", invitationInfoList.get(position));
    	setResult(99, data);
    	hideKeyboard();
		finish();
    }


}
