/*
 * Shows up to four image thumbnails, loaded from a list of file paths, in a grid and recycles cell
 * views through a holder. Each cell loads its image through the shared bitmap utility in
 * MyApplication. Each cell also gets a delete view. Clicking it removes the entry from
 * CommentActivity's static path list and refreshes CommentActivity's static adapter, but only
 * while that activity is not submitting. The context passed in must be a CommentActivity.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.CommentActivity;

import java.util.List;

public class CommentGridviewAdapter extends BaseAdapter {

	private List<String> paths;
	private Context context;
	private CommentActivity commentActivity;

	public CommentGridviewAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		// The cast throws ClassCastException if the adapter is built with any other kind of
		// Context.
		commentActivity = (CommentActivity) context;
	}

	@Override
	public int getCount() {

		// Caps the cell count at four. With six paths only the first four cells are shown; with
		// two paths, two are shown.
		return paths.size() < 4 ? paths.size() : 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view gets a fresh holder stored as its tag; a recycled view reuses the holder from
		// its tag.
		HoldView holdView = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.comment_gridview_item, null);
			holdView = new HoldView();
			holdView.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holdView.delete = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// The image view's tag records the path it already shows, so a recycled cell bound again
		// to the same path skips reloading the bitmap.
		if (!paths.get(position).equals(holdView.imageview.getTag())) {
			MyApplication.bitmapUtils.display(holdView.imageview, paths.get(position));
			holdView.imageview.setTag(paths.get(position));
		}

		// The listener is replaced on every bind, so it always carries the position this cell was
		// last bound to.
		holdView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While CommentActivity reports it is submitting, delete clicks do nothing, so the
				// path list does not change during submission.
				if (!commentActivity.isSubmiting) {
					CommentActivity.paths.remove(position);
					CommentActivity.gridviewAdapter.notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	class HoldView {
		ImageView imageview;
		ImageView delete;
	}

}
