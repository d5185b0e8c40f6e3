/*
 * Builds its whole bar in code: the constructor creates each child, places it with RelativeLayout
 * rules against the parent or an earlier child, hides most of them and wires the clicks. Callers
 * set texts through setTitles or its aliases, reach each view through the getters, and handle taps
 * with the listeners from setOnClickLeft and setOnClickRight. With no left listener, the left side
 * closes the hosting Activity.
 */
package com.quamevio.dejiaassistant.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

/**
 * 标题栏：左边返回按钮（图标与文字）、中间标题、右边文字按钮、两个图标和角标。
 * setTitles(左, 中, 右) 设置三处文字，null 或空串时隐藏左右按钮。
 */
public class ToolBarView extends RelativeLayout {

	public enum ToolBarStyle {
		STANDARD_TITLE
	}

	public interface OnHeaderItemClickListener {
		void onHeaderItemClick(View v);
	}

	private ToolBarStyle style = ToolBarStyle.STANDARD_TITLE;
	private final ImageView ivTitleBack;
	private final Button btnTitleLeft;
	private final ImageView imgLeft;
	private final Button btnTitleCenter;
	private final Button btnTitleRight;
	private final ImageView ivTitleRight;
	private final ImageView ivTitleRight2;
	private final TextView tvTitleRightTip;
	private final TextView tvTitleRightTip2;
	private final TextView tvTitleRightTip3;
	private OnHeaderItemClickListener onClickLeft;
	private OnHeaderItemClickListener onClickRight;

	public ToolBarView(Context context) {
		this(context, null);
	}

	public ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		setMinimumHeight(dp(48));

		// Each anchor is created before the views placed against it, since its id must already be
		// set when the rule is built.
		ivTitleBack = addImage(ALIGN_PARENT_LEFT, 0, R.id.ivTitleBack);
		ivTitleBack.setVisibility(GONE);
		// Views without a resource id get one generated at runtime.
		btnTitleLeft = addButton(RIGHT_OF, ivTitleBack.getId(), generateViewId());
		imgLeft = addImage(RIGHT_OF, btnTitleLeft.getId(), generateViewId());
		imgLeft.setVisibility(GONE);
		// Centred in the whole bar regardless of the side buttons, and the only button visible
		// from the start.
		btnTitleCenter = addButton(CENTER_IN_PARENT, 0, generateViewId());
		btnTitleCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		btnTitleCenter.setVisibility(VISIBLE);
		btnTitleRight = addButton(ALIGN_PARENT_RIGHT, 0, R.id.btnTitleRight);
		ivTitleRight = addImage(LEFT_OF, btnTitleRight.getId(), R.id.ivTitleRight);
		ivTitleRight.setVisibility(GONE);
		ivTitleRight2 = addImage(LEFT_OF, ivTitleRight.getId(), R.id.ivTitleRight2);
		ivTitleRight2.setVisibility(GONE);
		// Each badge aligns to the top right corner of its anchor and overlaps it: one sits on the
		// first right icon, one on the right button.
		tvTitleRightTip = addTip(ivTitleRight.getId());
		tvTitleRightTip2 = addTip(btnTitleRight.getId());
		// Built apart from addTip: dark grey text with 10 dp side padding, 48 dp tall and pinned
		// to the parent's right edge rather than overlaying a view.
		tvTitleRightTip3 = new TextView(context);
		tvTitleRightTip3.setId(R.id.tvTitleRightTip_3);
		tvTitleRightTip3.setTextColor(Color.DKGRAY);
		tvTitleRightTip3.setPadding(dp(10), 0, dp(10), 0);
		tvTitleRightTip3.setVisibility(GONE);
		addView(tvTitleRightTip3, params(ALIGN_PARENT_RIGHT, 0));

		OnClickListener left = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A set listener replaces the default; without one, a tap finishes the Activity
				// only when the context is an Activity, and otherwise does nothing.
				if (onClickLeft != null) {
					onClickLeft.onHeaderItemClick(v);
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		};
		// The back icon and the left text button share one handler.
		ivTitleBack.setOnClickListener(left);
		btnTitleLeft.setOnClickListener(left);
		btnTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until setOnClickRight provides a listener.
				if (onClickRight != null) {
					onClickRight.onHeaderItemClick(v);
				}
			}
		});
	}

	/**
	 * Truncates to whole pixels: 10 dp at density 2.625 is 26.25, giving 26.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Anchor 0 means a parent rule such as ALIGN_PARENT_LEFT, which takes no subject view;
	 * otherwise the rule points at that id. Each view placed this way is 48 dp tall and vertically
	 * centred.
	 */
	private LayoutParams params(int rule, int anchor) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
		if (anchor == 0) {
			lp.addRule(rule);
		} else {
			lp.addRule(rule, anchor);
		}
		lp.addRule(CENTER_VERTICAL);
		return lp;
	}

	private ImageView addImage(int rule, int anchor, int id) {
		ImageView image = new ImageView(getContext());
		image.setId(id);
		image.setPadding(dp(8), dp(8), dp(8), dp(8));
		LayoutParams lp = params(rule, anchor);
		// A fixed 40 dp width replaces wrap_content, and with 8 dp padding all round the image
		// gets 24 by 32 dp.
		lp.width = dp(40);
		addView(image, lp);
		return image;
	}

	private Button addButton(int rule, int anchor, int id) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(Color.BLACK);
		button.setAllCaps(false);
		button.setGravity(Gravity.CENTER);
		// Hidden by default; the constructor makes the centre button visible, and setText below
		// shows the side ones.
		button.setVisibility(GONE);
		addView(button, params(rule, anchor));
		return button;
	}

	private TextView addTip(int anchor) {
		TextView tip = new TextView(getContext());
		tip.setId(generateViewId());
		tip.setTextColor(Color.WHITE);
		tip.setBackgroundColor(Color.RED);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tip.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_TOP, anchor);
		lp.addRule(ALIGN_RIGHT, anchor);
		addView(tip, lp);
		return tip;
	}

	private static void setText(Button button, String text) {
		button.setText(text);
		// Null and empty text both give GONE, so the button takes no space in the layout.
		button.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	public void setStyle(ToolBarStyle style) {
		this.style = style;
	}

	/**
	 * 设置左边按钮、标题和右边按钮的文字；左右为 null 或空串时隐藏。
	 */
	public void setTitles(String left, String center, String right) {
		setText(btnTitleLeft, left);
		// The title is set as given and never hidden.
		btnTitleCenter.setText(center);
		setText(btnTitleRight, right);
	}

	// 调用方使用的其他名称，均同 setTitles
	public void setTitleTexts(String left, String center, String right) { setTitles(left, center, right); }
	public void setHeaderText(String left, String center, String right) { setTitles(left, center, right); }
	public void setTitleBar(String left, String center, String right) { setTitles(left, center, right); }
	public void setBackAndTitle(String left, String center, String right) { setTitles(left, center, right); }
	public void initTitle(String left, String center, String right) { setTitles(left, center, right); }
	public void setTitleText(String left, String center, String right) { setTitles(left, center, right); }
	public void setTexts(String left, String center, String right) { setTitles(left, center, right); }
	public void setupTitles(String left, String center, String right) { setTitles(left, center, right); }
	public void setup(String left, String center, String right) { setTitles(left, center, right); }
	public void show3(String left, String center, String right) { setTitles(left, center, right); }
	public void setTitle(String left, String center, String right) { setTitles(left, center, right); }
	/**
	 * These pass null for the right text, which hides the right button.
	 */
	public void setLeftAndTitle(String left, String center) { setTitles(left, center, null); }
	public void setLeftTextAndTitle(String left, String center) { setTitles(left, center, null); }

	/**
	 * Changes only the title; the side buttons keep their text and visibility.
	 */
	public void setTextTitleCenter(String center) {
		btnTitleCenter.setText(center);
	}

	public void setOnClickLeft(OnHeaderItemClickListener listener) {
		onClickLeft = listener;
	}

	public void setOnClickRight(OnHeaderItemClickListener listener) {
		onClickRight = listener;
	}

	public ImageView getIvTitleBack() {
		return ivTitleBack;
	}

	public Button getBtnTitleLeft() {
		return btnTitleLeft;
	}

	public ImageView getImgLeft() {
		return imgLeft;
	}

	public Button getBtnTitleCenter() {
		return btnTitleCenter;
	}

	public Button getBtnTitleRight() {
		return btnTitleRight;
	}

	public ImageView getIvTitleRight() {
		return ivTitleRight;
	}

	public ImageView getIvTitleRight2() {
		return ivTitleRight2;
	}

	public TextView getTvTitleRightTip() {
		return tvTitleRightTip;
	}

	public TextView getTvTitleRightTip2() {
		return tvTitleRightTip2;
	}

	public TextView getTvTitleRightTip_3() {
		return tvTitleRightTip3;
	}
}
