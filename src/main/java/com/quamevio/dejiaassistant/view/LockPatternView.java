/*
 * Lays the nine cells out in a padded 3x3 grid and hit-tests touches against a circle around each
 * cell centre. A down event clears the old pattern and starts drawing. Each move, including its
 * batched points, appends cells not yet in the pattern, with optional haptic feedback and a
 * progress callback carrying a copy. An up event reports a copy of the whole pattern. onDraw rings
 * every cell, colours the selected ones and joins them in order.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pad on which the user draws a pattern by touching cells in turn. The cells touched so far
 * are reported while drawing and the whole pattern when the finger lifts. The display mode colours
 * the pattern blue (Correct) or red (Wrong); in stealth mode nothing of the pattern is shown.
 */
public class LockPatternView extends View {

	/** A cell of the pad; there is one instance per row and column. */
	public static final class Cell {
		/**
		 * The table of the nine cells is built once, so each position is always the same object
		 * and pattern.contains matches by identity.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					CELLS[row][column] = new Cell(row, column);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternProgress(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener onPatternListener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inStealthMode;
	private boolean tactileFeedbackEnabled = true;
	private boolean drawing;
	private float touchX, touchY;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		onPatternListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		invalidate();
		if (onPatternListener != null) {
			onPatternListener.onPatternCleared();
		}
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth();
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight();
	}

	/** The cell whose inner circle (a third of the cell) holds the point, or null. */
	private Cell cellAt(float x, float y) {
		float radius = Math.min(cellWidth(), cellHeight()) / 3;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column), dy = y - centerY(row);
				// Squared distances avoid a square root. With 300 px cells the radius is 100, so a
				// touch 80 px right of and 70 px below a centre (6400+4900=11300 > 10000) misses.
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.CELLS[row][column];
				}
			}
		}
		return null;
	}

	private void addCellAt(float x, float y) {
		Cell cell = cellAt(x, y);
		// Cells already in the pattern are skipped, so passing over a cell again adds nothing and
		// each cell appears at most once.
		if (cell != null && !pattern.contains(cell)) {
			pattern.add(cell);
			if (tactileFeedbackEnabled) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
			if (onPatternListener != null) {
				// Listeners get a copy, so a list they keep does not change as more cells are
				// added.
				onPatternListener.onPatternProgress(new ArrayList<Cell>(pattern));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false and leaves the pattern untouched.
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			// A new gesture resets a red Wrong display to Correct before any cell is added.
			displayMode = DisplayMode.Correct;
			drawing = true;
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			addCellAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				// Historical points cover positions batched into this move event, so a fast swipe
				// does not skip cells between samples.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				// Lifting the finger without having touched any cell reports nothing.
				if (!pattern.isEmpty() && onPatternListener != null) {
					onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			// A cancelled gesture clears the pattern and sends onPatternCleared instead of a
			// detection.
			clearPattern();
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) / 3;
		// Stealth mode hides the pattern except in Wrong mode, so a failed pattern is still shown
		// in red.
		boolean showPattern = !inStealthMode || displayMode == DisplayMode.Wrong;
		int color = displayMode == DisplayMode.Wrong ? 0xffff3b30 : 0xff3b98ff;
		pathPaint.setColor(color);
		// Stroke widths scale with the cell radius: a quarter for lines and a twelfth for rings,
		// so a radius of 100 gives 25 and about 8.3.
		pathPaint.setStrokeWidth(radius / 4);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean selected = showPattern && pattern.contains(Cell.CELLS[row][column]);
				cellPaint.setStyle(Paint.Style.STROKE);
				cellPaint.setStrokeWidth(radius / 12);
				cellPaint.setColor(selected ? color : 0xffcccccc);
				canvas.drawCircle(centerX(column), centerY(row), radius, cellPaint);
				cellPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX(column), centerY(row), radius / 3, cellPaint);
			}
		}
		if (!showPattern || pattern.isEmpty()) {
			return;
		}
		for (int i = 1; i < pattern.size(); i++) {
			Cell from = pattern.get(i - 1), to = pattern.get(i);
			canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
		}
		// While the finger is down, a line runs from the last cell to the current touch point.
		if (drawing) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
		}
	}
}
