/*
 * Image carousel built on a ViewPager. setImageUris builds one ImageView page and one dot per
 * circle into two parallel lists. The adapter serves pages straight from the page list, and each
 * page change dims every dot except the selected one. Both lists must keep the same order and
 * length, because dot indexes are page positions.
 */
package com.veldetor.yyl.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.model.CircleInfo;
import com.veldetor.yyl.ui.CircleTeamActivity;

/**
 * 幻灯广告：一页一张圈子图片，下方圆点指示当前页，点击打开该圈子
 */
public class SlideShowView extends FrameLayout {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<ImageView> dots = new ArrayList<ImageView>();

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated with attach set to true, so the layout's children sit inside this view and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dot);
		viewPager.setAdapter(new SlideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/**
	 * 设置幻灯内容（圈子展示图，没有时用圈子图标）
	 */
	public void setImageUris(final Context context, List<CircleInfo> circles) {
		// Old pages and dots are dropped before the new ones are built, and a null list leaves an
		// empty carousel.
		imageViews.clear();
		dots.clear();
		dotLayout.removeAllViews();
		if (circles != null) {
			// Dot size is 6 dp in pixels, for example 18 px at density 3, with half of it as the
			// margin on each side.
			int size = (int) (6 * getResources().getDisplayMetrics().density);
			for (final CircleInfo circle : circles) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String pic = circle.getShowPic();
				// Falls back to the logo picture. When both are empty, the page has no image but
				// still opens the circle on click.
				if (pic == null || pic.length() == 0) {
					pic = circle.getLogPic();
				}
				if (pic != null && pic.length() > 0) {
					MyApplication.bitmapUtils.display(imageView, pic);
				}
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.goOtherPage(context, CircleTeamActivity.class, circle.getId());
					}
				});
				imageViews.add(imageView);

				ImageView dot = new ImageView(context);
				dot.setImageResource(R.drawable.dot_focus);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.leftMargin = size / 2;
				lp.rightMargin = size / 2;
				dotLayout.addView(dot, lp);
				dots.add(dot);
			}
		}
		// After the notify, the adapter's POSITION_NONE makes the pager discard all old pages and
		// rebuild them from the new list.
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
		// Dots are set directly rather than waiting for the page-change callback.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageAlpha(i == position ? 255 : 100);
		}
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView object is reused for its position, so destroyItem must have
			// removed it from the container before it is added again.
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 内容换过后重建全部页面
			return POSITION_NONE;
		}
	}
}
