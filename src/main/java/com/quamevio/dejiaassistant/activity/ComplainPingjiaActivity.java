/*
 * Collects whether a complaint was resolved, plus optional text, and submits it for the id passed
 * in the COMPLAIN_ID extra. The two choice views act as one toggle. A submit click checks that a
 * choice exists and that the network is up, then calls feedbackComplain, whose answer arrives in
 * onSuccess or onFailure; success closes the screen. A global-layout listener keeps keyboardHeight
 * current so dispatchTouchEvent can close the keyboard on a tap, and onDestroy removes that
 * listener.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class ComplainPingjiaActivity extends BaseActivity implements View.OnClickListener{

    LinearLayout rootView;

    TextView okView;

    TextView noView;

    TextView submitView;

    EditText inputView;


    String complainId;

    ComplainPingjiaActivity activity;

    int rootTop, screenHeight;
    /**
     * Estimated keyboard height in pixels, 0 when none is detected; only layoutListener writes it.
     */
    public int keyboardHeight;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_complain_pingjia);
        rootView = $(R.id.ll_root);
        okView = $(R.id.tv_ok);
        noView = $(R.id.tv_no);
        submitView = $(R.id.tv_submit);
        inputView = $(R.id.et_input);
    }

    @Override
    protected void initData() {
        activity = this;
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(this);
        // Captured once here; the layout listener measures the keyboard against this value.
        screenHeight = dm.heightPixels;

        Intent it = getIntent();
        complainId = it.getStringExtra("COMPLAIN_ID");
    }

    @Override
    protected void bindEvent() {
        okView.setOnClickListener(this);
        noView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        // The listener runs on every layout pass of the window, including when the keyboard opens
        // or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDestroy() {
        // The removal method was renamed in API 16; older devices only have the earlier name.
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    // Tracks the soft keyboard height from the visible window frame
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            rootTop = r.top;
            // Example: screenHeight 1920 with the visible frame ending at 1100 gives 820 as the
            // keyboard height.
            int theKeyboardHeight = screenHeight - r.bottom;
            // A gap no larger than the status-bar offset r.top counts as no keyboard. Example: top
            // 63 and bottom 1860 give 60, which becomes 0.
            if (theKeyboardHeight <= r.top) theKeyboardHeight = 0;
            if (theKeyboardHeight != keyboardHeight) {
                keyboardHeight = theKeyboardHeight;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // While the keyboard is open, a touch-down only closes it and is consumed, so the tap
            // does not reach the view under it.
            if (keyboardHeight > 0) {
                SoftInputHelper.hideSoftInput(inputView);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The disabled view marks the chosen answer, so exactly one of the two is disabled
            // after any pick.
            case R.id.tv_ok:
                okView.setEnabled(false);
                noView.setEnabled(true);
                break;
            case R.id.tv_no:
                okView.setEnabled(true);
                noView.setEnabled(false);
                break;
            case R.id.tv_submit:
                // Both views enabled means neither was picked yet.
                if (okView.isEnabled() && noView.isEnabled()) {
                    ToastUtil.showShort(activity, "请选择是否已解决");
                } else {
                    if (!NetworkUtil.isNetworkAvailable()) ToastUtil.showShort(activity, R.string.network_isnot_available);
                    else {
                        // ok picked gives 1; no picked leaves okView enabled and gives 2.
                        int result = 1;
                        if (okView.isEnabled()) {
                            result = 2;
                        }
                        // The text is sent as typed and may be empty.
                        ApiManager.getInstance().getMemberSupport().feedbackComplain(this,complainId, inputView.getText().toString(), result);
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int reqType, String methodUnique, Object result) {
        super.onSuccess(reqType, methodUnique, result);
        // A null result is reported the same way as a failure.
        if (result == null) ToastUtil.showShort(activity, "提交失败");
        else {
            BaseEntity entity = (BaseEntity) result;
            if (entity.isSuccess()) {
                ToastUtil.showShort(activity, "提交成功");
                // Guards against finishing twice if the screen is already closing.
                if (!isFinishing()) finish();
            } else {
                ToastUtil.showShort(activity, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int reqType, String errorMsg) {
        super.onFailure(reqType, errorMsg);
        if (!isFinishing()) ToastUtil.showShort(activity, "提交失败");
    }

    /**
     * Passes the complaint id in the extra that initData reads; the caller gets its
     * onActivityResult under requestCode.
     */
    public static void start(Activity con, String complainID, int requestCode) {
        Intent it = new Intent(con, ComplainPingjiaActivity.class);
        it.putExtra("COMPLAIN_ID", complainID);
        con.startActivityForResult(it, requestCode);
    }
}
