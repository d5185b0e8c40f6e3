package com.quamevio.dejiaassistant.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a TagAdapter, one of which may be selected. Tapping a tag selects it in
 * place of the previous one; tapping the selected tag clears the selection. Every change reports
 * the selected positions to the OnSelectListener.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	private OnSelectListener onSelectListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tagContent = adapter.getView(this, i, adapter.getItem(i));
			final TagView tagView = new TagView(getContext());
			ViewGroup.LayoutParams lp = tagContent.getLayoutParams();
			tagView.setLayoutParams(lp instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) lp)
					: generateDefaultLayoutParams());
			tagContent.setLayoutParams(new TagView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tagView.addView(tagContent);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTag(tagView, position);
				}
			});
			addView(tagView);
		}
	}

	public void selectTag(TagView tagView, int position) {
		boolean select = !tagView.isChecked();
		for (int i = 0; i < getChildCount(); i++) {
			((TagView) getChildAt(i)).setChecked(false);
		}
		tagView.setChecked(select);
		Set<Integer> selected = new HashSet<Integer>();
		if (select) {
			selected.add(position);
		}
		if (onSelectListener != null) {
			onSelectListener.onSelected(selected);
		}
	}
}
