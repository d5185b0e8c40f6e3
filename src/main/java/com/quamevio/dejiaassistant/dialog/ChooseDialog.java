/*
 * Two-button confirmation dialog with an optional title and a message. Button texts, listeners and
 * the outside-tap flag are only stored by the setters and applied in onCreate, so they must be set
 * before the dialog is first shown. Each button dismisses the dialog before calling its stored
 * listener.
 */
package com.quamevio.dejiaassistant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

public class ChooseDialog extends BaseDialog {

    /**
     * Defaults to false, so taps on the outer area do nothing unless
     * setCanceledOnTouchOutside(true) was called.
     */
    private boolean cancelable;
    View.OnClickListener leftListener;
    View.OnClickListener rightListener;
    String leftText;
    String rightText;
    CharSequence message;
    String title;
    /**
     * Applied to the message text in onCreate; it is centred unless changed before show.
     */
    int gravity = Gravity.CENTER;

    public ChooseDialog(Context context, CharSequence content, String title) {
        super(context, R.style.translucentDialog);
        this.title = title;
        message = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        // With no title, the title view and its divider line are both hidden.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView contentView = findViewById(R.id.tv_dialog_content); 
		contentView.setText(message);
        contentView.setGravity(gravity);
		
        Button leftButton = findViewById(R.id.btn_choose_left);
        // An empty or null text keeps the label from the layout.
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        leftButton.setOnClickListener(leftListener);
        // The wrapper dismisses first and then calls leftListener, which may be null.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        Button rightButton = findViewById(R.id.btn_choose_right);
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
        // The outer area dismisses on a touch only when cancelable is true. It returns false, so
        // the touch is not consumed.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelable) {
                    dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Must be called before show; onCreate reads these fields only once.
     */
    public void setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
    }

    /**
     * Only stores the flag for the outer area's touch listener instead of passing it to the base
     * dialog.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelable = cancel;
    }
}
