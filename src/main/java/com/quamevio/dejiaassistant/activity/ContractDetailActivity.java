/*
 * Hosts six contract-record tabs in a ViewPager linked to a TabPageIndicator, one
 * ContractListFragment per entry of tabTitles. Each fragment receives its tab index as the string
 * argument "type". Only the first fragment loads by itself; the others load when their page is
 * selected. A caller can preselect a tab through the "currentItem" extra, as ContractActivity does
 * with 4.
 */
package com.quamevio.dejiaassistant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.fragment.ContractListFragment;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

import java.util.ArrayList;

/**
 * 电子币详情
 */
public class ContractDetailActivity extends BaseActivity {
    TabPageIndicator pageIndicator;
    ViewPager viewPager;

    ArrayList<Fragment> fragments;
    TabPagerAdapter pagerAdapter;

    int currentItem = 0;
    /**
     * This order fixes both the tab titles and the "type" argument, "0" to "5", that each fragment
     * receives. Reordering it changes which type a tab requests.
     */
    public static final String[] tabTitles = {"全部", "充值", "违约", "转让", "受让", "支付"};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_contract_detail);
        pageIndicator = $(R.id.page_indicator);
        viewPager = $(R.id.view_pager);

        // Clearing this flag makes ContractActivity hide its title badge on its next resume.
        AppSettings.getInstance().setContractTip(false);

    }

    @Override
    protected void initData() {
        // Defaults to 0, the first tab.
        currentItem = getIntent().getIntExtra("currentItem", 0);
    }

    @Override
    protected void bindEvent() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < tabTitles.length; i++) {
            ContractListFragment frag = new ContractListFragment();
            if (i == 0) {
                // Only tab 0 loads on its own; every other tab waits for onPageSelected.
                frag.setAutoLoad(true);
            }
            Bundle bundle = new Bundle();
            // The tab index is passed as text, for example "3" for the fourth title.
            bundle.putString("type", "" + i);
            frag.setArguments(bundle);
            fragments.add(frag);
        }
        pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager());
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The list reloads each time its page is selected, but only while the network is
                // available; offline, no request is made.
                ContractListFragment frag = (ContractListFragment) fragments.get(position);
                if (NetworkUtil.isNetworkAvailable()) {
                    frag.loadData();
                }
            }
        });
        // 0 is skipped because the pager already starts on the first page.
        if (currentItem > 0) {
            pageIndicator.setCurrentItem(currentItem);
        }
    }

}
