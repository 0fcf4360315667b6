/*
 * Builds the emoji picker once, in the constructor. It makes sure the tool view holds the pager
 * and the dot row, splits SmileyParser.CODES into pages of PAGE_SIZE, and adds a page-change
 * listener that moves the highlighted dot. Each page is a GridView whose extra last cell is the
 * delete key. Taps go through the listener set with setFaceOpreateListener, so a tap before one is
 * set does nothing.
 */
package com.veldetor.yyl.emojiutil;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetor.yyl.R;

/**
 * The face panel in the given view: a ViewPager face_viewpager of emoji pages
 * (layout_keyborad_face_gridview, one face_item per cell), each page ending in a delete cell, and
 * one dot per page in msg_face_index_view. A view that does not hold these yet gets them from
 * layout_keyborad_top_tools. A tapped emoji goes to the listener as its code shown as its image;
 * the delete cell asks the listener to delete before the cursor.
 */
public class SelectFaceHelper {

	/**
	 * Receives taps: either a ready span holding the emoji's code, or a delete request with no
	 * argument.
	 */
	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	/** Emoji per page; the cell after them deletes. */
	private static final int PAGE_SIZE = 20;

	private Context mContext;
	private OnFaceOprateListener mOnFaceOprateListener;
	private LinearLayout mIndexView;

	public SelectFaceHelper(Context context, View toolView) {
		mContext = context;
		// SmileyParser must be set up before any tap, since taps build their spans through
		// getInstance.
		SmileyParser.init(context);
		if (toolView.findViewById(R.id.face_viewpager) == null) {
			LayoutInflater.from(context).inflate(R.layout.layout_keyborad_top_tools,
					(ViewGroup) toolView, true);
		}
		ViewPager viewPager = (ViewPager) toolView.findViewById(R.id.face_viewpager);
		mIndexView = (LinearLayout) toolView.findViewById(R.id.msg_face_index_view);

		final List<View> pages = new ArrayList<View>();
		// Rounds up: 12 codes give (12 + 19) / 20 = 1 page, and 45 codes would give 3.
		int pageCount = (SmileyParser.CODES.length + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int page = 0; page < pageCount; page++) {
			pages.add(createPage(page));
		}
		// All pages are built up front and reused, so the adapter only attaches and detaches the
		// same views.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// Clears any dots left by an earlier helper on the same view before adding one dot per
		// page.
		mIndexView.removeAllViews();
		for (int page = 0; page < pageCount; page++) {
			ImageView dot = new ImageView(context);
			// The padding is in pixels, not dp.
			dot.setPadding(6, 0, 6, 0);
			mIndexView.addView(dot);
		}
		// Dots have no image until showIndex runs, so the first page is marked here.
		showIndex(0);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mOnFaceOprateListener = listener;
	}

	private void showIndex(int page) {
		for (int i = 0; i < mIndexView.getChildCount(); i++) {
			((ImageView) mIndexView.getChildAt(i)).setImageResource(i == page
					? R.drawable.icon_jw_face_index_prs : R.drawable.icon_jw_face_index_nor);
		}
	}

	private View createPage(int page) {
		final int first = page * PAGE_SIZE;
		// The last page may be short: with 45 codes, page 2 starts at 40 and holds 5.
		final int count = Math.min(PAGE_SIZE, SmileyParser.CODES.length - first);
		GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(
				R.layout.layout_keyborad_face_gridview, null);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One more cell than there are emoji, for the delete key at position count.
				return count + 1;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.face_item, parent,
							false);
				}
				ImageView image = (ImageView) convertView.findViewById(R.id.face_iv);
				image.setImageResource(position < count ? SmileyParser.IMAGES[first + position]
						: R.drawable.icon_jw_emotion_del_nor);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener == null) {
					return;
				}
				// Positions below count are emoji, mapped back to CODES by adding first; the last
				// cell deletes.
				if (position < count) {
					mOnFaceOprateListener.onFaceSelected(SmileyParser.getInstance().getFaceSpan(
							first + position));
				} else {
					mOnFaceOprateListener.onFaceDeleted();
				}
			}
		});
		return gridView;
	}
}
