/*
 * Backs the list of pictures attached to a post being written: each row shows a picture loaded by
 * SDCardImageLoader, an editable description and a delete button. Typed text is written straight
 * back into picLists through cacheData, using the row position kept in the EditText's tag. That
 * tag is refreshed on every bind because the single text watcher is attached only when the row is
 * inflated. Deletion is only signalled to the caller's Handler, and the touched row's position in
 * index lets getView give focus back to that row after a rebind.
 */
package com.veldetor.yyl.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldetor.yyl.R;
import com.veldetor.yyl.model.InvitationPicList;
import com.veldetor.yyl.util.SDCardImageLoader;
import com.veldetor.yyl.util.ScreenUtils;

import java.util.List;

public class PostMessageListAdapter extends BaseAdapter {

	/**
	 * 自动获取焦点，不设置如果布局上面一个EditText会自动获取焦点
	 */
	private int index = -1;

	Context context;
	private List<InvitationPicList> picLists;

	private SDCardImageLoader loader;

	private LayoutInflater mInflater;

	private InvitationPicList picList;

	private Handler handler;

	/**
	 * picLists is shared with the caller and edited in place; the handler receives the delete
	 * requests.
	 */
	public PostMessageListAdapter(Context context,
			List<InvitationPicList> picLists, Handler handler) {
		this.context = context;
		this.picLists = picLists;
		this.handler = handler;

		loader = new SDCardImageLoader(ScreenUtils.getScreenW(),
				ScreenUtils.getScreenH());
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return picLists.size();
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

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.post_message_list_adapter_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.editText = (EditText) convertView
					.findViewById(R.id.edittext);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			// The tag must be set before the watcher can fire, because afterTextChanged reads the
			// position from it.
			holder.editText.setTag(Integer.valueOf(position));
			holder.editText.addTextChangedListener(new CustTextWatch(holder) {

				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					int p = ((Integer) holder.editText.getTag()).intValue();

					cacheData(s.toString(), p);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row's watcher writes to whichever position is in this tag, so the tag is
			// updated before setText below fires the watcher.
			holder.editText.setTag(Integer.valueOf(position));
		}
		holder.editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Remembers the row the user last lifted a finger on; returning false lets the
				// EditText handle the touch normally.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					index = position;
				}

				return false;
			}
		});

		holder.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// what 4, with the row position in arg1, asks the handler to remove that picture;
				// the list itself is not changed here.
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = position;

				handler.sendMessage(msg);
			}
		});

		holder.imageView.setTag(picLists.get(position).getUrl());
		// Fires the watcher, which writes the same description back into the same item because the
		// tag already holds this position.
		holder.editText.setText(picLists.get(position).getDesc());
		loader.loadImage(1, picLists.get(position).getUrl(), holder.imageView);
		// Focus is cleared on every bind and given back only to the row that was last touched.
		holder.editText.clearFocus();
		if (index != -1 && index == position) {
			holder.editText.requestFocus();
			// Cleared once the touched row is bound again, so focus is restored only once after
			// each touch.
			index = -1;
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView, delete;
		EditText editText;
	}

	/**
	 * Wraps TextWatcher so the subclass receives the holder it was created for, and through that
	 * holder's tag the row's current position.
	 */
	private abstract class CustTextWatch implements TextWatcher {

		private ViewHolder mViewHolder;

		public CustTextWatch(ViewHolder holder) {
			this.mViewHolder = holder;
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mViewHolder);
		}

	}

	/**
	 * Stores a description for the picture at position. Positions at or past the end of the list
	 * are ignored, which covers a tag left over after items were removed.
	 */
	void cacheData(String s, final int position) {
		if (position < picLists.size()) {
			picList = picLists.get(position);
			picList.setDesc(s);
			picLists.set(position, picList);
		}
	}
}
