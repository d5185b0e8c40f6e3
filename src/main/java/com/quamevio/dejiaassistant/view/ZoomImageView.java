/*
 * Zoom stays off until enableZoom switches to matrix scaling and creates the gesture detector;
 * before that, updateMatrix does nothing and touches go to ImageView unchanged. The shown matrix
 * is rebuilt on each change as a fit-centre mapping of the drawable followed by zoomMatrix. Only
 * zoomMatrix accumulates pinch scales and pans, while scale tracks their total zoom.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once zoom is enabled, fits its image into the view and lets two fingers zoom it
 * (1x to 4x) and one finger move the zoomed image. Taps still reach its click listener.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix zoomMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableZoom() {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Keeps the total between 1 and 4: at scale 3, a pinch factor of 1.5 becomes 4/3,
				// which brings the scale to exactly 4.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				updateMatrix();
				return true;
			}
		});
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/** The image fitted and centred in the view, then zoomed. */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// Skipped until all of these hold; setImageDrawable and onSizeChanged call it again later.
		if (scaleDetector == null || drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scaleDetector != null) {
			scaleDetector.onTouchEvent(event);
			// Pans only with one finger and while zoomed in, by the finger's change since the last
			// event.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
				zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				updateMatrix();
			}
			// When the first pointer lifts, the remaining finger is index 1, so it becomes the
			// reference point and the image does not jump.
			int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
		}
		return super.onTouchEvent(event) || scaleDetector != null;
	}
}
