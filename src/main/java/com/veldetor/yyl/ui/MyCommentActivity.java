/*
 * Comments screen with two tabs. onCreate builds both fragments and hands them to
 * FragmentTabAdapter together with the comment_radio group and the realtabcontent container.
 */
package com.veldetor.yyl.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.veldetor.yyl.R;
import com.veldetor.yyl.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页面：两个标签，我的评论（MyCommentFragment）和评论我的（CommentMyFragment），由
 * FragmentTabAdapter 按 comment_radio 切换；打开时显示我的评论。
 */
public class MyCommentActivity extends FragmentActivity implements View.OnClickListener {
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment_activity);
		fragments.add(new MyCommentFragment());
		fragments.add(new CommentMyFragment());
		new FragmentTabAdapter(this, fragments, R.id.realtabcontent, (RadioGroup) findViewById(R.id.comment_radio));
		findViewById(R.id.top_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so every click here closes the screen.
		finish();
	}
}
