/*
 * A Fragment that shows a ViewPager with one page, a ShakeActivity fragment, kept in step with a
 * RadioGroup of tabs. The root view is inflated once and cached, so later onCreateView calls reuse
 * it after detaching it from its old parent. Swiping the pager and checking a radio tab both call
 * setCheck. setCheck records the page index in pageType, may stop the listen service, and updates
 * the radio buttons. onResume reads pageType to pick the page name it reports.
 */
package com.veldetor.yyl.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.util.Utils;

import java.util.ArrayList;
import java.util.List;

/*****
 * 发现Activity
 *******/
public class FindActivity extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Cached root view; the widgets and the pager are set up only on the first onCreateView call.
	 */
	private View view;
	/** 切换列表 */
	public static ViewPager viewPager;
	/** 搜索消息 */
	private ImageView circle_search_btn;
	/** 发布消息 */
	private ImageButton circle_post_btn;
	private RadioGroup circle_radio;
	private RadioButton circle_recommend_tab;
	private FragmentManager fragmentManager;
	private MyFragmentPagerAdapter adapter;
	/**
	 * Radio buttons indexed by page position; setCheck checks the one whose index equals the page.
	 */
	private List<RadioButton> list = new ArrayList<RadioButton>();
	/**
	 * Pages backing the adapter; getItem and getCount read this list directly.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index last passed to setCheck, read in onResume.
	 */
	private int pageType = 0;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken on every call, outside the null check, so onResume always has a context after the
		// first view creation.
		context = getActivity().getApplicationContext();
		if (view == null) {
			view = inflater.inflate(R.layout.circle_activity, container, false);
			circle_search_btn = (ImageView) view
					.findViewById(R.id.circle_search_btn);
			circle_search_btn.setVisibility(View.GONE);
			circle_post_btn = (ImageButton) view
					.findViewById(R.id.circle_post_btn);
			circle_post_btn.setVisibility(View.GONE);
			circle_post_btn.setImageResource(R.drawable.circle_more_bg);

			circle_recommend_tab = (RadioButton) view
					.findViewById(R.id.circle_recommend_tab);
			

			// Added first, so this tab is index 0 and matches page 0.
			list.add(circle_recommend_tab);

			fragmentManager = getChildFragmentManager();
			viewPager = (ViewPager) view.findViewById(R.id.cviewpager);

			adapter = new MyFragmentPagerAdapter(fragmentManager);

			// Must run before setAdapter: getCount returns fragments.size(), so an empty list
			// would give zero pages and setCurrentItem(0) would have nothing to show.
			initData();
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);
			// Sets the initial radio state; with the conditions in setCheck it can also stop the
			// listen service right at creation.
			setCheck(0);
			viewPager.setOnPageChangeListener(this);

			circle_radio = (RadioGroup) view.findViewById(R.id.circle_radio);
			circle_radio.setOnCheckedChangeListener(changeListener);

			circle_post_btn.setOnClickListener(this);
			circle_search_btn.setOnClickListener(this);

		}
		// A reused view may still be attached to the previous container, and Android throws
		// IllegalStateException when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Only the recommend tab is handled; it broadcasts "STOP_LISTEN" before switching to
			// page 0.
			switch (checkedId) {
			case R.id.circle_recommend_tab:
				ShakeActivity.startIn();
				Intent intent = new Intent();
				intent.setAction("STOP_LISTEN");
				getActivity().sendBroadcast(intent);
				setCheck(0);
				viewPager.setCurrentItem(0);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Example: which = 0, autoOpenType false, service running and listenService set gives
	 * stopService plus a "close_anim" broadcast; the loop then checks index 0 and unchecks every
	 * other button.
	 */
	private void setCheck(int which) {
		pageType = which;
		if (which == 0 && !MyApplication.autoOpenType
				&& Utils.isServiceRunning(getActivity())) {
			if (ListenActivity.listenService != null) {
				getActivity().stopService(ListenActivity.listenService);
				Intent reIntent = new Intent();
				reIntent.setAction("close_anim");
				getActivity().sendBroadcast(reIntent);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (i == which) {
				list.get(which).setChecked(true);
			} else {
				list.get(i).setChecked(false);
			}
		}
	}

	private void initData() {
		ShakeActivity fragmentBase = new ShakeActivity();
		fragments.add(fragmentBase);
	}

	/**
	 * Built on the child fragment manager; a position outside fragments throws
	 * IndexOutOfBoundsException from getItem.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);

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

	/**
	 * Keeps the radio buttons and pageType in sync when the user swipes.
	 */
	@Override
	public void onPageSelected(int arg0) {
		setCheck(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// pageType 0 reports "yyl" and 1 reports "ttl"; any other value reports nothing.
		if (pageType == 0) {
			Utils.getPageName(context, "yyl");
		} else if (pageType == 1) {
			Utils.getPageName(context, "ttl");
		}
	}
}
