// Stands in for android-wheel's WheelView (kankan.wheel), not served by any registry: a small view
// of its own that draws the adapter's rows, the current one in the middle, moved by touch.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A vertical drag moves by the rows dragged; a tap on a row above or below the middle moves to
 * that row. The scrolling listeners hear the start and the end of each move.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int current = 0;
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int slop;
	private float downY;
	private int offset;
	private boolean dragging;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Accepts only an ArrayWheelAdapter, where android-wheel takes any WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		current = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			current = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		listeners.add(listener);
	}

	private float textPx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter != null ? adapter.getTextSize() : 24,
				getResources().getDisplayMetrics());
	}

	private int rowHeight() {
		return getHeight() > 0 ? getHeight() / visibleItems : (int) (textPx() * 2);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize((int) (textPx() * 2) * visibleItems, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		int row = rowHeight();
		float mid = getHeight() / 2f;
		paint.setColor(0x30000000);
		canvas.drawRect(0, mid - row / 2f, getWidth(), mid + row / 2f, paint);
		paint.setTextSize(textPx());
		int centre = current - Math.round((float) offset / row);
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			float y = mid + (i - current) * row + offset;
			if (y < -row || y > getHeight() + row)
				continue;
			paint.setColor(i == centre ? Color.BLACK : Color.GRAY);
			paint.setTypeface(i == centre ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// Rows are drawn as plain text, whereas android-wheel's adapters build a view for each
			// item.
			canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f,
					y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return false;
		int row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			downY = event.getY();
			dragging = false;
			offset = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (!dragging && Math.abs(dy) > slop) {
				dragging = true;
				notifyListeners(true);
			}
			if (dragging) {
				offset = (int) Math.max(-(adapter.getItemsCount() - 1 - current) * row, Math.min(current * row, dy));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int steps = dragging ? -Math.round((float) offset / row)
					: event.getActionMasked() == MotionEvent.ACTION_UP ? Math.round((event.getY() - getHeight() / 2f) / row) : 0;
			int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, current + steps));
			offset = 0;
			if (dragging || target != current) {
				if (!dragging)
					notifyListeners(true);
				dragging = false;
				// The wheel jumps straight to the target row with no fling or settling animation,
				// unlike android-wheel, which scrolls there.
				current = target;
				invalidate();
				notifyListeners(false);
			}
			return true;
		}
		return false;
	}

	private void notifyListeners(boolean started) {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(listeners)) {
			if (started)
				listener.onScrollingStarted(this);
			else
				listener.onScrollingFinished(this);
		}
	}
}
