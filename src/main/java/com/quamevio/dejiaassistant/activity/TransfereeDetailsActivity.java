/*
 * Shows the details of a transfer offered to the user and lets the user accept or decline it.
 * initData shows a waiting dialog and requests the details for the trans_no extra, and the type
 * 143 reply fills the avatar, name, ID and note. Both buttons send dealAssignee, with Y for submit
 * and N for cancel. refreshButtons keeps both enabled exactly when the agreement flag is set. The
 * submitting flag blocks further sends until a type 144 reply or failure clears it.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class TransfereeDetailsActivity extends ToolBarActivity implements View.OnClickListener{
    ImageView headImage;
    TextView noteView,nameView,noView;
    Button submitButton, cancelButton;
    private String transNo,operation;

    ImageView checkImage;
    TextView agreeView;
    /**
     * Starts true; the checkbox toggles it and a RESULT_OK from the agreement page sets it back,
     * each followed by a button refresh.
     */
    boolean agreed = true;

    boolean submitting;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_transferee_details);
        toolBarView.setup("返回","电子币转让",null);
        bindBackClick();
        agreeView = $(R.id.tv_agree);
        checkImage = $(R.id.iv_check);
        headImage = $(R.id.iv_head);
        noteView = $(R.id.tv_note);
        nameView = $(R.id.tv_name);
        noView = $(R.id.tv_no);
        cancelButton = $(R.id.btn_cancle);
        submitButton = $(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        transNo = intent.getStringExtra("trans_no");
        // The dialog stays up until a reply or failure arrives, since both handlers dismiss it.
        showProgressDialog(getString(R.string.waitting));
        ApiManager.getInstance().getContractApiAlt().loadAssigneeDetail(this,
            AppSettings.getInstance().getUserInfo().getUserNo(),transNo);
    }

    @Override
    protected void bindEvent() {
        setupAgreement();
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
            // Both buttons share this branch; operation is set before the submitting check, so a
            // tap during a pending request changes the field but sends nothing.
            case R.id.btn_cancle:{
                if(view.getId() == R.id.btn_cancle){
                    operation = "N";
                }else if(view.getId() == R.id.btn_submit){
                    operation = "Y";
                }
                if(!submitting) {
                    submitting = true;
                    showProgressDialog(getString(R.string.waitting));
                    // Sends the chosen operation for transNo; submitting stays true until a type
                    // 144 reply or failure clears it.
                    ApiManager.getInstance().getContractApiAlt().dealAssignee(this,
                            AppSettings.getInstance().getUserInfo().getUserNo(), transNo, operation);
                }
            }
            break;
        }
    }

    public void setupAgreement(){
        SpannableString ss = new SpannableString("我已阅读电子币转让细则");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xff389ae7);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

                startActivityForResult(new Intent(TransfereeDetailsActivity.this,
                    UserAgreementActivity.class).putExtra("agreement_type",
                    "3"), 112);
            }
        };
        // Links the text from index 4 to the end of the eleven-character line to the agreement
        // page, opened with request code 112.
        ss.setSpan(clickableSpan, 4, "我已阅读电子币转让细则".length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeView.setText(ss);
        // LinkMovementMethod is what lets the span receive taps.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());

        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreed){
                    agreed = false;
                    checkImage.setImageResource(R.drawable.tongyi);
                }else{
                    agreed = true;
                    checkImage.setImageResource(R.drawable.tongyi_pre);
                }
                refreshButtons();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, re-checks the box; onResume, which runs after
        // this on return, refreshes the buttons.
        if(Activity.RESULT_OK == resultCode) {
            agreed = true;
            checkImage.setImageResource(R.drawable.tongyi_pre);
        }
    }


    /**
     * Declining needs the agreement too, since both buttons follow the same flag.
     */
    private void refreshButtons(){
        submitButton.setEnabled(agreed);
        cancelButton.setEnabled(agreed);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshButtons();
    }

    @Override
    public void onFailure(int type, String msg) {
        super.onFailure(type, msg);
        dismissProgressDialog();
        // Every failure shows the network error toast; only type 144 clears submitting.
        ToastUtil.showShort(this, R.string.net_error);
        switch (type) {
            case 144:
                submitting = false;
                break;
        }
    }

    @Override
    public void onSuccess(int type, String code, Object result) {
        super.onSuccess(type, code, result);
        dismissProgressDialog();
        switch (type){
            case 143:
                MapEntity entity = (MapEntity) result;
                if(entity.isSuccess()){
                    // Only the first map is read, by keys transout_no, user_pic, nick_name and
                    // comments; an unsuccessful or empty reply leaves the views as laid out, with
                    // no toast.
                    if(entity.items != null && entity.items.size() > 0){
                        Map<String,String> map = entity.items.get(0);
                        String no = map.get("transout_no");
                        String headImg = map.get("user_pic");
                        String name = map.get("nick_name");
                        String note = map.get("comments");
                        ImageLoader.getInstance().displayImage(headImg,headImage, MyApplication.getInstance().getHeadImageOptions());
                        nameView.setText(name);
                        noView.setText("ID："+no);
                        noteView.setText(note);
                    }
                }
                break;
            case 144:
                submitting = false;
                BaseEntity baseEntity = (BaseEntity) result;
                // On success the screen just finishes without setting a result; on failure the
                // server message is shown and another tap can retry.
                if(baseEntity.isSuccess()){
                    ToastUtil.showShort(this,"操作完成！");
                    finish();
                }else{
                    ToastUtil.showShort(this, baseEntity.msg);
                }
                break;
        }
    }
}
