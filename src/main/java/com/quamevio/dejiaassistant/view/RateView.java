/*
 * setRateEntityList swaps in a new segment list and redraws. onMeasure takes the parent's width
 * and a 12 dp height unless the height spec says otherwise. onDraw sums the values, then lays the
 * segments end to end from the left.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quamevio.dejiaassistant.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar split into one segment per RateEntity, each as wide as its share of the sum of
 * all values, in its own colour.
 */
public class RateView extends View {

	public static class RateEntity {
		final int value;
		final int color;

		public RateEntity(int value, int color) {
			this.value = value;
			this.color = color;
		}
	}

	private final Paint paint = new Paint();
	private List<RateEntity> rateEntities = new ArrayList<RateEntity>();

	public RateView(Context context) {
		this(context, null);
	}

	public RateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRateEntityList(List<RateEntity> rateEntities) {
		this.rateEntities = rateEntities;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(ScreenUtil.dpToPx(getContext(), 12), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long total = 0;
		for (RateEntity entity : rateEntities) {
			// Negative values count as zero here and below, so they get no width.
			total += Math.max(entity.value, 0);
		}
		// With an empty list or no positive value nothing is drawn, which avoids a division by
		// zero.
		if (total == 0) {
			return;
		}
		float left = 0;
		for (RateEntity entity : rateEntities) {
			// Values 1 and 3 in a 400 px view give segments of 100 and 300 px.
			float width = getWidth() * (float) Math.max(entity.value, 0) / total;
			paint.setColor(entity.color);
			canvas.drawRect(left, 0, left + width, getHeight(), paint);
			left += width;
		}
	}
}
