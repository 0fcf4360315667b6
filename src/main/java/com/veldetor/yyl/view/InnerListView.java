/*
 * While parentScrollView is set, a touch that goes down on the list tells the ScrollView not to
 * intercept until the finger lifts or the gesture is cancelled. When maxHeight is positive,
 * onMeasure replaces the parent's height spec with AT_MOST maxHeight, so the list takes its
 * content height up to that limit.
 */
package com.veldetor.yyl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView placed inside a ScrollView: while a finger is on the list the ScrollView does not
 * take the gesture, so the list scrolls itself; its height is limited to setMaxHeight pixels
 * (a ScrollView would otherwise measure it one row high).
 */
public class InnerListView extends ListView {

	private ScrollView parentScrollView;
	private int maxHeight;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	/** Largest height in pixels; 0 leaves the height to the layout. */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// requestLayout makes the new limit apply on the next measure pass.
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only ACTION_DOWN disallows interception. UP and CANCEL clear it again, so
				// gestures that start outside the list scroll the page.
				parentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
