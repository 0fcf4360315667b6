/*
 * Shows the user's interaction history as a paged pull-to-refresh list of entries fetched with
 * DataPost.getInteractiveHistory, twenty per page. Pulling down reloads page 1 and replaces
 * contentLists, and pulling up fetches the page after the last one held and appends it. Each fetch
 * runs on a new background thread, hands its list to the main thread with runOnUiThread and then
 * posts SUCCESS or DEFAULT to handler. The handler ends the refresh indicators, decides whether
 * more pages exist and attaches or refreshes InteractiveAdapter. Tapping a row opens WebviewDetail
 * with that entry's details.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.ContentList;
import com.veldetor.yyl.model.InteractiveHistory;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.refreshview.PullToRefreshBase;
import com.veldetor.yyl.refreshview.PullToRefreshListView;
import com.veldetor.yyl.util.Utils;

import java.util.List;

import org.json.JSONException;

public class InteractiveHistorys extends Activity implements View.OnClickListener {

	private Context context;
	
	private ImageView top_lift_back_interactive_history;
	
	private ListView mListView;
	
	private PullToRefreshListView pullToRefreshListView;
	
    private InteractiveAdapter adapter;
	
	/**
	 * Holds the most recent page's response; its currentPage and totalPages drive both the next
	 * pull-up request and the has-more-data check.
	 */
	private InteractiveHistory interactiveHistorys;
	/**
	 * Backing list for InteractiveAdapter, changed only on the main thread; it stays null until
	 * the first successful load, and no adapter is attached before then.
	 */
	private List<ContentList> contentLists;
	
	private int firstItem;
	private boolean isScrolling;
	
	private TextView no_data;
	
	/**
	 * Values of Message.what handled by handler.
	 */
	private static final int SET_DATA = 2;
	private static final int SUCCESS = 3;
	private static final int DEFAULT = 4;
	private static final int SET_MORE_DATA = 6;
	private static final int LOAD_DATA_ERROR = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_history);
		this.context = this;
		// initPage must run first, because the SUCCESS and DEFAULT paths in handler use
		// pullToRefreshListView and no_data, which it looks up.
		initPage();
		getInteractiveData();
	}
	
	public void initPage(){
		no_data = (TextView)findViewById(R.id.no_data);
		top_lift_back_interactive_history = (ImageView)findViewById(R.id.top_lift_back_interactive_history);
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		
		// The pull-to-refresh widget wraps a plain ListView; the adapter, divider and focus
		// settings go on that inner view.
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setVerticalScrollBarEnabled(false);
		
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		mListView.requestFocus();
		mListView.requestFocusFromTouch();
		
		// Down pulls restart from page 1; up pulls continue from the last page held.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInteractiveData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getInteractiveDatas();
			}
		});
		
		top_lift_back_interactive_history.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_lift_back_interactive_history:
			finish();
			break;
		default:
			break;
		}
	}
	
	// pullDown------  refresh
	public void getInteractiveData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Always asks for page 1 with page size 20, so a pull-down drops any pages
					// appended earlier.
					interactiveHistorys = DataPost.getInteractiveHistory(context,20,1);
					if(interactiveHistorys != null){
						// The adapter reads contentLists, so it is replaced on the main thread only.
						final List<ContentList> page = interactiveHistorys.getContentList();
						runOnUiThread(new Runnable() {
							public void run() {
								contentLists = page;
							}
						});
						// The runOnUiThread task and this message both go to the main thread's
						// queue, task first, so handleMessage already sees the replaced
						// contentLists.
						handler.sendEmptyMessage(SUCCESS);
					}else{
						// A null response leads to DEFAULT, which shows a toast and stops the
						// indicators but leaves the current list as it is.
						handler.sendEmptyMessage(DEFAULT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	// pullUp---- getMore
	public void getInteractiveDatas(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Takes the previous page once so the next page number comes from one object;
					// with no earlier page there is nothing to continue, and DEFAULT ends the
					// pull.
					InteractiveHistory last = interactiveHistorys;
					if(last == null){
						handler.sendEmptyMessage(DEFAULT);
						return;
					}
					// Example: after page 2 of 3 has loaded, this asks for page 3; the reply
					// reports currentPage 3, so SUCCESS sees 3 == 3 and turns off more-data.
					interactiveHistorys = DataPost.getInteractiveHistory(context,20,last.getCurrentPage()+1);
					if(interactiveHistorys != null){
						// Appends into the same list the adapter reads, so contentLists grows
						// across pages while interactiveHistorys keeps only the newest page's
						// paging data; on the main thread, as the adapter reads it.
						final List<ContentList> page = interactiveHistorys.getContentList();
						runOnUiThread(new Runnable() {
							public void run() {
								contentLists.addAll(page);
							}
						});
						handler.sendEmptyMessage(SUCCESS);
					}else{
						handler.sendEmptyMessage(DEFAULT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so it binds to the
	 * main looper and every case may touch views.
	 */
	Handler handler = new Handler(){
		
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SUCCESS:
			// The empty notice depends on the newest response's own list; a null list leaves
			// no_data as it was.
			if(interactiveHistorys.getContentList() != null && interactiveHistorys.getContentList().size() == 0){
				no_data.setVisibility(View.VISIBLE);
			}
			
			// Both indicators are completed because one SUCCESS code serves both pull directions.
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			// Paging ends only when the page just loaded equals the reported page count; any other
			// pair of values keeps pull-up enabled.
			if(interactiveHistorys.getCurrentPage() == interactiveHistorys.getTotalPages()){
				pullToRefreshListView.setHasMoreData(false);
			}else{
				pullToRefreshListView.setHasMoreData(true);
			}
			// The adapter is attached on the first SUCCESS and refreshed in place afterwards.
			if(adapter == null){
				setAdapter();
			}else{
				adapter.notifyDataSetChanged();
			}
			break;
			
		case DEFAULT:
			Utils.showToast(context, "暂无任何数据", 1);
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			break;
			
		// Merges a page passed in msg.obj: copies its total, page and page-count fields into
		// interactiveHistorys, appends its items to that object's own list, and refreshes the
		// adapter only if something was added.
		case SET_MORE_DATA:
			int currentPagem = msg.arg1;
			InteractiveHistory interactiveHistoryss = (InteractiveHistory)msg.obj;
			if(interactiveHistoryss.getCurrentPage() == interactiveHistoryss.getTotalPages());
			
			interactiveHistorys.setTotal(interactiveHistoryss.getTotal());
			interactiveHistorys.setCurrentPage(interactiveHistoryss.getCurrentPage());
			interactiveHistorys.setTotalPages(interactiveHistoryss.getTotalPages());
			
			List<ContentList> contentListss = interactiveHistoryss.getContentList();
			if(contentListss != null && contentListss.size() > 0){
				for (int i = 0; i < contentListss.size(); i++) {
					interactiveHistorys.getContentList().add(contentListss.get(i));
				}
				adapter.notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
		
	}
		
	};
	
	private void setAdapter(){
		adapter = new InteractiveAdapter();
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Adapter over contentLists; each row's status area shows at most one of four text views,
	 * chosen from the entry's model, result and coin fields.
	 */
	class InteractiveAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contentLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the entry; rows read contentLists directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Rows are inflated without a parent only when the ListView has no recycled view
				// to pass in.
				convertView = getLayoutInflater().inflate(R.layout.interactive_history_item, null);
			}
			LinearLayout history_layout = (LinearLayout)convertView.findViewById(R.id.history_layout);
			ImageButton interactive_history_img = (ImageButton)convertView.findViewById(R.id.interactive_history_img);
			TextView interactive_history_title = (TextView)convertView.findViewById(R.id.interactive_history_title);
			TextView interactive_history_type = (TextView)convertView.findViewById(R.id.interactive_history_type);
			TextView interactive_history_golds = (TextView)convertView.findViewById(R.id.interactive_history_golds);
			TextView interactive_history_golds_m = (TextView)convertView.findViewById(R.id.interactive_history_golds_m);
			TextView interactive_history_golds1 = (TextView)convertView.findViewById(R.id.interactive_history_golds1);
			TextView interactive_history_golds2 = (TextView)convertView.findViewById(R.id.interactive_history_golds2);
			
			// A recycled row may still show a status view from its previous entry, so all four
			// start hidden and each branch below shows at most one.
			interactive_history_golds_m.setVisibility(View.GONE);
			interactive_history_golds.setVisibility(View.GONE);
			interactive_history_golds1.setVisibility(View.GONE);
			interactive_history_golds2.setVisibility(View.GONE);
			
			interactive_history_title.setText(contentLists.get(position).getTitle());
			interactive_history_type.setText(contentLists.get(position).getModel());
			
			// A result of 0 marks an item still open. Otherwise, a positive coinNum shows golds_m
			// when isGetCoin is 1 and the coin count when it is not; for example, coinNum 5 with
			// isGetCoin 0 shows "5". Zero or fewer coins shows the missed text.
			if(contentLists.get(position).getModel().equals("竞猜")){
				if(contentLists.get(position).getResult() == 0){
					interactive_history_golds.setVisibility(View.GONE);
					interactive_history_golds1.setVisibility(View.GONE);
					interactive_history_golds_m.setVisibility(View.GONE);
					interactive_history_golds2.setVisibility(View.VISIBLE);
					interactive_history_golds2.setText("进行中");
				}else{
					if(contentLists.get(position).getCoinNum() > 0){
						if(contentLists.get(position).getIsGetCoin() == 1){
							interactive_history_golds_m.setVisibility(View.VISIBLE);
							interactive_history_golds.setVisibility(View.GONE);
							interactive_history_golds1.setVisibility(View.GONE);
							interactive_history_golds2.setVisibility(View.GONE);
						}else{
							interactive_history_golds.setVisibility(View.VISIBLE);
							interactive_history_golds.setText(contentLists.get(position).getCoinNum()+"");
							interactive_history_golds1.setVisibility(View.GONE);
							interactive_history_golds2.setVisibility(View.GONE);
						}
					}else{
						interactive_history_golds_m.setVisibility(View.GONE);
						interactive_history_golds.setVisibility(View.GONE);
						interactive_history_golds1.setText("没猜中");
						interactive_history_golds1.setVisibility(View.VISIBLE);
						interactive_history_golds2.setVisibility(View.GONE);
					}
				}
			}else if(contentLists.get(position).getModel().equals("投票")){
				if(contentLists.get(position).getResult() == 0){
					interactive_history_golds_m.setVisibility(View.GONE);
					interactive_history_golds.setVisibility(View.GONE);
					interactive_history_golds1.setVisibility(View.GONE);
					interactive_history_golds2.setVisibility(View.VISIBLE);
					interactive_history_golds2.setText("进行中");
				}else{
					interactive_history_golds_m.setVisibility(View.GONE);
					interactive_history_golds.setVisibility(View.GONE);
					interactive_history_golds1.setText("已结束");
					interactive_history_golds1.setVisibility(View.VISIBLE);
					interactive_history_golds2.setVisibility(View.GONE);
				}
			}else if(contentLists.get(position).getModel().equals("报名")){
				if(contentLists.get(position).getResult() == 0){
					interactive_history_golds_m.setVisibility(View.GONE);
					interactive_history_golds.setVisibility(View.GONE);
					interactive_history_golds1.setVisibility(View.GONE);
					interactive_history_golds2.setVisibility(View.VISIBLE);
					interactive_history_golds2.setText("报名中");
				}else{
					interactive_history_golds_m.setVisibility(View.GONE);
					interactive_history_golds.setVisibility(View.GONE);
					interactive_history_golds1.setText("报名结束");
					interactive_history_golds1.setVisibility(View.VISIBLE);
					interactive_history_golds2.setVisibility(View.GONE);
				}
			}
			
			MyApplication.bitmapUtils.display(interactive_history_img, contentLists.get(position).getListPic());
			
			// position is final, so the listener reads contentLists at click time, at the index
			// this row was last bound to.
			history_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebGoPageInfo webGoPageInfo = new WebGoPageInfo();
					webGoPageInfo.setPageTitle(contentLists.get(position).getTitle());
					webGoPageInfo.setId(contentLists.get(position).getId()+"");
					webGoPageInfo.setListPic(contentLists.get(position).getListPic());
					webGoPageInfo.setUrl(contentLists.get(position).getDetailUrl());
					
					webGoPageInfo.setModel(contentLists.get(position).getModel());
					webGoPageInfo.setIsComment(contentLists.get(position).getIsComment());
					
					Intent intent = new Intent();
		            intent.setClass(context, WebviewDetail.class);
		            Bundle bundle = new Bundle();
		            // WebviewDetail receives the entry as a Serializable under the "goPageInfo"
		            // key, so that key must match what the detail page reads.
		            bundle.putSerializable("goPageInfo", webGoPageInfo);
		            intent.putExtras(bundle);
		   	        startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
	
}
