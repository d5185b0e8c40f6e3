/*
 * Shows the amount and a QR image for one order, then waits for the payment outcome on EventBus.
 * Whether the "isRecharge" extra is non-empty picks the recharge or payment labels for the screen
 * and the result dialog. The activity registers in initView and unregisters in onDestroy. An event
 * carrying this screen's order number opens a result dialog, and dismissing it closes the screen
 * only after a success.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity2 extends ToolBarActivity{
    TextView typeView,moneyView;
    ImageView qrImage;
    String orderNo,money;
    boolean isRecharge;
    @Override
    protected void initView() {
        setContentView(R.layout.ac_recharge2);
        qrImage=$(R.id.iv);
        moneyView=$(R.id.tv_money);
        typeView=$(R.id.tv_type);
        orderNo=getIntent().getStringExtra("code");
        money=getIntent().getStringExtra("money");
        // Any non-empty value selects recharge mode; a missing or empty extra selects payment
        // mode.
        isRecharge=!StringUtil.isEmpty(getIntent().getStringExtra("isRecharge"));
        if(isRecharge){
            typeView.setText("充值金额");
            toolBarView.setBackAndTitle("返回","充值",null);
        }else{
            typeView.setText("付款金额");
            toolBarView.setBackAndTitle("返回","付款",null);
        }
        moneyView.setText("¥"+money);
        bindBackClick();
        // This pairs with the unregister in onDestroy. Events reach onEvent while the screen
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        // The QR bitmap is built from the order number. If it is null, the image view keeps
        // whatever the layout gives it.
        Bitmap bitmap=  NetworkUtil.loadBitmap(orderNo);
        if(bitmap!=null){
            qrImage.setImageBitmap(bitmap);
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public void showResultDialog(final boolean isSuccess){
        View shareBoardView = LayoutInflater.from(this).inflate(R.layout.tip_dialog, null);
        final AlertDialog tipDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK).create();
        tipDialog.show();
        tipDialog.getWindow().setContentView(shareBoardView);
        // Taps outside do not close the dialog, so the user has to press its button to continue.
        tipDialog.setCanceledOnTouchOutside(false);

        final TextView resultDesc=shareBoardView.findViewById(R.id.tv_tip);
        TextView submit=shareBoardView.findViewById(R.id.tv_submit);
        if(isSuccess){
            if(isRecharge){
                resultDesc.setText("充值成功");
            }else{
                resultDesc.setText("支付成功");
            }
        }else{
            if(isRecharge){
                resultDesc.setText("充值失败");
            }else{
                resultDesc.setText("支付失败");
            }
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        // After a success, closing the dialog finishes the screen. After a failure the screen
        // stays, with the same QR code still shown.
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(isSuccess){
                    finish();
                }
            }
        });

        tipDialog.show();
    }
    public void onEvent(EventEntity event){
        // Events with any other key are ignored. This key's value is read as a JSON string.
        if("EVENT_KEY_PAY_STATE".equals(event.key)){
                // payload carries order_no, flag and type
                String json=(String)event.value;
                if(!StringUtil.isEmpty(json)){
                    try {
                        JSONObject object=new JSONObject(json);
                        String order_no=object.optString("order_no");
                        String state=object.optString("flag");
                        String type=object.optString("type");
                        // optString returns "" for a missing field, so an event without order_no
                        // never matches. flag "Y" gives the success dialog; any other value,
                        // including a missing one, gives the failure dialog.
                        if(orderNo.equals(order_no)){
                          showResultDialog("Y".equals(state));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
