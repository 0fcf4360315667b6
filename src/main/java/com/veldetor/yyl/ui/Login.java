/*
 * Fragment activity whose content is a single ViewPager. The page fragments are created once in
 * onCreate and served by position from the fragments list.
 */
package com.veldetor.yyl.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.veldetor.yyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面：三页的 ViewPager，0 注册（RegisterFragment），1 登录（LoginActivity），2 找回密码
 * （ForgetPasswoedFragment）。打开时停在登录页；各页通过 LoginActivity.viewPager 互相切换。
 */
public class Login extends FragmentActivity {
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		fragments.add(new RegisterFragment());
		fragments.add(new LoginActivity());
		fragments.add(new ForgetPasswoedFragment());
		// Set before any page can be shown, because the pages call setCurrentItem on it. It keeps
		// pointing at this activity's pager until another Login instance overwrites it.
		LoginActivity.viewPager = (ViewPager) findViewById(R.id.viewPager);
		LoginActivity.viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
		LoginActivity.viewPager.setCurrentItem(1);
	}

	private class LoginPagerAdapter extends FragmentPagerAdapter {

		public LoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in onCreate, not new ones, so the order of the adds
			// fixes which page is 0, 1 and 2.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
