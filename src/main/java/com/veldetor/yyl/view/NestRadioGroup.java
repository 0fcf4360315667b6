/*
 * Hooks every RadioButton under each child added directly to this layout to one shared listener.
 * Buttons added later inside an already attached container are not seen. The shared listener and
 * check() both uncheck the previous button by id, then record the new id.
 * mProtectFromCheckedChange keeps their own setChecked calls from re-entering the shared listener.
 */
package com.veldetor.yyl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked among all the RadioButtons inside it, at any
 * depth (RadioGroup only sees its direct children). Buttons are picked up when the layout that
 * holds them is added (as inflation does); one declared checked becomes the checked button.
 */
public class NestRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;

	public NestRadioGroup(Context context) {
		super(context);
		init();
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// check() sets the states itself
				if (mProtectFromCheckedChange || !isChecked) {
					return;
				}
				mProtectFromCheckedChange = true;
				// When a new button is tapped, the previous one is unchecked before setCheckedId
				// records the new id and notifies the group listener. Tapping the button that is
				// already checked changes nothing, so no event fires.
				if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
					setCheckedStateForView(mCheckedId, false);
				}
				mProtectFromCheckedChange = false;
				setCheckedId(buttonView.getId());
			}
		};
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				addRadioButtons(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	/** Takes in every RadioButton in the tree under view. */
	private void addRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			// A button without an id gets a generated one, because the group tracks and finds
			// buttons only by id.
			if (button.getId() == View.NO_ID) {
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			// When several buttons are declared checked, the last one reached wins and the earlier
			// ones are unchecked. mCheckedId is set directly here, so the group listener is not
			// told.
			if (button.isChecked()) {
				mProtectFromCheckedChange = true;
				if (mCheckedId != View.NO_ID) {
					setCheckedStateForView(mCheckedId, false);
				}
				mProtectFromCheckedChange = false;
				mCheckedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addRadioButtons(group.getChildAt(i));
			}
		}
	}

	/**
	 * Checks the button with this id and unchecks the one checked before; the listener hears of
	 * it unless that button was already checked.
	 */
	public void check(int id) {
		// check(NO_ID) clears the selection and still notifies the listener with NO_ID.
		if (id != View.NO_ID && id == mCheckedId) {
			return;
		}
		if (mCheckedId != View.NO_ID) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById searches the whole subtree, so nested buttons are found. An id that does
		// not belong to a RadioButton is ignored.
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}
}
