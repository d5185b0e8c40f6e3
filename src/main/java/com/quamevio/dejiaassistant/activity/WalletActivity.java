/*
 * Wallet screen showing the available balance above a pager of wallet record lists. initView finds
 * the views, initData builds one WalletDetailFragment per tab and starts the balance request, and
 * bindEvent wires the two buttons and the tab listener; initData and bindEvent both need the views
 * that initView found. The balance reply arrives in onSuccess, which stores validAmount and
 * showValidAmount for onClick to hand to the withdraw or transfer screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.WalletDetail;
import com.quamevio.dejiaassistant.entity.WalletEntity;
import com.quamevio.dejiaassistant.fragment.WalletDetailFragment;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

import java.util.ArrayList;

/**
 * 我的钱包: the balance (42) and the wallet records by type, one WalletDetailFragment per tab
 * ("0" all, then the categories of WalletDetail.getDescCategory). Withdraw and transfer get the
 * balance as valid_amount / show_valid_amount and report RESULT_OK, which reloads the screen.
 */
public class WalletActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Seven record categories give eight tabs, because index 0 is the all-records tab.
     */
    private static final int TYPE_COUNT = 7;
    private static final int REQUEST_MONEY_OUT = 1;

    private TextView balanceView;
    private TabPageIndicator pageIndicator;
    private ViewPager viewPager;
    /**
     * Holds the tab fragments in tab order, so a list position equals a ViewPager position; the
     * page listener and onActivityResult both rely on this.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Filled by the wallet reply and read by onClick; it stays 0 until a reply parses, so both
     * buttons refuse to open before the balance arrives.
     */
    private double validAmount;
    private String showValidAmount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wallet);
        toolBarView.setTitles("返回", "我的钱包", null);
        bindBackClick();
        balanceView = $(R.id.tv_available_balance);
        pageIndicator = $(R.id.page_indicator);
        viewPager = $(R.id.view_pager);
    }

    @Override
    protected void initData() {
        // The loop runs for i = 0..7: tab 0 gets the 全部 title and type "0", and tab i gets
        // WalletDetail.getDescCategory(i) and type "i". Only tab 0 loads on its own; the others
        // wait for onPageSelected.
        String[] titles = new String[TYPE_COUNT + 1];
        for (int i = 0; i <= TYPE_COUNT; i++) {
            titles[i] = i == 0 ? "全部" : WalletDetail.getDescCategory(i);
            WalletDetailFragment frag = new WalletDetailFragment();
            frag.setAutoLoad(i == 0);
            Bundle bundle = new Bundle();
            bundle.putString("type", "" + i);
            frag.setArguments(bundle);
            fragments.add(frag);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager());
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        loadWallet();
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When offline, switching tabs loads nothing and shows no message.
                if (NetworkUtil.isNetworkAvailable()) {
                    ((WalletDetailFragment) fragments.get(position)).loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadWallet() {
        if (NetworkUtil.isNetworkAvailable()) {
            ApiManager.getInstance().getMemberRecordApi().getWallet(this);
        } else {
            ToastUtil.showShort(this, R.string.network_unavailable);
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than btn_withdraw opens the transfer screen.
        Class<?> target = v.getId() == R.id.btn_withdraw ? WithdrawCashActivity.class : TransferActivity.class;
        if (validAmount > 0) {
            Intent intent = new Intent(this, target);
            intent.putExtra("valid_amount", validAmount);
            intent.putExtra("show_valid_amount", showValidAmount);
            startActivityForResult(intent, REQUEST_MONEY_OUT);
        } else {
            ToastUtil.showShort(this, "可用余额不足");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible tab is reloaded; the other tabs refresh when they are next selected
        // while online.
        if (requestCode == REQUEST_MONEY_OUT && resultCode == Activity.RESULT_OK) {
            loadWallet();
            ((WalletDetailFragment) fragments.get(viewPager.getCurrentItem())).loadData();
        }
    }

    @Override
    public void onSuccess(int requestCode, String raw, Object entity) {
        super.onSuccess(requestCode, raw, entity);
        switch (requestCode) {
            case 42:
                WalletEntity wallet = (WalletEntity) entity;
                if (wallet.isSuccess() && wallet.items != null && wallet.items.size() > 0) {
                    WalletEntity.WalletItem item = wallet.items.get(0);
                    // Reset first so that an unparsable valid_amount leaves 0 rather than the
                    // previous balance. For example, "12.50" gives 12.5 and the buttons open; a
                    // null or non-numeric value throws, the exception is swallowed, and the
                    // buttons then show the 可用余额不足 toast.
                    validAmount = 0;
                    try {
                        validAmount = Double.parseDouble(item.valid_amount);
                    } catch (Exception e) {
                    }
                    showValidAmount = item.show_valid_amount;
                    balanceView.setText("￥" + showValidAmount);
                } else {
                    ToastUtil.showShort(this, wallet.msg);
                }
                break;
            default:
                break;
        }
    }
}
