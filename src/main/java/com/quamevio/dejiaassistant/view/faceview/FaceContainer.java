/*
 * The constructor builds eighty one-character strings from consecutive code points and shows them
 * in an eight-column grid with one extra cell at the end. It routes taps to the listener: a face
 * position reports its FaceItem, the extra cell reports a delete, and without a listener taps are
 * ignored.
 */
package com.quamevio.dejiaassistant.view.faceview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Face panel: a grid of the emoji faces U+1F600 to U+1F64F followed by a delete key.
 */
public class FaceContainer extends GridView {

	public interface OnFaceClickListener {
		void onFaceClick(FaceItem face);

		void onDeleteClick();
	}

	private static final int FIRST_FACE = 0x1F600;
	/**
	 * Eighty faces fill exactly ten rows of eight; the delete cell starts an eleventh row.
	 */
	private static final int FACE_COUNT = 80;
	/** Height of the panel, in dp, until the soft keyboard's height is known. */
	private static final int MIN_HEIGHT_DP = 220;

	private final List<FaceItem> faces = new ArrayList<FaceItem>();
	private OnFaceClickListener onFaceClickListener;

	public FaceContainer(Context context) {
		this(context, null);
	}

	public FaceContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(8);
		for (int i = 0; i < FACE_COUNT; i++) {
			faces.add(new FaceItem(new String(Character.toChars(FIRST_FACE + i))));
		}
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// The last position is the delete key, for which getItem returns null.
				return faces.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < faces.size() ? faces.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells keep their old text and size, so both are set again for each
				// position.
				TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				// 40 dp in pixels, for example 120 at density 3.
				cell.setMinHeight(Math.round(40 * getResources().getDisplayMetrics().density));
				boolean face = position < faces.size();
				cell.setText(face ? faces.get(position).code : "删除");
				cell.setTextSize(face ? 24 : 14);
				return cell;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onFaceClickListener == null) {
					return;
				}
				if (position < faces.size()) {
					onFaceClickListener.onFaceClick(faces.get(position));
				} else {
					onFaceClickListener.onDeleteClick();
				}
			}
		});
	}

	public void setOnFaceClickListener(OnFaceClickListener listener) {
		onFaceClickListener = listener;
	}

	/** The panel's default height in pixels. */
	public static int getMinHeight() {
		// Uses the system display metrics instead of a Context: 220 dp at density 2 gives 440 px.
		return Math.round(MIN_HEIGHT_DP * Resources.getSystem().getDisplayMetrics().density);
	}
}
