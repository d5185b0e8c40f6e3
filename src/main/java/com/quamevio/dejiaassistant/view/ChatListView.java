package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * ListView with a pull-to-refresh header. A negative top padding equal to its height hides the
 * header above the top, and pulling down while the first row is visible reveals it. It is active
 * only after setRefreshEnabled(true).
 */
public class ChatListView extends ListView {
	
	private LinearLayout headView;
	
	private int headHeight;

	/**
	 * The states are MOVE while the pull is below headHeight, PULL once it reaches headHeight,
	 * RELEASE while refreshing and NONE when hidden.
	 */
	public static final int REFRESH_STATE_PULL = 0;
	public static final int REFRESH_STATE_MOVE = 1;
	public static final int REFRESH_STATE_RELEASE = 2;
	public static final int REFRESH_STATE_NONE = 3;
	private int refreshState = REFRESH_STATE_NONE;
	
	private boolean refreshEnabled = false;

	private LayoutInflater inflater;

	private int lastTouchY;
	private int pullOffset;
	private boolean movingUp;
	private boolean headTouched;
	private boolean refreshPending;
	private float pullFraction;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.chat_list_head, null);
		// The header is measured by hand because no layout pass has run yet, and headHeight is
		// needed for the hiding padding.
		ScreenUtil.measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshEnabled) {
			return super.onTouchEvent(ev);
		}

		int curTouchY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the first row is visible.
			if (getFirstVisiblePosition() == 0 && !headTouched) {
				lastTouchY = (int) ev.getY();
				headTouched = true;

				pullOffset = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			curTouchY = (int) ev.getY();
			// 若第一次滑动时没有响应ACTION_DOWN事件
			if (!headTouched && getFirstVisiblePosition() == 0) {
				headTouched = true;
				lastTouchY = curTouchY;
				pullOffset = 0;
			}

			// 正在刷新中
			if (refreshState == ChatListView.REFRESH_STATE_RELEASE) {
				// While refreshing, moves scroll the list normally until resetHead is called.
				return super.onTouchEvent(ev);
			}

			if (headTouched) {
				if (curTouchY > lastTouchY) {
					// 由上往下滑
					if (movingUp) {
						pullOffset = pullOffset - (lastTouchY - curTouchY);
					} else {
						// A downward drag adds 1/2.5 of the finger distance, so 50 px gives 20. An
						// upward drag subtracts the full distance. The first event after a change
						// of direction uses the other rule.
						float step = (curTouchY - lastTouchY) / 2.5f + pullFraction;
						pullOffset += (int) step;
						pullFraction = step - (int) step;
					}
					movingUp = false;
				} else if (lastTouchY > curTouchY) {
					// 由下往上滑
					if (movingUp) {
						pullOffset = pullOffset - (lastTouchY - curTouchY);
					} else {
						pullOffset += (curTouchY - lastTouchY) / 2.5f;
					}
					movingUp = true;
				}
				// Clamped to 0..1.5 × headHeight, so a 100 px header allows at most 150.
				pullOffset = (int) Math.min(pullOffset, headHeight * 1.5);
				pullOffset = Math.max(pullOffset, 0);
				lastTouchY = curTouchY;

				if (refreshState == ChatListView.REFRESH_STATE_PULL) {
					if (pullOffset < headHeight && pullOffset > 0) {
						// 下拉刷新
						refreshState = ChatListView.REFRESH_STATE_MOVE;
						applyHeadState();
					} else if (pullOffset <= 0) {
						refreshState = ChatListView.REFRESH_STATE_NONE;
						applyHeadState();
					}
				}
				if (refreshState == ChatListView.REFRESH_STATE_MOVE) {
					if (pullOffset >= headHeight) {
						// 准备释放刷新
						refreshState = ChatListView.REFRESH_STATE_PULL;
						refreshPending = true;
						applyHeadState();
					} else if (pullOffset <= 0) {
						refreshState = ChatListView.REFRESH_STATE_NONE;
						applyHeadState();
					}
				}
				if (refreshState == ChatListView.REFRESH_STATE_NONE) {
					if (pullOffset > 0) {
						// 下拉
						refreshState = ChatListView.REFRESH_STATE_MOVE;
						applyHeadState();
					}
				}

				if (refreshState == ChatListView.REFRESH_STATE_MOVE) {
					// The top padding rises from -headHeight towards 0 as the pull nears the
					// threshold.
					headView.setPadding(0, -1 * headHeight + pullOffset, 0, 0);
					headView.invalidate();
				}

				if (refreshState == ChatListView.REFRESH_STATE_PULL) {
					// Past the threshold the top padding turns positive and pushes the header
					// further down.
					headView.setPadding(0, pullOffset - headHeight, 0, 0);
					headView.invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (refreshState != ChatListView.REFRESH_STATE_RELEASE) {
				refreshState = REFRESH_STATE_NONE;
				applyHeadState();
			}
			headTouched = false;
			pullOffset = 0;
			pullFraction = 0;
			refreshPending = false;
			break;
		case MotionEvent.ACTION_UP:
			if (refreshState == ChatListView.REFRESH_STATE_RELEASE) {

			} else if (refreshState == ChatListView.REFRESH_STATE_NONE) {

			}
			if (refreshState == ChatListView.REFRESH_STATE_MOVE) {
				refreshState = REFRESH_STATE_NONE;
				applyHeadState();
			}

			if (refreshState == ChatListView.REFRESH_STATE_PULL) {
				// Releasing past the threshold pins the header fully open and fires onRefresh. The
				// listener must call resetHead when it is done.
				refreshState = ChatListView.REFRESH_STATE_RELEASE;
				applyHeadState();
				notifyRefresh();
			}
			// Tracking is cleared on every up, so the next gesture starts from zero.
			headTouched = false;
			pullOffset = 0;
			pullFraction = 0;
			refreshPending = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Applies the header padding for refreshState. PULL and MOVE leave the padding to
	 * onTouchEvent.
	 */
	private void applyHeadState() {
		switch (refreshState) {

		case REFRESH_STATE_PULL:
			break;
		case REFRESH_STATE_NONE:
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headView.invalidate();

			pullOffset = 0;
			break;
		case REFRESH_STATE_RELEASE:
			headView.setPadding(0, 0, 0, 0);
			headView.invalidate();

			pullOffset = headHeight;
			break;
		case REFRESH_STATE_MOVE:
			if (refreshPending) {
				refreshPending = false;
			}
			break;
		}
	}

	public View getHeadView() {
		return headView;
	}

	public int getHeadHeight() {
		return headHeight;
	}

	public RefreshListener refreshListener;

	public void setOnRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Hides the header and leaves RELEASE, which re-enables pull handling.
	 */
	public void resetHead() {
		refreshState = REFRESH_STATE_NONE;
		applyHeadState();
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	public static interface RefreshListener {
		public void onRefresh();
	}
}
