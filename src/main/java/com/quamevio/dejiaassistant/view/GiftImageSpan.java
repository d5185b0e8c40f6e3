/*
 * getSize computes the image width from the paint's font height and the drawable's aspect ratio,
 * and sets the drawable's bounds. It returns that width plus a quarter of the height as the span's
 * advance. draw relies on those bounds and draws at the top of the ascent.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Shows an image in place of the spanned characters, scaled to the height of the text and centred
 * on it, followed by a small gap.
 */
public class GiftImageSpan extends ReplacementSpan {

	private final Drawable drawable;

	public GiftImageSpan(Context context, int resourceId) {
		drawable = context.getResources().getDrawable(resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int height = metrics.descent - metrics.ascent;
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		// A drawable with no intrinsic size is drawn square. Otherwise, a height of 40 and a 60x30
		// image give a width of 80 and a size of 90.
		int width = intrinsicWidth > 0 && intrinsicHeight > 0 ? height * intrinsicWidth / intrinsicHeight : height;
		drawable.setBounds(0, 0, width, height);
		return width + height / 4;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		canvas.save();
		canvas.translate(x, y + metrics.ascent);
		drawable.draw(canvas);
		canvas.restore();
	}
}
