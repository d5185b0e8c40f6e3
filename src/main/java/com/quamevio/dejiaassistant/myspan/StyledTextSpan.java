/*
 * A ReplacementSpan. getSize reserves the badge width in the line and draw paints the badge there.
 * Both measure with a copy of the line's paint set to the badge text size. The sizing setters
 * convert dp to pixels when they are called, using the system display density, and return this for
 * chaining.
 */
package com.quamevio.dejiaassistant.myspan;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws a text badge in place of the spanned characters: the text in its own colour and size on a
 * rounded rectangle of the background colour. Sizes are in dp (the text size in sp).
 */
public class StyledTextSpan extends ReplacementSpan {

	private final String text;
	private final int textColor;
	private final float textSize;
	private final int backgroundColor;
	private final float density = Resources.getSystem().getDisplayMetrics().density;
	/**
	 * Used only for the text size at construction; every other size uses density.
	 */
	private final float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
	private float cornerRadius;
	private int marginRight;
	private int paddingLeft;
	private int paddingRight;
	private int paddingVertical;

	public StyledTextSpan(String text, int textColor, int textSizeSp, int backgroundColor) {
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSizeSp * scaledDensity;
		this.backgroundColor = backgroundColor;
	}

	public StyledTextSpan setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius * density;
		return this;
	}

	public StyledTextSpan setMarginRight(int marginRight) {
		// Pixel values are truncated: at density 1.5, 3 dp becomes 4 px.
		this.marginRight = (int) (marginRight * density);
		return this;
	}

	public StyledTextSpan setPaddingLeft(int paddingLeft) {
		this.paddingLeft = (int) (paddingLeft * density);
		return this;
	}

	public StyledTextSpan setPaddingRight(int paddingRight) {
		this.paddingRight = (int) (paddingRight * density);
		return this;
	}

	public StyledTextSpan setPaddingVertical(int paddingVertical) {
		this.paddingVertical = (int) (paddingVertical * density);
		return this;
	}

	private Paint badgePaint(Paint paint) {
		// A copy, so the new size and the colours set in draw leave the line's own paint
		// unchanged.
		Paint badge = new Paint(paint);
		badge.setTextSize(textSize);
		return badge;
	}

	@Override
	public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
		// The margin is added to the reserved width but not drawn, leaving a gap after the badge.
		// fm is not changed, so the line height comes from the surrounding text.
		return (int) Math.ceil(badgePaint(paint).measureText(text)) + paddingLeft + paddingRight + marginRight;
	}

	@Override
	public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Paint badge = badgePaint(paint);
		Paint.FontMetrics metrics = badge.getFontMetrics();
		// The badge is centred on the line's text.
		float centre = y + (paint.ascent() + paint.descent()) / 2;
		float textHeight = metrics.descent - metrics.ascent;
		float width = badge.measureText(text) + paddingLeft + paddingRight;
		// The centre is the middle of the line text, since ascent is negative: baseline 100,
		// ascent -30 and descent 8 give 89. The rectangle spans the badge text height plus
		// paddingVertical above and below.
		RectF rect = new RectF(x, centre - textHeight / 2 - paddingVertical, x + width,
				centre + textHeight / 2 + paddingVertical);
		badge.setColor(backgroundColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, badge);
		badge.setColor(textColor);
		// This baseline centres the badge text on the same middle: with badge ascent -20 and
		// descent 5 it lies 7.5 px below the centre.
		canvas.drawText(text, x + paddingLeft, centre - (metrics.ascent + metrics.descent) / 2, badge);
	}
}
