// Stand-in for android-wheel (kankan.wheel.widget.adapters), which no registry here serves.
package kankan.wheel.widget.adapters;

/**
 * The items of a WheelView, as texts.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * android-wheel's interface hands out item views, not texts.
	 */
	CharSequence getItemText(int index);
}
