/*
 * Shows the gift package a member must buy, either to activate membership or to upgrade to the
 * level passed in the intent, and forwards the chosen package to order submission. initData picks
 * the mode from the intent, wires the adapter to the shared items list and starts one member API
 * request. onSuccess fills items, price and combinedNo from the first returned package, and
 * updateEmptyState toggles between the list with its bottom bar and an empty or error message. The
 * submit button only proceeds once combinedNo has been set by a successful response.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.UpgradeProductAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.UpgradeEntity;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;

public class MemberUpgradeActivity extends ToolBarActivity {

    private ProgressBar progressBar;
    private TextView emptyDescText;
    private View bottomView;

    ListView listView;
    UpgradeProductAdapter adapter;

    private TextView prizeText;
    private TextView submitText;
    /**
     * The adapter holds this same list, so clearing or filling it and then calling
     * notifyDataSetChanged is how the list view is refreshed.
     */
    ArrayList<UpgradeEntity.UpgradeProduceInfoItem> items = new ArrayList<>();

    /**
     * Set from the first sub-item of the first returned package; it stays null until a successful
     * response with sub-items, which keeps submit blocked.
     */
    String combinedNo;
    TextView topText;
    String nextUserLevel;
    private View upgradeNoticeView;// shown only for the V3 upgrade
    boolean forActive;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_member_upgrade);
        listView = $(R.id.lv);
        progressBar = $(R.id.progressbar);
        emptyDescText = $(R.id.tv_empty_desc);
        bottomView = $(R.id.bottom_view);
        upgradeNoticeView = $(R.id.view);
        prizeText = $(R.id.tv_prize);
        submitText = $(R.id.tv_submit);

        topText = $(R.id.tv_top);
        nextUserLevel = getIntent().getStringExtra("next_user_level");
    }

    @Override
    protected void initData() {
        // Any non-empty FOR_ACTIVE extra selects activation mode; otherwise the screen upgrades to
        // nextUserLevel.
        forActive = !StringUtil.isEmpty(getIntent().getStringExtra("FOR_ACTIVE"));

        if (forActive) {
            topText.setText("购买包含以下产品的礼包，您将激活会员并获得这些产品");
            toolBarView.setTexts("返回", "激活订单", null);
            bindBackClick();
            adapter = new UpgradeProductAdapter(MemberUpgradeActivity.this, items);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.VISIBLE);
            ApiManager.getInstance().getMemberApi().getActiveOrderList(this);
        } else {
            // The V3 upgrade swaps the top text for the notice view and uses its own title; other
            // levels keep the generic upgrade text.
            if (TextUtils.equals(nextUserLevel, "V3")) {
                topText.setVisibility(View.GONE);
                upgradeNoticeView.setVisibility(View.VISIBLE);
                toolBarView.setTexts("返回", "创业补助套餐升级", null);
            } else {
                topText.setText("购买包含以下产品的礼包，您将升级会员并获得这些产品");
                toolBarView.setTexts("返回", "升级包", null);
            }
            bindBackClick();

            adapter = new UpgradeProductAdapter(MemberUpgradeActivity.this, items);
            listView.setAdapter(adapter);
            // This tip header is replaced by the package title when a package is returned.
            adapter.setHeaderText("" + getIntent().getStringExtra("tip"));
            progressBar.setVisibility(View.VISIBLE);
            ApiManager.getInstance().getMemberApi().getUpgrade(this, nextUserLevel);
        }
    }

    @Override
    protected void bindEvent() {
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty combinedNo means no package has loaded yet, so only a toast is shown.
                if (StringUtil.isEmpty(combinedNo)) {
                    ToastUtil.showShort(MemberUpgradeActivity.this, "获取数据失败");
                } else if (forActive) {
                    startActivity(new Intent(MemberUpgradeActivity.this, SubmitOrderActivity.class)
                            .putExtra("combinedItemNo", combinedNo).putExtra("count", "1").putExtra("is_active",true));
                } else {
                    Intent intent = new Intent(MemberUpgradeActivity.this, SubmitOrderActivity.class);
                    intent.putExtra("combinedItemNo", combinedNo).putExtra("count", "1").putExtra("is_upgrade",true);
                    // The V3 flag is added on top of the upgrade flag, so the order screen gets
                    // both.
                    if(TextUtils.equals(nextUserLevel,"V3")){
                        intent.putExtra("is_v3",true);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        progressBar.setVisibility(View.GONE);
        updateEmptyState(true);
    }



    @Override
    public void onSuccess(int requestCode, String codeText, Object result) {
        super.onSuccess(requestCode, codeText, result);
        // Only these two request codes update this screen; other codes reach just the superclass
        // handler.
        if (requestCode== 164||requestCode==208) {
            progressBar.setVisibility(View.GONE);

            if (result != null) {
                UpgradeEntity entity = (UpgradeEntity) result;
                if (entity != null) {
                    if (entity.isSuccess()) {
                        // Cleared before filling so a response without packages or sub-items
                        // leaves an empty list and blocks submit.
                        combinedNo = null;
                        items.clear();
                        if (entity.items != null && !entity.items.isEmpty()) {
                             
                            UpgradeEntity.UpgradeProduceInfo upgradeProduceInfo = entity.items.get(0);
                            if (upgradeProduceInfo != null) {
                                prizeText.setText("¥" + upgradeProduceInfo.total_price);
                                adapter.setHeaderText(upgradeProduceInfo.title);
                                if (!upgradeProduceInfo.subitems.isEmpty()) {
                                    items.addAll(upgradeProduceInfo.subitems);
                                    combinedNo=upgradeProduceInfo.subitems.get(0).combined_no;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed result only shows its message; items are not cleared here, so
                        // earlier data stays visible.
                        ToastUtil.showShort(MemberUpgradeActivity.this, entity.msg);
                    }
                }
            }
            updateEmptyState(false);
        }
    }

    /**
     * With data, errors stay non-blocking: e.g. three items plus a failure keep the list and
     * bottom bar and only show a toast; with zero items the bottom bar hides and the text reads
     * network error or no data.
     */
    private void updateEmptyState(boolean isErr) {
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            emptyDescText.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            if (isErr)
                ToastUtil.showShort(MemberUpgradeActivity.this, R.string.network_unavailable);
        } else {
            emptyDescText.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            if (isErr)
                emptyDescText.setText("网络错误");
            else
                emptyDescText.setText("暂无数据");
        }
    }
}
