/*
 * A fragment that loads a list of recommended items on a background thread and shows them in a
 * ListView sized to the total height of its rows; tapping a row opens a detail screen. The fetch
 * stores its result in the static recomendPics list. It then posts a copy into the static
 * recomendPicsTmp list on the main thread and sends message 1. MyListenHandler answers message 1
 * by switching the placeholder layout, refreshing the adapter, resizing the list and forwarding
 * message 14 to ListenHistory's handler. changeContent also goes through lisHandler, so it needs
 * onCreateView to have run first.
 */
package com.veldetor.yyl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.RecomendPic;
import com.veldetor.yyl.model.WebGoPageInfo;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListenSelect extends Fragment implements View.OnClickListener{
	
	private ListView listView;
	private MyAdapter myAdapter;
	private LinearLayout linearLayout;
	private TextView listentext;
	/**
	 * Replaced on each onCreateView and created there on the main thread, so its messages and
	 * posted runnables run on the UI thread.
	 */
	public static MyListenHandler lisHandler;
	public static boolean isTimeout = true;	
	/**
	 * Latest fetch result; reassigned from the worker thread and never read by the adapter.
	 */
	public static List<RecomendPic> recomendPics = new ArrayList<RecomendPic>();
	/**
	 * The list that both the adapter and the click listener index by row position; it is only
	 * cleared and refilled inside a runnable posted to lisHandler.
	 */
	public static List<RecomendPic> recomendPicsTmp = new ArrayList<RecomendPic>();
    private boolean isFirst = true;
    private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("sssss", "sss@");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment, container, false);
		lisHandler=new MyListenHandler();
		
		listView = (ListView)view.findViewById(R.id.layout);
		linearLayout=(LinearLayout)view.findViewById(R.id.shake_gift_describe);
		listentext=(TextView)view.findViewById(R.id.shake_gift_win);
		listentext.setText(R.string.selectText);
		// The placeholder stays visible until message 1 finds at least one row.
		linearLayout.setVisibility(View.VISIBLE);
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		
		myAdapter = new MyAdapter();
		context=getActivity();
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter's getItem returns null, so the row position arg2 indexes
				// recomendPicsTmp directly; a non-numeric isComment makes Integer.parseInt throw
				// NumberFormatException.
				final WebGoPageInfo goPageInfo=new WebGoPageInfo();
				goPageInfo.setId(String.valueOf(recomendPicsTmp.get(arg2).getId()));
				goPageInfo.setListPic(recomendPicsTmp.get(arg2).getListPic());
				goPageInfo.setUrl(recomendPicsTmp.get(arg2).getDetailUrl());
				goPageInfo.setModel(String.valueOf(recomendPicsTmp.get(arg2).getModel()));
				goPageInfo.setIsComment(Integer.parseInt(recomendPicsTmp.get(arg2).getIsComment()));
				goPageInfo.setPageTitle(recomendPicsTmp.get(arg2).getTitle());
				goPageInfo.setIsShare(1);
				Intent intent = new Intent();
				final String type = String.valueOf(recomendPicsTmp.get(arg2).getModel());
				// Models 1, 5, 6, 10 and 15 (first branch), and 2, 4, 7, 8, 9, 11, 12 and 14 all
				// open WebviewDetail, while 3 opens MPlayerActivity; 10 is caught by the first
				// branch. Any other model, such as 13, leaves the intent without a component.
				if (type.equals("1") || type.equals("5") || type.equals("6")
						|| type.equals("10") || type.equals("15")) {
					intent.setClass(context, WebviewDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent.putExtras(bundle);
				} else if (type.equals("2") || type.equals("4")||type.equals("7")||type.equals("8")
						||type.equals("9")||type.equals("10")||type.equals("11")||type.equals("12") ||type.equals("14")) {
					intent.setClass(context, WebviewDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent.putExtras(bundle);
				} else if (type.equals("3")) {
					intent.setClass(context, MPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goPageInfo", goPageInfo);
					intent.putExtras(bundle);
				}
				// A component is set only by one of the branches above, so an unmatched model
				// starts nothing.
				if (intent.getComponent() != null) {
					startActivity(intent);
				}
			}

		});
		
		// At this point the height reflects whatever recomendPicsTmp already holds, which can be
		// rows left over from an earlier instance because the list is static.
		setListViewHeightBasedOnChildren( listView);
		getListenPicInfo();
		return view;
	}

    public class MyAdapter extends BaseAdapter{

    	@Override
		public int getCount() {
			// Row count follows recomendPicsTmp, so its size bounds every position passed to
			// getView and onItemClick.
			return recomendPicsTmp == null ? 0 : recomendPicsTmp.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Callers use the position instead; no item object or id is exposed.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int arg0, View view, ViewGroup arg2) {
        	final ViewHolder holder;
			if(view==null){
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_header2, null);
				holder.showpicImage = (ImageView)view.findViewById(R.id.shake_activity_title);
				holder.readnum = (TextView)view.findViewById(R.id.shake_activity_shortTitle);
				holder.praisenum = (TextView)view.findViewById(R.id.shake_gift_img);
				holder.commentnum = (TextView)view.findViewById(R.id.sack_words);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// The image view is tagged with its slide picture URL before initImage loads that URL
			// into it.
			holder.showpicImage.setTag(recomendPicsTmp.get(arg0).getSlidePic());
			if(recomendPicsTmp!=null && recomendPicsTmp.size()>0){
				holder.readnum.setText("阅读"+recomendPicsTmp.get(arg0).getClickNum());
				holder.praisenum.setText("点赞"+recomendPicsTmp.get(arg0).getIkeNum());
				holder.commentnum.setText("评论"+recomendPicsTmp.get(arg0).getCommnetNum());
				initImage(recomendPicsTmp.get(arg0).getSlidePic(),holder.showpicImage);
				// For isComment "0", the like and comment labels are hidden. For "1", the labels
				// shift up: readnum shows the like count, praisenum shows the comment count, and
				// commentnum is hidden, so the read count is not shown. Any other value shows all
				// three labels.
				if(recomendPicsTmp.get(arg0).getIsComment().equalsIgnoreCase("0")){
					//不允许评论时隐藏点赞和评论
					holder.praisenum.setVisibility(View.INVISIBLE);
					holder.commentnum.setVisibility(View.INVISIBLE);
				}else if(recomendPicsTmp.get(arg0).getIsComment().equalsIgnoreCase("1")){
					//允许评论就评论
					holder.readnum.setText("点赞"+recomendPicsTmp.get(arg0).getIkeNum());
					holder.praisenum.setText("评论"+recomendPicsTmp.get(arg0).getCommnetNum());
					holder.commentnum.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
		
        private class ViewHolder {        
        	ImageView showpicImage;
        	TextView readnum; 
        	TextView praisenum;
        	TextView commentnum;
        }
    }
    
    private void initImage(String imgUrl,ImageView img){
		if(getActivity()!=null){
			// The image is requested only while the fragment is attached to an activity.
			MyApplication.bitmapUtils.display(img,imgUrl);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 根据子项的高度设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		
		// Without an adapter the list keeps its current size.
		ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh with getView(i, null, …) and measured without constraints. The
        // measured heights are summed and passed, plus 20, to Utils.initView with WRAP_CONTENT.
        // For example, three 100 px rows give 300, so 320 is passed; an empty list gives 20.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        Log.e("aaaaa", "高度:"+totalHeight);
        Utils.initView(listView,ViewGroup.LayoutParams.WRAP_CONTENT, totalHeight+20, 0, 0, 0, 0);

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void getListenPicInfo(){
    	// The fetch runs off the main thread; only the list change and the message reach the UI.
    	new Thread(new Runnable(){
    		@Override
			public void run() {
				try {
					Log.e("sssss", "recomendPics.size() asdfasdfselect     刷新==="+recomendPics);
					// getActivity() is read on the worker thread and returns null if the fragment
					// has detached by then.
					recomendPics = DataPost.getListenPic(getActivity(),"JXFX", 20,1);
					Log.e("sssss", "recomendPics.size() select     刷新==="+recomendPics);
					// A null result leaves the shown list and the UI untouched, and a
					// JSONException is only printed.
					if(recomendPics!=null){
						Log.e("sssss", "recomendPics.size() select     刷新==="+recomendPics.size());
						isFirst=false;
						// The size test always holds, so only a live handler gates the update.
						if(recomendPicsTmp.size() >= 0 && lisHandler != null){
				    		// Clear then addAll keeps the same list object the adapter reads; on the
				    		// main thread, as the adapter reads it.
				    		final List<RecomendPic> got = recomendPics;
				    		lisHandler.post(new Runnable() {
				    			public void run() {
				    				recomendPicsTmp.clear();
				    				recomendPicsTmp.addAll(got);
				    			}
				    		});
				    		// Sent after the post on the same handler's queue, so handleMessage
				    		// runs after the list has been refilled.
				    		lisHandler.sendEmptyMessage(1);
				    	}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	}).start();
    	
    }
	/**
	 * 通知刷新列表
	 */
	public void changeContent(int type){
		// Only type 1 does anything: it resends message 1 to redraw from the current
		// recomendPicsTmp without fetching again.
		switch (type) {
		case 1:
			Message msg=new Message();
			msg.what=1;
			lisHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}

	/**
	 * fragment 暂停运行
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	public class  MyListenHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			// Hides the placeholder when rows exist, otherwise shows it again.
			if(recomendPicsTmp!=null && recomendPicsTmp.size()>0){
				if (linearLayout.isShown()) {
					linearLayout.setVisibility(View.GONE);
				}
			}else{
				linearLayout.setVisibility(View.VISIBLE);
			}
			myAdapter.notifyDataSetChanged();
			// The list's height is measured again because the row count may have changed.
			setListViewHeightBasedOnChildren(listView);
				Message ms = new Message();
				ms.what=14;
				// ListenHistory.listenHandler must already exist, since message 14 is sent to it
				// on every refresh.
				ListenHistory.listenHandler.sendMessage(ms);
				break;
			default:
				break;
			}			
		}
    }

	@Override
	public void onClick(View arg0) {
	}
}
