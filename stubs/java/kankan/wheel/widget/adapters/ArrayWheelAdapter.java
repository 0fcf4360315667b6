// Stand-in for android-wheel (kankan.wheel.widget.adapters), which no registry here serves.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the items of an array, each by its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		// A null item gives empty text in this stub; android-wheel's ArrayWheelAdapter calls
		// toString() on it and throws.
		return item == null ? "" : item.toString();
	}
}
