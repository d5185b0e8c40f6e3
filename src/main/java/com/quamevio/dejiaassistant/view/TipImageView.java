/*
 * Draws the ImageView's content, then, while showTip(true) is in effect, a filled circle on top;
 * each showTip call requests a redraw.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * ImageView that can show a red dot at its top right corner, e.g. for unread news.
 */
public class TipImageView extends ImageView {

	private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showTip;

	public TipImageView(Context context) {
		this(context, null);
	}

	public TipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tipPaint.setColor(0xffff3b30);
	}

	public void showTip(boolean show) {
		showTip = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showTip) {
			float radius = ScreenUtil.dpToPx(getContext(), 4);
			// The centre sits one radius in from the top and right, so the 4 dp circle touches
			// both edges.
			canvas.drawCircle(getWidth() - radius, radius, radius, tipPaint);
		}
	}
}
