/*
 * Draws a 270-degree arc and moves its start 10 degrees each frame, posting the next draw about 16
 * ms later while visible, so the arc spins without a separate timer.
 */
package com.Branomex.JACMotors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel that turns while the view is visible.
 */
public class ProgressWheel extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF0AB2FB);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the arc's path, so insetting by the full width keeps it inside
		// the view.
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 270, false, paint);
		// Once the view is not visible no further draw is posted, and the spin resumes only when
		// something else invalidates it.
		if (getVisibility() == VISIBLE) {
			// Wraps at 360: 350 plus 10 gives 0.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
