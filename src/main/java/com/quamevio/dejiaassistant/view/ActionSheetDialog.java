/*
 * Builds a bottom-anchored Dialog from a Builder: one full-width button per string in the array,
 * then an optional cancel button set apart by a top margin. The cancelled flag starts true, and
 * only a title tap sets it false before dismissing. This lets the single dismiss listener report
 * how the sheet closed. createBuilder and showMenu both return a fresh Builder, and Builder.show
 * constructs the dialog and shows it.
 */
package com.quamevio.dejiaassistant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * Sheet of buttons at the bottom of the screen: the titles of a string array, then a cancel
 * button. A tapped title is reported by its index in the array and closes the sheet; the dismiss
 * is then reported with isCancel false. Cancel, back or a tap outside report isCancel true.
 */
public class ActionSheetDialog extends Dialog {

	/**
	 * Callers override one name of each pair; the sheet calls onOtherButtonClick and onDismiss,
	 * which hand on to the other names.
	 */
	public interface ActionSheetListener {
		default void onOtherButtonClick(ActionSheetDialog dialog, int index) {
			onItemClick(dialog, index);
		}

		default void onItemClick(ActionSheetDialog dialog, int index) {
			onSheetItemClick(dialog, index);
		}

		/**
		 * This is the end of the click chain. If no name in the chain is overridden, a tap does
		 * nothing beyond closing the sheet.
		 */
		default void onSheetItemClick(ActionSheetDialog dialog, int index) {
		}

		default void onDismiss(ActionSheetDialog dialog, boolean isCancel) {
			onSheetDismissed(dialog, isCancel);
		}

		default void onSheetDismissed(ActionSheetDialog dialog, boolean isCancel) {
		}
	}

	public static class Builder {
		private final Context context;
		private String cancelTitle;
		/**
		 * Empty by default, so a sheet built without setOtherButtonTitles shows only the cancel
		 * button, or nothing if no cancel title is set.
		 */
		private String[] otherTitles = new String[0];
		private boolean cancelable = true;
		private boolean cancelableOnTouchOutside = true;
		private ActionSheetListener listener;

		/**
		 * Package-private, so callers get a Builder through createBuilder or showMenu.
		 */
		Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(int titleRes) {
			cancelTitle = context.getString(titleRes);
			return this;
		}

		public Builder setCancelText(int titleRes) {
			return setCancelButtonTitle(titleRes);
		}

		public Builder setOtherButtonTitles(int arrayRes) {
			otherTitles = context.getResources().getStringArray(arrayRes);
			return this;
		}

		public Builder setItems(int arrayRes) {
			return setOtherButtonTitles(arrayRes);
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call constructs a new dialog from the builder's current values, so calling it twice
		 * shows two sheets.
		 */
		public void show() {
			new ActionSheetDialog(this).show();
		}
	}

	/** The sheet is a plain Dialog: the FragmentManager the callers pass is not needed. */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	public static Builder showMenu(Context context, FragmentManager fragmentManager) {
		return createBuilder(context, fragmentManager);
	}

	/**
	 * Starts true so that dismissals by cancel, back and outside tap, which never change it,
	 * report isCancel true.
	 */
	private boolean cancelled = true;

	private ActionSheetDialog(final Builder builder) {
		super(builder.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = builder.context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < builder.otherTitles.length; i++) {
			final int index = i;
			layout.addView(createButton(context, builder.otherTitles[i], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before dismiss so that the dismiss listener reads false for a title tap.
					cancelled = false;
					if (builder.listener != null) {
						builder.listener.onOtherButtonClick(ActionSheetDialog.this, index);
					}
					dismiss();
				}
			}));
		}
		// Without a cancel title no cancel button is added. The sheet can then still be closed by
		// back or by an outside tap when those are allowed.
		if (builder.cancelTitle != null) {
			TextView cancelButton = createButton(context, builder.cancelTitle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cancel() dismisses the dialog without changing cancelled, so the listener
					// gets isCancel true.
					cancel();
				}
			});
			((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).topMargin = ScreenUtil.dpToPx(context, 8);
			layout.addView(cancelButton);
		}
		setContentView(layout);
		setCancelable(builder.cancelable);
		// An outside tap closes the sheet only if the sheet is cancelable at all, so
		// setCancelable(false) wins over setCancelableOnTouchOutside(true).
		setCanceledOnTouchOutside(builder.cancelable && builder.cancelableOnTouchOutside);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (builder.listener != null) {
					builder.listener.onDismiss(ActionSheetDialog.this, cancelled);
				}
			}
		});
	}

	private static TextView createButton(Context context, String title, View.OnClickListener listener) {
		TextView button = new TextView(context);
		int padding = ScreenUtil.dpToPx(context, 14);
		button.setPadding(padding, padding, padding, padding);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xff333333);
		button.setBackgroundColor(0xffffffff);
		button.setText(title);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A one-pixel bottom margin lets the grey window background show as a divider between the
		// white buttons.
		params.bottomMargin = 1;
		button.setLayoutParams(params);
		return button;
	}
}
