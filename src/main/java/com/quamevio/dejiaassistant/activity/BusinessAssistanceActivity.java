/*
 * Shows assistance amounts: the toolbar title comes from the intent's "title" extra, and
 * getGrantsInfo is requested as soon as the view is set up. On success the first returned item
 * fills seven text views with labels, formatted amounts and comments. On failure a network error
 * toast is shown.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.GrantsInfoEntity;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class BusinessAssistanceActivity extends ToolBarActivity {

    private Button titleButton;
    private GrantsInfoEntity. GrantsInfoItem grantsInfo;


    @BindView(R.id.tv_kyye)
    TextView tvKyye;
    @BindView(R.id.tv_kyye_money)
    TextView tvKyyeMoney;
    @BindView(R.id.tv_dzb)
    TextView tvDzb;
    @BindView(R.id.tv_dzb_money)
    TextView tvDzbMoney;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_total_money)
    TextView tvTotalMoney;
    @BindView(R.id.tv_comments)
    TextView tvComments;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_business_assistance);
        // Binding must follow setContentView so the annotated fields can be found in the layout.
        ButterKnife.bind(this);
        titleButton = toolBarView.getBtnTitleCenter();
        toolBarView.getIvTitleBack().setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        titleButton.setText(title);
        // This activity is the callback, so the result returns through onSuccess or onFailure
        // below.
        loadGrantsInfo();
    }

    private void loadGrantsInfo() {
        showProgressDialog("请稍候...");
        ApiManager.getInstance().getMemberRecordApi().getGrantsInfo(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, Object data) {
        super.onSuccess(resultCode, resultMsg, data);
        dismissProgressDialog();
        // The progress dialog is dismissed first, but views are left untouched once the activity
        // is finishing.
        if (isFinishing()) {
            return;
        }
        GrantsInfoEntity entity = (GrantsInfoEntity) data;
        // A null, failed or empty response leaves every view unchanged.
        if(entity != null && entity.isSuccess() && entity.items!=null && entity.items.size()>0){
            grantsInfo = entity.items.get(0);
            if(grantsInfo != null){
                tvKyye.setText(grantsInfo.lable_kyye);
                // Each amount goes through the grandInfo_2 format string with one argument.
                tvKyyeMoney.setText(getString(R.string.grandInfo_2,grantsInfo.freeze_send_amount_kyye));
                tvDzb.setText(grantsInfo.lable_dzb);
                tvDzbMoney.setText(getString(R.string.grandInfo_2,grantsInfo.freeze_send_amount_dzb));
                tvTotal.setText(grantsInfo.lable_total);
                tvTotalMoney.setText(getString(R.string.grandInfo_2,grantsInfo.total_amount));
                tvComments.setText(grantsInfo.comments);
            }
        }
    }


    @Override
    public void onFailure(int resultCode, String error_msg) {
        super.onFailure(resultCode, error_msg);
        dismissProgressDialog();
        ToastUtil.showLong(this, "网络错误");
    }
}
