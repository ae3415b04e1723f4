/*
 * Round dial with progress 0 to 100: a ring in the circle colour, an arc from the top, clockwise,
 * up to the progress in the progress colour, and at its end a pointer with a halo. While touch is
 * enabled, a touch sets the progress from its angle around the centre, a full turn being 100.
 */
package com.st.poelighting.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.st.poelighting.CircleSeekBarListener;

public class CircularSeekBar extends View {

	private static final int MAX = 100;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	private int progress;
	private boolean touchEnabled = true;
	private CircleSeekBarListener listener;

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 8 * getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(stroke);
		circlePaint.setColor(Color.DKGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setColor(Color.BLUE);
		pointerPaint.setColor(Color.BLUE);
		haloPaint.setColor(Color.CYAN);
	}

	public int getProgress() {
		return progress;
	}

	/** Sets the value and redraws; the listener is not called. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setIsTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	public void setCircleProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setPointerColor(int color) {
		pointerPaint.setColor(color);
		invalidate();
	}

	public void setPointerHaloColor(int color) {
		haloPaint.setColor(color);
		invalidate();
	}

	public void setOnSeekBarChangeListener(CircleSeekBarListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = circlePaint.getStrokeWidth();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - 2 * stroke;
		arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		float sweep = 360f * progress / MAX;
		canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
		double angle = Math.toRadians(sweep - 90);
		float px = cx + (float) (radius * Math.cos(angle));
		float py = cy + (float) (radius * Math.sin(angle));
		canvas.drawCircle(px, py, 2 * stroke, haloPaint);
		canvas.drawCircle(px, py, stroke, pointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		// Clockwise angle from the top, in degrees from 0 to 360.
		double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
				getHeight() / 2f - event.getY()));
		if (degrees < 0) {
			degrees += 360;
		}
		int touched = (int) Math.round(degrees * MAX / 360);
		if (touched != progress) {
			setProgress(touched);
			if (listener != null) {
				listener.onProgressChanged(this, touched, true);
			}
		}
		return true;
	}
}
