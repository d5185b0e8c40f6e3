package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * On/off switch: a tap toggles it. Drawn as a rounded track, green when on and grey when off,
 * with the white knob on the right or left; faded while disabled.
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setBackgroundDrawable(null);
		setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(ScreenUtil.dpToPx(getContext(), 52), widthMeasureSpec),
				resolveSize(ScreenUtil.dpToPx(getContext(), 30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float radius = height / 2;
		int alpha = isEnabled() ? 255 : 110;
		track.set(0, 0, getWidth(), height);
		paint.setColor(isChecked() ? 0xff4cd964 : 0xffdddddd);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(0xffffffff);
		paint.setAlpha(alpha);
		float knobX = isChecked() ? getWidth() - radius : radius;
		canvas.drawCircle(knobX, radius, radius - ScreenUtil.dpToPx(getContext(), 2), paint);
	}
}
