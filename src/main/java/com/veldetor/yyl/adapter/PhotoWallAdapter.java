/*
 * Feeds a photo grid where position 0 is a camera tile and each later position shows the path at
 * list index position minus one. Tapping a tile finishes the hosting activity with a result code,
 * and for a photo tap a "paths" extra; the constructor's type picks the target class and code. For
 * types outside 3 and 5 to 9, photo taps instead toggle a multi-selection kept in
 * PhotoWallActivity.urlList, whose order supplies the number drawn on each checkbox. selectionMap
 * mirrors per-index checked flags and is rewritten from urlList on each bind.
 */
package com.veldetor.yyl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.ChatActivity;
import com.veldetor.yyl.ui.CommentActivity;
import com.veldetor.yyl.ui.CreateFansTeamActivity;
import com.veldetor.yyl.ui.MainActivity;
import com.veldetor.yyl.ui.MutilChatBottom;
import com.veldetor.yyl.ui.PhotoWallActivity;
import com.veldetor.yyl.ui.PostMessageActivity;
import com.veldetor.yyl.ui.UserEditingActivity;
import com.veldetor.yyl.ui.WebviewDetail;
import com.veldetor.yyl.util.SDCardImageLoader;
import com.veldetor.yyl.util.ScreenUtils;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter {
    private Context context;
	private ArrayList<String> imagePathList = null;
	/**
	 * Keyed by photo index (grid position minus one); true means checked.
	 */
	private SparseBooleanArray selectionMap;
	private SDCardImageLoader loader;
	private Activity activity;
	/**
	 * Types 3 and 5 to 9 pick a single photo; any other value selects several.
	 */
	private int type;
	public PhotoWallAdapter(Context context,ArrayList<String> pathlist, Activity activity, int type) {
		this.context = context;
		this.imagePathList = pathlist;
		this.activity = activity;
		this.type = type;
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),ScreenUtils.getScreenH());
		selectionMap = new SparseBooleanArray();
	}
	
	@Override
	public int getCount() {
		// One extra slot for the camera tile; a null list gives an empty grid with no camera tile
		// either.
		return imagePathList == null ? 0 : imagePathList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the raw list, so grid positions must be shifted down by one before calling.
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			holder.textView = (TextView) convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tag 0 and a null colour filter clear state a recycled photo view may still carry.
		if (position == 0) {
			holder.textView.setVisibility(View.GONE);
			holder.imageView.setTag(0);
			holder.imageView.setImageResource(R.drawable.camera_label);
			holder.imageView.setColorFilter(null);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					// Camera taps return code 8 for type 5, 9 for type 9 and 7 otherwise, with no
					// extra, so the caller tells a camera request apart by code and target alone.
					if (type == 5) {
						intent = new Intent(activity, MainActivity.class);
						activity.setResult(8, intent);
					} else if (type == 4) {
						intent = new Intent(activity, MainActivity.class);
						activity.setResult(7, intent);
					} else if (type == 6) {
						intent = new Intent(activity, CreateFansTeamActivity.class);
						activity.setResult(7, intent);
					} else if (type == 7) {
						intent = new Intent(activity, ChatActivity.class);
						activity.setResult(7, intent);
					} else if (type == 8) {
						intent = new Intent(activity, MutilChatBottom.class);
						activity.setResult(7, intent);
					} else if (type == 9) {
                        intent = new Intent(activity, WebviewDetail.class);
                        activity.setResult(9, intent);
                    } else {
						// Types 1 to 3 share code 7 and differ only in the target class.
						if (type == 1) {
							intent = new Intent(activity, CommentActivity.class);
						} else if(type == 2){
							intent = new Intent(activity, PostMessageActivity.class);
						} else if(type == 3){
							intent = new Intent(activity,UserEditingActivity.class);
						}
						activity.setResult(7, intent);
					}
					activity.finish();
				}
			});
		} else {
            // Skips the camera slot: position 3 shows list index 2.
            final String filePath = (String) getItem(position - 1);
            if (type == 3 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9) {
				holder.textView.setVisibility(View.GONE);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = null;
						// Photo picks return code 8 for type 3, 11 for types 5 to 8 and 10 for
						// type 9.
						if (type == 3) {
							intent = new Intent(activity,UserEditingActivity.class);
							intent.putExtra("paths", filePath);
							activity.setResult(8, intent);
						} else if (type == 5) {
							intent = new Intent(activity, MainActivity.class);
							intent.putExtra("paths", filePath);
							activity.setResult(11, intent);
						} else if (type == 6) {
							intent = new Intent(activity, CreateFansTeamActivity.class);
							intent.putExtra("paths", filePath);
							activity.setResult(11, intent);
						} else if (type == 7) {
							intent = new Intent(activity, ChatActivity.class);
							intent.putExtra("paths", filePath);
							activity.setResult(11, intent);
						} else if (type == 8) {
							intent = new Intent(activity, MutilChatBottom.class);
							intent.putExtra("paths", filePath);
							activity.setResult(11, intent);
						} else if (type == 9) {
                            intent = new Intent(activity, WebviewDetail.class);
                            intent.putExtra("paths", filePath);
                            activity.setResult(10, intent);
                        }
						activity.finish();
					}
				});
			} else {
				holder.textView.setVisibility(View.VISIBLE);
				// The index goes under the tag_first key so it does not clash with the plain tag,
				// which holds the file path set further down and is what the listener adds to or
				// removes from urlList.
				holder.imageView.setTag(R.id.tag_first, position - 1);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Integer selectedPosition = (Integer) arg0.getTag(R.id.tag_first);
						ImageView image = (ImageView) arg0;
						if (selectionMap.get(selectedPosition)) {
							selectionMap.put(selectedPosition, false);
							image.setColorFilter(null);
							holder.textView.setText("");
							holder.textView.setBackgroundResource(R.drawable.checkbox_normal);
							PhotoWallActivity.urlList.remove(holder.imageView.getTag().toString());
							// Removing a path shifts later entries down, so the shared adapter
							// redraws every badge: deselecting a from [a, b, c] makes b show 1 and
							// c show 2. Selecting only appends, so the new badge equals the list
							// size and no redraw is needed.
							PhotoWallActivity.adapter.notifyDataSetChanged();
						} else {
							selectionMap.put(selectedPosition, true);
							holder.textView.setBackgroundResource(R.drawable.checkbox_checked);
							PhotoWallActivity.urlList.add(holder.imageView.getTag().toString());
							holder.textView.setText(PhotoWallActivity.urlList.size() + "");
							image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
						}
					}
				});
			}
			// 设置选中状态
			if (PhotoWallActivity.urlList.contains(filePath)) {
				for (int i = 0; i < PhotoWallActivity.urlList.size(); i++) {
					if (PhotoWallActivity.urlList.get(i).equals(filePath)) {
						selectionMap.put(position - 1, true);
						holder.imageView.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
						holder.textView.setText((i + 1) + "");
						holder.textView.setBackgroundResource(R.drawable.checkbox_checked);
					}
				}
			} else {
				selectionMap.put(position - 1, false);
				holder.imageView.setColorFilter(null);
				holder.textView.setText("");
				holder.textView.setBackgroundResource(R.drawable.checkbox_normal);
			}
			// Set on every bind before any tap, so the click handlers above read this photo's
			// path.
			holder.imageView.setTag(filePath);
			loader.loadImage(4, filePath, holder.imageView);
		}
		return convertView;
	}
	
	/**
	 * Clears only the flags; urlList is untouched, so the next bind of each visible photo writes
	 * its flag back from urlList.
	 */
	public void clearSelectionMap() {
		selectionMap.clear();
	}

    /**
     * Caches the two child views on the row through setTag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
