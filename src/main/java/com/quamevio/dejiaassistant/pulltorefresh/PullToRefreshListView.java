package com.quamevio.dejiaassistant.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The indicators are the list's own header and footer rows, so the
 * first adapter item sits at list position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private AbsListView.OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Reported once each time the last adapter row comes into view.
				ListView list = (ListView) view;
				int footers = list.getFooterViewsCount();
				boolean visibleNow = total > list.getHeaderViewsCount() + footers
						&& first + visible >= total - footers;
				if (visibleNow && !lastItemVisible && onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
				lastItemVisible = visibleNow;
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, first, visible, total);
				}
			}
		});
		return listView;
	}

	@Override
	protected void addIndicators() {
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		refreshableView.addHeaderView(wrap(headerText), null, false);
		refreshableView.addFooterView(wrap(footerText), null, false);
	}

	/** A frame around the indicator collapses to no height while the indicator is gone. */
	private View wrap(View indicator) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(indicator);
		return frame;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}
}
