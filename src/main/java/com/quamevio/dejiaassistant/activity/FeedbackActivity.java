/*
 * Lets a signed-in user type feedback, pick a category in a dialog and send both through
 * MemberApi. Tapping the toolbar's right button trims the text, and it does nothing if the text is
 * empty. Otherwise it hides the keyboard and opens the category dialog. The dialog's submit button
 * shows a progress dialog and calls submitFeedback. The result comes back through onSuccess or
 * onFailure under callback code 92, which dismisses the progress dialog and shows a toast. On
 * success the screen closes.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ChoiceAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends ToolBarActivity {

    private EditText contentEdit;
    /**
     * Trimmed text captured when the right button is tapped. The dialog sends this value, so edits
     * made after the dialog opens are not submitted.
     */
    private String content;

    /**
     * Taken from the ApiManager singleton when the activity object is created. Results return to
     * this activity's onSuccess and onFailure.
     */
    MemberApi feedbackService = ApiManager.getInstance().getMemberApi();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        toolBarView.setTitleBar("返回","意见反馈",null);
        contentEdit= $(R.id.et_send_content);
        bindBackClick();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        // The toolbar's right button is turned into a text-only "提交" button: visible, blue text,
        // no background.
        final Button btnTitleRight = toolBarView.getBtnTitleRight();
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("提交");
        btnTitleRight.setTextColor(getResources().getColor(R.color.textcolor_blue));
        btnTitleRight.setBackgroundResource(0);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = contentEdit.getText().toString().trim();
                // The length check stops blank or whitespace-only input from opening the dialog,
                // because trim reduces it to an empty string.
                if (null != content && content.length()>0){
                    KeyboardUtils.hideSoftInputForActivity(FeedbackActivity.this);
                showFeedbackDialog();
                }
            }
        });
    }

    /**
     * 弹出类型对话框
     */
    public void showFeedbackDialog(){
        final View view = LayoutInflater.from(this).inflate(R.layout.alertdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, 2).create();
        dialog.show();
        // The custom layout is set on the window after show(), once the dialog window exists,
        // replacing the default alert content.
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        final MyListView listView = view.findViewById(R.id.list_dialog);
        // Four categories: three fixed labels plus the market channel from AppSettings in the
        // third slot.
        String[] data ={"产品","服务", AppSettings.getInstance().getMarketChannel(),"其他"};
        final ChoiceAdapter memberManagerAdapter =   new ChoiceAdapter(FeedbackActivity.this,data);
        listView.setAdapter(memberManagerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the adapter remembers the choice. Submit reads it back with getSelected and
                // sends it as a decimal string, e.g. 1 becomes "1".
                memberManagerAdapter.setSelected(position);
            }
        });
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The progress dialog stays up until a code-92 callback arrives in onSuccess or
                // onFailure.
                showProgressDialog(getString(R.string.submiting));
                // Needs a signed-in user, because the user id is read from the stored user info at
                // submit time.
                feedbackService.submitFeedback(FeedbackActivity.this, AppSettings.getInstance().getUserInfo().getUserId(), String.valueOf(memberManagerAdapter.getSelected()), content);
            }
        });
        dialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (!KeyboardUtils.isTouchInsideEditText(v, ev))
                KeyboardUtils.hideSoftInput(FeedbackActivity.this, v);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSuccess(int code, String json, Object object) {
        super.onSuccess(code, json, object);
        // 92 marks the feedback submit. Other codes are left to the superclass.
        if (code == 92){
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A "ret" value of 0 means success. A missing "ret" or malformed JSON throws
                // JSONException, which is only printed, so no toast appears and the screen stays
                // open.
                int isSuccess = jsonObject.getInt("ret");
                if (isSuccess == 0){
                    ToastUtil.showShort(this,"提交成功！");
                    finish();
                }else{
                    ToastUtil.showShort(this,"提交失败，请重试！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int code, String json) {
        super.onFailure(code, json);
        // Any transport failure for the submit clears the progress dialog and asks the user to
        // retry.
        if (code==92){
            dismissProgressDialog();
            ToastUtil.showShort(this,"提交失败，请重试！");
        }
    }
}
