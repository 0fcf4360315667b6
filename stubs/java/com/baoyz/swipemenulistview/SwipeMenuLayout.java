// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry here serves.
package com.baoyz.swipemenulistview;

import java.util.List;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a SwipeMenuListView: the row view of the user's adapter, full width, with the menu
 * buttons laid out beside it on the right. Scrolling the row to the left reveals the menu.
 */
public class SwipeMenuLayout extends ViewGroup {

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mPosition;

	public SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
		super(contentView.getContext());
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMenu = menu;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.getBackground());
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.menuItemClicked(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		}
		addView(mMenuView);
		setContentView(contentView);
	}

	public View getContentView() {
		return mContentView;
	}

	/** Puts the adapter's row view in place (a recycled row may get a new one). */
	void setContentView(View contentView) {
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		addView(contentView, 0);
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	/** Scrolls the row by x pixels to the left, kept between closed and fully open. */
	void scrollMenu(int x) {
		scrollTo(Math.max(0, Math.min(x, mMenuView.getWidth())), 0);
	}

	public boolean isOpen() {
		return mMenuView.getWidth() > 0 && getScrollX() == mMenuView.getWidth();
	}

	/** True when more than half of the menu shows. */
	boolean isMostlyOpen() {
		return getScrollX() * 2 > mMenuView.getWidth();
	}

	/**
	 * Jumps straight to fully open, as close() jumps straight back, whereas the library moves the
	 * menu open and shut with a scroller animation.
	 */
	public void open() {
		scrollTo(mMenuView.getWidth(), 0);
	}

	public void close() {
		scrollTo(0, 0);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		// The menu lies beyond the right edge, so a parent pager sees a row that can still scroll.
		return getWidth() + mMenuView.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LayoutParams lp = mContentView.getLayoutParams();
		mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec) : mContentView.getMeasuredWidth();
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContentView.layout(0, 0, mContentView.getMeasuredWidth(), height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
