/*
 * The constructor fills the year wheel (1900 to the current year) and the month wheel once, then
 * selects the start date. It builds the day wheel through updateDays, which runs again whenever
 * the year or month wheel changes, so the day count follows the month and leap years. On confirm
 * the wheel positions are turned back into yyyy-MM-dd and passed to setText on the static
 * UserEditingActivity.user_birthday. That field must hold a view when confirm is pressed.
 */
package com.veldetor.yyl.view;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.veldetor.yyl.R;
import com.veldetor.yyl.ui.UserEditingActivity;

/**
 * Bottom popup for picking a birthday on three wheels (year, month, day). It opens on the given
 * birthday ("yyyy-MM-dd"; anything else opens on 1990-01-01). Confirm writes the picked date, in the
 * same form, into UserEditingActivity's birthday field; cancel just closes.
 */
public class DatePopu extends PopupWindow implements View.OnClickListener {

	private static final int MIN_YEAR = 1900;

	private WheelView year;
	private WheelView month;
	private WheelView day;
	private int maxYear;

	public DatePopu(Activity activity, String birthday) {
		super(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.date_popu, null);
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);

		// maxYear is read once, so the wheel ends at the year the popup was built in. Index i
		// stands for year MIN_YEAR + i; for example, index 90 is 1990.
		maxYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[maxYear - MIN_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (MIN_YEAR + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = (i + 1) + "月";
		}
		year.setViewAdapter(new ArrayWheelAdapter<String>(activity, years));
		month.setViewAdapter(new ArrayWheelAdapter<String>(activity, months));

		// A null birthday, fewer than three parts or a non-number throws, and the catch keeps
		// 1990-01-01. A parsed date outside the wheel range, or with an impossible day such as
		// 2001-02-29, also keeps the default.
		int y = 1990, m = 1, d = 1;
		try {
			String[] parts = birthday.split("-");
			int py = Integer.parseInt(parts[0].trim());
			int pm = Integer.parseInt(parts[1].trim());
			int pd = Integer.parseInt(parts[2].trim());
			if (py >= MIN_YEAR && py <= maxYear && pm >= 1 && pm <= 12 && pd >= 1
					&& pd <= daysOf(py, pm)) {
				y = py;
				m = pm;
				d = pd;
			}
		} catch (Exception e) {
			// no usable birthday yet: keep the default
		}
		year.setCurrentItem(y - MIN_YEAR);
		month.setCurrentItem(m - 1);
		// updateDays must run before the day is selected, because until then the day wheel has no
		// adapter.
		updateDays();
		day.setCurrentItem(d - 1);

		// the number of days follows the year and month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(listener);
		month.addChangingListener(listener);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * clear() drops the current time fields, so getActualMaximum gives the month's length in that
	 * year: daysOf(2000, 2) is 29 and daysOf(1900, 2) is 28.
	 */
	private static int daysOf(int y, int m) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(y, m - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Refills the day wheel for the current year and month; the day stays when it still exists. */
	private void updateDays() {
		int count = daysOf(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem() + 1);
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = (i + 1) + "日";
		}
		day.setViewAdapter(new ArrayWheelAdapter<String>(day.getContext(), days));
		// Moving from the 31st of March to February leaves day index 30, past the last entry, so
		// the selection is pulled back to the month's last day.
		if (day.getCurrentItem() >= count) {
			day.setCurrentItem(count - 1);
		}
	}

	/** The picked date as yyyy-MM-dd. */
	private String getDate() {
		return String.format("%d-%02d-%02d", MIN_YEAR + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			UserEditingActivity.user_birthday.setText(getDate());
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
}
