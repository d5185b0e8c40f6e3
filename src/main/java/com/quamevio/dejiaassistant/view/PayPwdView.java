/*
 * Shows progress of a six-digit entry by count alone: setText keeps only the text length, capped
 * at six, and requests a redraw, and onDraw paints the outer border, five dividers and one dot per
 * counted digit from the left.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The six boxes of a pay password: one dot per digit typed so far; the digits themselves are not
 * shown.
 */
public class PayPwdView extends View {

	private static final int LENGTH = 6;

	private final Paint linePaint = new Paint();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int digits;

	public PayPwdView(Context context) {
		this(context, null);
	}

	public PayPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xffcccccc);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		dotPaint.setColor(0xff333333);
	}

	public void setText(CharSequence text) {
		digits = Math.min(text.length(), LENGTH);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = (float) getWidth() / LENGTH;
		int height = getHeight();
		// Inset by 1 px so the 2 px stroke, centred on the edge, stays inside the view.
		canvas.drawRect(1, 1, getWidth() - 1, height - 1, linePaint);
		for (int i = 1; i < LENGTH; i++) {
			canvas.drawLine(i * cellWidth, 0, i * cellWidth, height, linePaint);
		}
		// For example, 60 px cells in a 48 px tall view give an 8 px radius.
		float radius = Math.min(cellWidth, height) / 6;
		for (int i = 0; i < digits; i++) {
			canvas.drawCircle((i + 0.5f) * cellWidth, height / 2f, radius, dotPaint);
		}
	}
}
