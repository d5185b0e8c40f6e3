/*
 * setProgress clamps the percent. onMeasure takes the offered width and a 12dp height unless the
 * parent forces another height. onDraw draws two round rectangles from the left edge: the
 * full-width track, then the fill over it.
 */
package com.quamevio.dejiaassistant.view.BootstrapProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * Horizontal progress bar for 0 to 100 percent: a blue fill on a grey track, with round ends when
 * rounded.
 */
public class BootstrapProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int progress;
	private boolean rounded;

	public BootstrapProgressBar(Context context) {
		this(context, null);
	}

	public BootstrapProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Values outside the range are clamped: -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void setRounded(boolean rounded) {
		this.rounded = rounded;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(ScreenUtil.dpToPx(getContext(), 12), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBar(canvas, getWidth(), 0xffdddddd);
		// The fill width is the width times progress over 100, computed in floats, so 300 px at 45
		// gives 135 px.
		drawBar(canvas, getWidth() * progress / 100f, 0xff428bca);
	}

	private void drawBar(Canvas canvas, float width, int color) {
		// Using half the height as the corner radius turns each end into a semicircle.
		float radius = rounded ? getHeight() / 2f : 0;
		paint.setColor(color);
		rect.set(0, 0, width, getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
