/*
 * Shows a six-digit payment password pad: digit keys append to inputBuffer, capped at six, and the
 * delete key removes the last digit, with each change pushed to PayPwdView for display. The right
 * button sends a full six-digit entry to the member API's checkPayPassword. If the check succeeds,
 * it reports the entry through PayPwdListener.onComplete with true and then dismisses. The left
 * button and Back close the dialog, asking for confirmation first when requirePwdFull is set. A
 * dismiss listener installed in onCreate reports the current buffer with false on every dismissal,
 * and setOnDismissListener is blocked so that listener cannot be replaced.
 */
package com.quamevio.dejiaassistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.PayPwdView;

/**
 * 支付密码弹窗
 */
public class PayPwdDialog extends BaseDialog implements View.OnClickListener {

    private PayPwdView payPwdView;
    private Dialog waitDialog = null;
    private Button leftButton;
    private Button rightButton;
    /**
     * May be null; every use is guarded, so without it the dialog still works but reports nothing.
     */
    private PayPwdListener listener;
    /**
     * When true, leaving by Back or the left button needs a positive answer in a second dialog;
     * when false they close at once.
     */
    private boolean requirePwdFull;
    /**
     * Created in the constructor, so clearInput and the dismiss listener never see null; the key
     * handlers keep it between zero and six digit characters.
     */
    private StringBuilder inputBuffer;
    private ImageView deleteIcon;
    private TextView key0Text;
    private TextView key1Text;
    private TextView key2Text;
    private TextView key3Text;
    private TextView key4Text;
    private TextView key5Text;
    private TextView key6Text;
    private TextView key7Text;
    private TextView key8Text;
    private TextView key9Text;


    /**
     * Views are not bound until onCreate, so payPwdView is null before the dialog is first shown.
     */
    public PayPwdDialog(Context context, PayPwdListener listener, boolean requirePwdFull) {
        super(context, R.style.translucentDialog);
        this.listener = listener;
        this.requirePwdFull = requirePwdFull;
        inputBuffer = new StringBuilder();
    }

    /**
     * Empties the buffer and refreshes the display, and is skipped when already empty. It writes
     * to payPwdView, so it needs onCreate to have run whenever the buffer holds digits. Called
     * after a rejected password so the user re-enters all six digits.
     */
    public void clearInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.delete(0, inputBuffer.length());
            payPwdView.setText(inputBuffer);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paypwd);
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics2(getContext());
        int windowWidth = displayMetrics.widthPixels;
        int windowHeight = displayMetrics.heightPixels;
        // Sizes the password view from the screen width: subtract the 92dp dimension and seven
        // divider widths, then divide by six. For example, a 1080px-wide screen with a 276px
        // margin and 3px dividers gives (1080 - 276 - 21) / 6 = 130px. Integer division drops any
        // remainder.
        int inputHeight = (windowWidth - getContext().getResources().getDimensionPixelSize(R.dimen.d_92dp) - getContext().getResources().getDimensionPixelSize(R.dimen.divider) * 7) / 6;
        payPwdView = findViewById(R.id.paypwdview);
        ViewGroup.LayoutParams inputLayoutParams = payPwdView.getLayoutParams();
        inputLayoutParams.height = inputHeight;
        payPwdView.setLayoutParams(inputLayoutParams);

        LinearLayout keyboardLayout = findViewById(R.id.ll_key_board);
        ViewGroup.LayoutParams keyboardLayoutParams = keyboardLayout.getLayoutParams();
        // The key pad takes a third of the screen height, e.g. 640px on a 1920px-tall display.
        keyboardLayoutParams.height = windowHeight/3;
        keyboardLayout.setLayoutParams(keyboardLayoutParams);
        leftButton = findViewById(R.id.btn_choose_left);
        rightButton = findViewById(R.id.btn_choose_right);
        key1Text = findViewById(R.id.tv_1);
        key2Text = findViewById(R.id.tv_2);
        key3Text = findViewById(R.id.tv_3);
        key4Text = findViewById(R.id.tv_4);
        key5Text = findViewById(R.id.tv_5);
        key6Text = findViewById(R.id.tv_6);
        key7Text = findViewById(R.id.tv_7);
        key8Text = findViewById(R.id.tv_8);
        key9Text = findViewById(R.id.tv_9);
        key0Text = findViewById(R.id.tv_0);
        deleteIcon = findViewById(R.id.iv_delete);

        key1Text.setOnClickListener(this);
        key2Text.setOnClickListener(this);
        key3Text.setOnClickListener(this);
        key4Text.setOnClickListener(this);
        key5Text.setOnClickListener(this);
        key6Text.setOnClickListener(this);
        key7Text.setOnClickListener(this);
        key8Text.setOnClickListener(this);
        key9Text.setOnClickListener(this);
        key0Text.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        TextView contentView = findViewById(R.id.tv_dialog_content);
        if (requirePwdFull) {
            contentView.setText("请输入支付密码");
        } else {
            contentView.setText("请输入支付密码");
        }
        // Calls super directly because the override below throws. It runs on every dismissal,
        // whether through dismiss() or cancel(), including after a successful check, so the
        // listener gets onComplete with false in addition to any true call. After the 200127 path
        // the buffer has already been cleared, so the password it passes is empty.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (PayPwdDialog.this.listener != null) {
                    PayPwdDialog.this.listener.onComplete(PayPwdDialog.this.inputBuffer.toString(), false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without requirePwdFull, Back closes immediately. Otherwise a confirm dialog appears, and
        // only a positive answer cancels this one. Cancelling ends in dismissal, so the dismiss
        // listener still reports the buffer with false.
        if (!requirePwdFull) {
            dismiss();
        } else {
            DialogFactory.getInstance().showMessage(getContext(), null, "确认取消支付", new DialogCallback() {
                @Override
                public void onResult(int args) {
                    if (DialogInterface.BUTTON_POSITIVE == args) {
                        PayPwdDialog.this.cancel();
                    }
                }
            });
        }
    }

    /**
     * Any call throws, which keeps the listener set in onCreate as the only dismiss handler.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        throw new RuntimeException("不能设置");
    }

    @Override
    public void onClick(View v) {
        // One handler serves all thirteen views registered in onCreate. Each digit case appends
        // only while fewer than six digits are held, so a seventh press is ignored.
        switch (v.getId()) {
            case R.id.tv_7:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("7");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_1:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("1");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_2:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("2");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_3:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("3");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.btn_choose_left:
                // Nothing happens without a listener. With requirePwdFull, onCancel runs only once
                // the confirmation dialog is accepted.
                if (listener != null) {
                    if (requirePwdFull) {
                        DialogFactory.getInstance().showMessage(getContext(), null, "确认取消支付", new DialogCallback() {
                            @Override
                            public void onResult(int args) {
                                if (DialogInterface.BUTTON_POSITIVE == args) {
                                    PayPwdDialog.this.cancel();
                                    listener.onCancel();
                                }
                            }
                        });
                    } else {
                        // onBackPressed dismisses directly here because requirePwdFull is false.
                        // onCancel is then called, and the dismiss listener separately reports
                        // onComplete with false.
                        onBackPressed();
                        listener.onCancel();
                    }
                }
                break;
            case R.id.btn_choose_right:
                // The check runs only with exactly six digits; shorter input shows a toast and
                // sends no request.
                if (inputBuffer.length() == 6) {
                    showWaitDialog();
                    // Arguments after the callback are the logged-in user's id, the fixed value
                    // "1" and the six-digit password.
                    ApiManager.getInstance().getMemberApi().checkPayPassword(
                            new RequestCallback() {
                                public void onSuccess(int reqId, String msg, Object extra) {
                                    hideWaitDialog();
                                    // extra is cast to BaseEntity without a check, so the API must
                                    // deliver that type on success.
                                    BaseEntity baseEntity = (BaseEntity) extra;
                                    if (baseEntity.isSuccess()) {
                                        if (listener != null) {
                                            listener.onComplete(inputBuffer.toString(), true);
                                        }
                                        // The true report comes before dismissal; the dismiss
                                        // listener then adds its false report.
                                        PayPwdDialog.this.dismiss();
                                    } else {
                                        // Any rejection clears the digits. For ret "200127" the
                                        // server message is shown with a choice to recover the
                                        // password, and this dialog closes. Other rejections only
                                        // toast the message and leave the dialog open for another
                                        // try.
                                        clearInput();
                                        if ("200127".equals(baseEntity.ret)) {
                                            DialogFactory.getInstance().showConfirm(getContext(), "", baseEntity.msg, "取消", "找回支付密码", new DialogCallback() {
                                                @Override
                                                public void onResult(int flag) {
                                                    if (flag == DialogInterface.BUTTON_POSITIVE) {
                                                        // The positive button starts VerifyMobileActivity
                                                        // with key_type "7" from this dialog's context.
                                                        Intent it = new Intent(getContext(), VerifyMobileActivity.class);
                                                        it.putExtra("key_type", "7");
                                                        getContext().startActivity(it);

                                                    }
                                                }
                                            });
                                            PayPwdDialog.this.dismiss();
                                        } else {
                                            ToastUtil.showShort(getContext(), baseEntity.msg);
                                        }


                                    }
                                }

                                // A network failure keeps the entered digits and the dialog open,
                                // so the user can press confirm again.
                                public void onFailure(int reqId, String error) {
                                    hideWaitDialog();
                                    ToastUtil.showLong(getContext(), R.string.Network_error);
                                }
                            },

                            AppSettings.getInstance().getUserInfo().getUserId(),
                            "1",
                            inputBuffer.toString()
                    );
                } else {
                    ToastUtil.showShort(getContext(), "请输入完整");
                }
                break;
            case R.id.tv_4:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("4");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_5:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("5");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_6:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("6");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_8:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("8");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_9:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("9");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.tv_0:
                if (inputBuffer.length() < 6) {
                    inputBuffer.append("0");
                    payPwdView.setText(inputBuffer);
                }
                break;
            case R.id.iv_delete:
                if (inputBuffer.length() > 0) {
                    // Removes only the last digit; on an empty buffer the key does nothing.
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    payPwdView.setText(inputBuffer);
                }
                break;
        }
    }


    /**
     * Reuses the current spinner while it is showing, so repeated calls don't stack dialogs;
     * otherwise it asks DialogFactory for a new cancelable one.
     */
    public void showWaitDialog() {
        if (this.waitDialog == null || !this.waitDialog.isShowing()) {
            this.waitDialog = DialogFactory.getInstance().showProgress(getContext(), getContext().getString(R.string.waitting));
            this.waitDialog.setCancelable(true);
        }
    }

    /**
     * Tolerates repeated calls: it dismisses the spinner if showing, then drops the reference so
     * the next showWaitDialog builds a new one.
     */
    public void hideWaitDialog() {
        if (this.waitDialog == null) {
            return;
        }
        if (this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        this.waitDialog = null;
    }

    /**
     * onComplete gets the buffer with true after a server-accepted check, or with false from the
     * dismiss listener; onCancel comes only from the left button.
     */
    public interface PayPwdListener {
        void onComplete(String password, boolean fromInput);

        void onCancel();
    }


}
