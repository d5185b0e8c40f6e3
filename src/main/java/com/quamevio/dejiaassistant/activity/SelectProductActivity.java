/*
 * Lists selectable products grouped under title rows and asks the server for fresh totals when the
 * checked set or a checked row's quantity changes. initData starts the list request. onSuccess for
 * request 208 flattens each group into a title row followed by its product rows in productItems,
 * which backs the adapter. Taps on a row's check box or its minus and plus buttons change the item
 * objects. buildSelectedInfo then collects every checked product and its count into the payload
 * for getActivateTotalPV. The bottom bar shows the totals of the last group received.
 */
package com.quamevio.dejiaassistant.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.SelectProductAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.ActiveSelectProduct;
import com.quamevio.dejiaassistant.bean.ActiveSelectProductInfo;
import com.quamevio.dejiaassistant.entity.UpgradeEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SelectProductActivity extends ToolBarActivity implements BaseQuickAdapter.OnItemChildClickListener {


    @BindView(R.id.view)
    View view;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_all_price)
    TextView tvAllPrice;
    @BindView(R.id.tv_all_pv)
    TextView tvAllPv;
    @BindView(R.id.tv_cha_rmb)
    TextView tvChaRmb;
    @BindView(R.id.ll_submit)
    LinearLayout llSubmit;
    @BindView(R.id.ll_check)
    LinearLayout llCheck;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    private SelectProductAdapter productAdapter;
    /**
     * Flat list handed to the adapter. Title rows have itemType 1 and are built in onSuccess;
     * product rows come from each group's subitems. Check and count changes are written into these
     * objects.
     */
    private List<UpgradeEntity.UpgradeProduceInfoItem> productItems = new ArrayList<>();
    /**
     * Overwritten for each group in onSuccess, so these hold the last group's totals.
     */
    private String totalPrice;
    private String totalPv;

    @Override
    protected void initView() {
        setContentView(R.layout.ac_selectproduct);
        ButterKnife.bind(this);
        toolBarView.setTitles("返回", "精选单品", null);
    }

    @Override
    protected void initData() {
        progressbar.setVisibility(View.VISIBLE);
        // The activity is the callback, so replies come back through onSuccess and onFailure with
        // a request id.
        ApiManager.getInstance().getMemberApi().getActiveOrderList(this);
    }

    @Override
    protected void bindEvent() {
        productAdapter = new SelectProductAdapter(this, productItems);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(productAdapter);
        productAdapter.setOnItemChildClickListener(this);
    }


    @OnClick(R.id.ll_submit)
    public void onViewClicked() {

    }

    @Override
    public void onSuccess(int requestId, String result, Object obj) {
        super.onSuccess(requestId, result, obj);
        progressbar.setVisibility(View.GONE);
        UpgradeEntity entity;
        switch (requestId) {
            // Only request id 208 is handled; the progress bar is hidden for every reply.
            case 208:
                entity = (UpgradeEntity) obj;
                if (entity != null) {
                    ArrayList<UpgradeEntity.UpgradeProduceInfo> items = entity.items;
                    if (items != null && items.size() > 0) {
                        UpgradeEntity.UpgradeProduceInfoItem parent;
                        // Each group appends its title row and then its subitems. Groups A with 2
                        // products and B with 1 give [A, a1, a2, B, b1]. Rows are appended to the
                        // existing list rather than replacing it, and the adapter and totals
                        // refresh after every group.
                        for (UpgradeEntity.UpgradeProduceInfo produceinfo : items) {
                            String title = produceinfo.title;
                            totalPrice = produceinfo.total_price;
                            totalPv = produceinfo.total_pv;
                            parent = new UpgradeEntity.UpgradeProduceInfoItem();
                            parent.title = title;
                            parent.itemType = 1;
                            productItems.add(parent);
                            if (produceinfo.subitems != null && produceinfo.subitems.size() > 0) {
                                productItems.addAll(produceinfo.subitems);
                            }
                            productAdapter.notifyDataSetChanged();
                            updateTotalText();
                        }
                    }

                }
                break;
        }
    }

    /**
     * Shows the stored totals, disables submit and sets the shortfall line to the full total
     * price; a total of 300 gives "（还差￥300）".
     */
    private void updateTotalText() {
        tvAllPrice.setText("总金额：¥" + totalPrice);
        tvAllPv.setText("总PV值：" + totalPv);

        llSubmit.setEnabled(false);
        tvChaRmb.setText("（还差￥" + totalPrice + "）");
        tvChaRmb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(int requestId, String msg) {
        super.onFailure(requestId, msg);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Title rows and product rows share this type and are told apart by itemType, which
        // selects how rl_check below builds the payload.
        UpgradeEntity.UpgradeProduceInfoItem entity = (UpgradeEntity.UpgradeProduceInfoItem) adapter.getItem(position);
        int num;
        int itemType = entity.getItemType();
        switch (view.getId()) {
            case R.id.rl_check:
                entity.isCheck = !entity.isCheck;

                // Passing a title row copies its check state onto every item in productItems,
                // titles included, so all groups follow it. A product row keeps the others' states.
                ActiveSelectProductInfo checkedInfo = buildSelectedInfo(itemType == 1 ? entity : null);
                adapter.notifyDataSetChanged();
                // Submit is enabled as soon as anything is checked. With nothing checked, no
                // request goes out and the shortfall line falls back to the full total price.
                if (!checkedInfo.items.isEmpty()) {
                    //最后调用一次更新价格
                    llSubmit.setEnabled(true);
                    ApiManager.getInstance().getMemberApi().getActivateTotalPV(AppSettings.getInstance().getUserInfo().getUserNo(),
                            checkedInfo, this);
                } else {
                    //如果没有选择的产品，则不走接口更新 直接不让提交
                    llSubmit.setEnabled(false);
                    tvChaRmb.setText("（还差￥" + totalPrice + "）");
                    tvChaRmb.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn1:
                EditText et1 = (EditText) adapter.getViewByPosition(position, R.id.et_count);
                // An empty or unparseable count reads as 0, giving -1, which is rejected. Counts
                // never go below 1: "3" becomes "2", but "1" stays.
                num = parseCount(et1) - 1;
                if (num >= 1) {
                    entity.goods_count = "" + num;
                    adapter.notifyItemChanged(position);
                    // Only a checked row's change needs new totals, and the request sends every
                    // checked row, not just this one.
                    if (entity.isCheck) {
                        ActiveSelectProductInfo selectProductInfo = buildSelectedInfo(null);
                        //更新并获取刷新接口
                        ApiManager.getInstance().getMemberApi().getActivateTotalPV(AppSettings.getInstance().getUserInfo().getUserNo(),
                                selectProductInfo, this);
                    }
                }
                break;
            case R.id.btn2:
                EditText et2 = (EditText) adapter.getViewByPosition(position, R.id.et_count);
                num = parseCount(et2) + 1;
                // The ceiling is 200: "199" becomes "200", while "200" stays. An unparseable count
                // reads as 0 and becomes "1".
                if (num <= 200) {
                    entity.goods_count = "" + num;
                    adapter.notifyItemChanged(position);
                    if (entity.isCheck) {
                        ActiveSelectProductInfo selectProductInfo = buildSelectedInfo(null);
                        //更新并获取刷新接口
                        ApiManager.getInstance().getMemberApi().getActivateTotalPV(AppSettings.getInstance().getUserInfo().getUserNo(),
                                selectProductInfo, this);
                    }
                }
                break;
        }
    }

    /**
     * Trims the field text and parses it. Any NumberFormatException, including empty text, yields
     * 0, which both callers then reject or raise through their own bounds.
     */
    private int parseCount(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * With a non-null itemIcon, every row, titles included, first takes its isCheck value. A row
     * joins the payload only if it is checked and its goods_count is non-empty. Each entry carries
     * just goods_code and goods_count.
     */
    private ActiveSelectProductInfo buildSelectedInfo(UpgradeEntity.UpgradeProduceInfoItem itemIcon) {
        ActiveSelectProductInfo selectProductInfo = new ActiveSelectProductInfo();
        List<ActiveSelectProduct> list = new ArrayList<>();
        for (UpgradeEntity.UpgradeProduceInfoItem item : productItems) {
            if (itemIcon != null) {
                item.isCheck = itemIcon.isCheck;
            }
            if (item.isCheck && !TextUtils.isEmpty(item.goods_count)) {
                ActiveSelectProduct p = new ActiveSelectProduct();
                p.goods_code = item.goods_code;
                p.goods_count = item.goods_count;
                list.add(p);
            }
        }
        selectProductInfo.items = list;
        return selectProductInfo;
    }
}
