// Stands in for android-wheel's ArrayWheelAdapter (kankan.wheel), not served by any registry.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items a WheelView shows, with their text size in sp. */
public class ArrayWheelAdapter<T> {

	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** The item's text, or null outside the list. */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length)
			return null;
		return items[index].toString();
	}
}
