// Stands in for android-wheel's OnWheelScrollListener (kankan.wheel), not served by any registry.
package kankan.wheel.widget;

/** Told when the user starts and ends moving a WheelView. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
