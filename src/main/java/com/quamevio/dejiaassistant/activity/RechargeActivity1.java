/*
 * Takes a recharge amount and submits it. The submit button is enabled only while the text parses
 * as a number above zero. A successful type 210 response that carries an order number opens
 * RechargeActivity2 with that number and the amount, then closes this screen. A progress dialog is
 * shown on submit and dismissed in both callbacks.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.RechargeEntity;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class RechargeActivity1 extends ToolBarActivity implements View.OnClickListener{
    Button submitButton;
    TextView amountInput;
    /**
     * Captured at submit time and forwarded with the order number, so it is the amount actually
     * sent.
     */
    String amount;
    @Override
    protected void initView() {
        setContentView(R.layout.ac_recharge);
        amountInput = $(R.id.et_input);
        submitButton=$(R.id.bt_submit);
        toolBarView.setBackAndTitle("返回","充值",null);
        bindBackClick();
    }

    @Override
    protected void initData() {
        submitButton.setEnabled(false);
        amountInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChange(CharSequence s, int start, int before, int count) {
               String money=amountInput.getText().toString().trim();
                // m stays 0 when parsing fails, for example with "", "." or "abc", so the button
                // is disabled. "0.5" enables it, while "0" and "-3" disable it.
                double m=0;
                try{
                    m=Double.parseDouble(money);
                }catch (Exception e){

                }
                if (m>0){
                    submitButton.setEnabled(true);
                }else{
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_submit:
                showProgressDialog(getString(R.string.waitting));
                // The trimmed text is sent. The watcher has already confirmed it parses as a
                // positive number.
                amount=amountInput.getText().toString().trim();
                ApiManager.getInstance().getContractApiAlt().submitRecharge(this,amount);
                break;
        }
    }

    @Override
    public void onSuccess(int type, String error, Object object) {
        switch (type){
            case 210:
                dismissProgressDialog();
                // Type 210 carries a RechargeEntity. The order number is read from the first item
                // only.
                RechargeEntity entity=(RechargeEntity)object;
                if(entity!=null){
                    if(entity.isSuccess()){
                        if(entity.items!=null&&!entity.items.isEmpty()){
                            String orderNo =entity.items.get(0).order_no;
                            if(!StringUtil.isEmpty(orderNo)){
                                Intent intent=new Intent(this,RechargeActivity2.class);
                                // RechargeActivity2 only checks that this extra is non-empty; any
                                // non-empty value selects its recharge labels.
                                intent.putExtra("isRecharge","Recharge");
                                intent.putExtra("money",amount);
                                intent.putExtra("code",orderNo);
                                startActivity(intent);
                                // Finishing means Back from the QR screen does not return to this
                                // entry form.
                                finish();
                            }
                        }
                    }else{
                        // A refused request shows the server message. A successful response with
                        // no order number only closes the progress dialog.
                        ToastUtil.showShort(this,entity.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int type, String error) {
        super.onFailure(type,error);
        dismissProgressDialog();
        ToastUtil.showShort(this,R.string.net_error);
    }
}
