/*
 * Drives a three-page search screen: a ViewPager of three fragments kept in step with a
 * RadioGroup, plus an EditText whose text becomes the query. Each text change or tab tap starts a
 * worker thread that calls DataPost, asking for "recommend" when the query is empty and "all"
 * otherwise, then parses the first JSON object with Gson. The results replace the static lists
 * circleInfos, tagInfos and firendsInfos on the main thread, but only while the query still equals
 * the current search text. A message to MyHandler then makes the visible page's static adapter
 * redraw and updates its heading.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veldetor.yyl.R;
import com.veldetor.yyl.http.DataPost;
import com.veldetor.yyl.model.AtUserInfo;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.model.CircleListInfo;
import com.veldetor.yyl.model.MemberListInfo;
import com.veldetor.yyl.model.TagInfo;
import com.veldetor.yyl.model.TagListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen with three pages (circles, topics, friends). Each page shows a static list that
 * worker threads have refilled on the main thread and that the page fragments read directly.
 */
public class HomeSearchActivity extends FragmentActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener{
	//搜索 怪圈  话题
	private FragmentManager fragmentManager;
	private MyFragmentPagerAdapter adapter;
	@ViewInject(R.id.search_circle)
	private RadioButton search_circle;
	@ViewInject(R.id.search_topic)
	private RadioButton search_topic;
	@ViewInject(R.id.search_friend)
	private RadioButton search_friend;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.search_radio)
	private RadioGroup search_radio;
	@ViewInject(R.id.top_search_edittext)
	private EditText top_search_edittext;
	@ViewInject(R.id.top_back_btn)
	private ImageButton top_back_btn;
	/**
	 * Static so the page fragments can hand these lists to their adapters; onCreate swaps in fresh
	 * empty lists each time the activity is created, and workers only clear and refill them on the
	 * main thread.
	 */
	public static List<CircleInfo> circleInfos;
	public static List<TagInfo> tagInfos;
	public static List<AtUserInfo> firendsInfos;
	/**
	 * Message codes for MyHandler, one per page; each worker thread sends the code for its own
	 * page.
	 */
	public final int REFISH_ADAPTER = 1;
	public final int REFISH_JINDATA = 2;
	public final int REFISH_FIRENDS = 3;
	private MyHandler handler;
	private Context context;
	/**
	 * Radio buttons in pager order, so index i here matches pager position i in setCheck.
	 */
	private List<RadioButton> list = new ArrayList();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TagListInfo tagListInfo;
	private MemberListInfo firendsListInfo;
	/**
	 * Latest query text; it starts empty, so the first three fetches in onCreate ask for
	 * recommendations, and worker results whose key no longer equals it are dropped.
	 */
	private String search = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_search_activity);
		circleInfos = new ArrayList<CircleInfo>();
		tagInfos = new ArrayList<TagInfo>();
		firendsInfos = new ArrayList<AtUserInfo>();
		ViewUtils.inject(this);
		context = this;
		handler = new MyHandler();
		// Must follow the same order as the fragments added in initData.
		list.add(search_circle);
		list.add(search_topic);
		list.add(search_friend);
		fragmentManager = getSupportFragmentManager();
		adapter = new MyFragmentPagerAdapter(fragmentManager);
		// The fragments must exist before the adapter is attached, because getCount reads the
		// fragments list.
		initData();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		setCheck(0);
		viewPager.setOnPageChangeListener(this);
		top_back_btn.setOnClickListener(this);
		search_radio.setOnCheckedChangeListener(changeListener);
		top_search_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Only the page on screen is refetched; the other pages keep their old results until
			// their tab is tapped, which refetches them in changeListener.
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("qqqqq", "    afterTextChanged   "+s.toString());
				search = s.toString();
				if(viewPager.getCurrentItem()==0){
					getCircleList(search);
				}
				if(viewPager.getCurrentItem()==1){
					getJinData(search);
				}
				if(viewPager.getCurrentItem()==2){
					getFriends(search);
				}
				
			}
		});
		// Prefetch all three pages with the empty query so each starts with its recommended list.
		getCircleList(search);
		getJinData(search);
		getFriends(search);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * The order of adds fixes pager positions 0, 1 and 2, which the message codes and the
	 * currentItem checks rely on.
	 */
	private void initData(){
		HomeSearchCircle homeSearchCircle = new HomeSearchCircle();
		fragments.add(homeSearchCircle);
		HomeSearchTopic homeSearchTopic = new HomeSearchTopic();
		fragments.add(homeSearchTopic);
		HomeSearchFirends homeSearchFirends = new HomeSearchFirends();
		fragments.add(homeSearchFirends);
	}
	/**
	 * Hands the pager the prebuilt fragment instances rather than creating new ones per position.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		setCheck(arg0);
	}
	/**
	 * Checks the button at index i and unchecks the rest; for example setCheck(1) checks
	 * search_topic and unchecks the other two, and onPageSelected uses it so swiping moves the tab
	 * marker.
	 */
	private void setCheck(int i){
		for(int a=0;a<list.size();a++){
			if(a==i){
				list.get(i).setChecked(true);
			}else{
				list.get(a).setChecked(false);
			}
		}
	}
	
	/**
	 * A tab tap moves the pager and refetches that page with the current query; setCurrentItem
	 * then fires onPageSelected, which calls setCheck again with the same index.
	 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.search_circle:
				setCheck(0);
				viewPager.setCurrentItem(0);
				getCircleList(search);
				break;
			case R.id.search_topic:
				setCheck(1);
				viewPager.setCurrentItem(1);
				getJinData(search);
				break;
			case R.id.search_friend:
				setCheck(2);
				viewPager.setCurrentItem(2);
				getFriends(search);
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there; for each code it sets
	 * the page heading to one text when the search box is empty and another otherwise, then
	 * redraws the adapter, and the null checks skip pages whose view has not been created yet.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFISH_ADAPTER:
				if(HomeSearchCircle.text!=null){
					if(top_search_edittext.getText().toString().length()==0){
						HomeSearchCircle.text.setText("精彩推荐");
					}else{
						HomeSearchCircle.text.setText("搜索结果");
					}
				}
				if(HomeSearchCircle.searchAdapter!=null){
					HomeSearchCircle.searchAdapter.notifyDataSetChanged();
				}
				break;
			case REFISH_JINDATA:
				if(HomeSearchTopic.text!=null){
					if(top_search_edittext.getText().toString().length()==0){
						HomeSearchTopic.text.setText("精彩推荐");
					}else{
						HomeSearchTopic.text.setText("搜索结果");
					}
				}
				if(HomeSearchTopic.adapter!=null){
					HomeSearchTopic.adapter.notifyDataSetChanged();
				}
				break;
			case REFISH_FIRENDS:
				if(HomeSearchFirends.text!=null){
					if(top_search_edittext.getText().toString().length()==0){
						HomeSearchFirends.text.setText("推荐疯友");
					}else{
						HomeSearchFirends.text.setText("搜索结果");
					}
				}
				if (HomeSearchFirends.adapter!=null) {
					HomeSearchFirends.adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Runs on a new thread; an empty key asks for "recommend" and any other key for "all", both
	 * with the fixed arguments 1 and 20.
	 */
	private void getCircleList(final String key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray;
					if (key.length()==0) {
						jsonArray = DataPost.getCircleList(context, key, "", "","recommend",1,20);
					} else {
						jsonArray = DataPost.getCircleList(context, key, "", "","all",1,20);
					}
					if (jsonArray != null) {
						// Only the first element of the array is parsed; an empty array throws
						// JSONException, which is printed and leaves the list unchanged.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						CircleListInfo circleListInfo = new Gson().fromJson(jsonObject.toString(),CircleListInfo.class);
						// A missing or empty result list skips the update, so the previous entries
						// stay on screen.
						if (circleListInfo != null && circleListInfo.getCircleList()!=null && circleListInfo.getCircleList().size()>0) {
							// The list behind the adapter changes on the main thread only.
							final List<CircleInfo> page = circleListInfo.getCircleList();
							runOnUiThread(new Runnable() {
								public void run() {
									// Drops stale replies: typing "a" then "ab" starts two
									// requests, and if the "a" reply arrives after search became
									// "ab" it is ignored.
									if (!key.equals(search)) {
										return;
									}
									circleInfos.clear();
									circleInfos.addAll(page);
								}
							});
							// The runnable and this message both go to the main looper queue in
							// that order, so the list is refilled before the adapter is notified.
							if(viewPager.getCurrentItem()==0){
								handler.sendEmptyMessage(REFISH_ADAPTER);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Same flow as getCircleList for topic tags, with the parsed result also kept in tagListInfo.
	 */
	private void getJinData(final String username) {
		LogUtils.e("11111111111111111111");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray;
					if (username.length()==0) {
						LogUtils.e("11222222222222222222222222211111");
						jsonArray = DataPost.getTopicTags(context, username,"recommend",1,20);
					} else {
						LogUtils.e("11133333333333333333333311111");
						jsonArray = DataPost.getTopicTags(context, username,"all",1,20);
					}
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						tagListInfo = new Gson().fromJson(jsonObject.toString(),TagListInfo.class);
						if (tagListInfo !=null && tagListInfo.getTagsList()!=null && tagListInfo.getTagsList().size()>0) {
							final List<TagInfo> page = tagListInfo.getTagsList();
							runOnUiThread(new Runnable() {
								public void run() {
									if (!username.equals(search)) {
										return;
									}
									tagInfos.clear();
									tagInfos.addAll(page);
								}
							});
							if(viewPager.getCurrentItem()==1){
								handler.sendEmptyMessage(REFISH_JINDATA);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Same flow for members; here a non-empty query asks for "all" and an empty one for
	 * "recommend".
	 */
	private void getFriends(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray jsonArray;
					if (username.length()>0) {
						jsonArray = DataPost.getMemberList(context, username,"","all",1,20);
					} else {
						jsonArray = DataPost.getMemberList(context, username,"","recommend",1,20);
					}
					if (jsonArray != null) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						firendsListInfo = new Gson().fromJson(jsonObject.toString(),MemberListInfo.class);
						if (firendsListInfo !=null && firendsListInfo.getMemberList()!=null && firendsListInfo.getMemberList().size()>0) {
							final List<AtUserInfo> page = firendsListInfo.getMemberList();
							runOnUiThread(new Runnable() {
								public void run() {
									// Ignores the reply if the query has changed since this
									// request began.
									if (!username.equals(search)) {
										return;
									}
									firendsInfos.clear();
									firendsInfos.addAll(page);
								}
							});
							if(viewPager.getCurrentItem()==2){
								handler.sendEmptyMessage(REFISH_FIRENDS);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
