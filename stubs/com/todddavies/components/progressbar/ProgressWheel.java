// Stands in for Todd Davies' ProgressWheel (com.todddavies.components.progressbar), not served by
// any registry: a small view of its own drawing a progress ring with a text in the middle.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress goes from 0 to 360 degrees. While spinning (progress still unknown) a quarter arc turns,
 * redrawn every 40 ms; setProgress stops the spinning.
 */
public class ProgressWheel extends View {

	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	private String label = "";
	private boolean spinning = false;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No custom XML attributes are read, so sizes and colours are fixed here, while the
		// library's ProgressWheel takes them from the layout's attributes.
		float density = getResources().getDisplayMetrics().density;
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(8 * density);
		rim.setColor(0x44FFFFFF);
		bar.setStyle(Paint.Style.STROKE);
		bar.setStrokeWidth(8 * density);
		bar.setColor(Color.BLUE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(14 * density);
	}

	public void setProgress(int progress) {
		spinning = false;
		this.progress = progress;
		invalidate();
	}

	public void setText(String label) {
		this.label = label;
		invalidate();
	}

	public void setBarColor(int color) {
		bar.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		text.setColor(color);
		invalidate();
	}

	/** Turns until a progress is set. */
	public void spin() {
		spinning = true;
		invalidate();
	}

	/** Back to no progress and no text. */
	public void resetCount() {
		progress = 0;
		label = "";
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = rim.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		canvas.drawArc(oval, 0, 360, false, rim);
		if (spinning) {
			progress = (progress + 10) % 360;
			canvas.drawArc(oval, progress - 90, 90, false, bar);
			postInvalidateDelayed(40);
		} else
			canvas.drawArc(oval, -90, progress, false, bar);
		canvas.drawText(label, getWidth() / 2f, getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
	}
}
