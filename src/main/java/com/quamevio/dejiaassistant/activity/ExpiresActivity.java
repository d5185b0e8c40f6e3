/*
 * Shows PV progress toward a validity period, using the ExpiresEntityItem passed as the "info"
 * extra. initData fills the texts from that item, parses its PV strings and sets each progress bar
 * to a percentage of its target. A swipe refresh calls getExpires; a successful reply with items
 * replaces item with the first one and runs initData again, while a failure toasts the message.
 */
package com.quamevio.dejiaassistant.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.ExpiresEntity;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class ExpiresActivity extends ToolBarActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Read from the intent in initView and consumed by initData; a successful refresh replaces it.
     */
    private ExpiresEntity.ExpiresEntityItem item;

    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.pb2)
    ProgressBar pb2;
    @BindView(R.id.tv_shengxiao_need_pv)
    TextView tvShengxiaoNeedPv;
    @BindView(R.id.tv_yishengxiao_need_pv)
    TextView tvYishengxiaoNeedPv;
    @BindView(R.id.pb1)
    ProgressBar pb1;
    @BindView(R.id.tv_shengxiao_pv)
    TextView tvShengxiaoPv;
    @BindView(R.id.tv_yishengxiao_pv)
    TextView tvYishengxiaoPv;
    @BindView(R.id.tv_youxiaoqi)
    TextView tvYouxiaoqi;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_guoqi)
    TextView tvGuoqi;
    /**
     * Parsed PV values. A field that is empty in a later item is not reparsed, so the value from
     * an earlier item is kept.
     */
    private double effectPv;
    private double uneffectPv;
    private double needFinishPv1;
    private double needFinishPv2;

    @Override
    protected void initView() {
        setContentView(R.layout.ac_expires);
        ButterKnife.bind(this);
        toolBarView.setTitles("返回", "", null);
        srl.setOnRefreshListener(this);
        // initData dereferences this item without a check, so the starting intent must carry
        // "info".
        item = (ExpiresEntity.ExpiresEntityItem) getIntent().getSerializableExtra("info");
    }

    @Override
    protected void initData() {
        tvYouxiaoqi.setText(item.youxiaoqi_wenan);
        tvTime.setText(item.expire_time);
        // Only a non-empty expires_wenan shows the expired notice and turns the time red. Nothing
        // here hides the notice or resets the color once it has been set.
        if (!TextUtils.isEmpty(item.expires_wenan)) {
            tvGuoqi.setText(item.expires_wenan);
            tvGuoqi.setVisibility(View.VISIBLE);
            tvTime.setTextColor(Color.parseColor("#FF0000"));
        }
        // Each row passes a label and a value with "PV" appended into the shengxiao_pv format
        // string.
        tvShengxiaoPv.setText(getString(R.string.shengxiao_pv,item.daishengxiao_wenan,item.uneffect_order2_pv+"PV"));
        tvShengxiaoNeedPv.setText(getString(R.string.shengxiao_pv,item.xuwancheng_wenan,item.need_finish_pv1+"PV"));
        tvYishengxiaoPv.setText(getString(R.string.shengxiao_pv,item.yishengxiao_wenan,item.effect_order2_pv+"PV"));
        tvYishengxiaoNeedPv.setText(getString(R.string.shengxiao_pv,item.xuwancheng_wenan,item.need_finish_pv2+"PV"));
        if (!TextUtils.isEmpty(item.uneffect_order2_pv)) {
            uneffectPv = Double.parseDouble(item.uneffect_order2_pv);
        }
        if (!TextUtils.isEmpty(item.need_finish_pv1)) {
            needFinishPv1 = Double.parseDouble(item.need_finish_pv1);
            // Pending PV as a whole percentage of its target. For example, 30 of 120 gives 25,
            // because the cast truncates.
            pb1.setProgress((int) (uneffectPv * 100 / needFinishPv1));
        }
        if (!TextUtils.isEmpty(item.effect_order2_pv)) {
            effectPv = Double.parseDouble(item.effect_order2_pv);
        }
        if (!TextUtils.isEmpty(item.need_finish_pv2)) {
            needFinishPv2 = Double.parseDouble(item.need_finish_pv2);
            // Second bar pairs effective PV with the second target. For example, 90 of 200 gives
            // 45.
            pb2.setProgress((int) (effectPv * 100 / needFinishPv2));
        }
        tvContent.setText(item.shuoming_wenan);
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onRefresh() {
        // The reply arrives in onSuccess or onFailure, and both stop the refresh spinner.
        ApiManager.getInstance().getMemberApi().getExpires(this);
    }

    @Override
    public void onSuccess(int protocal, String url, Object result) {
        super.onSuccess(protocal, url, result);
        srl.setRefreshing(false);
        ExpiresEntity entity = (ExpiresEntity) result;
        // Only a successful reply with at least one item redraws; otherwise the previous values
        // stay on screen.
        if (entity.isSuccess() && entity.items != null && entity.items.size() > 0) {
            item = entity.items.get(0);
            initData();
        }
    }

    @Override
    public void onFailure(int protocal, String errorMsg) {
        super.onFailure(protocal, errorMsg);
        srl.setRefreshing(false);
        // Shows the server or network message rather than a fixed string.
        ToastUtil.showShort(ExpiresActivity.this, errorMsg);
    }
}
