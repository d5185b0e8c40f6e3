/*
 * Shows shop earnings as two swipeable pages, unsettled first and settled second, under a sliding
 * tab strip. initView creates the fragments and titles, and initData joins the adapter and tab
 * strip to the pager. The adapter reads the fragment list and the static title list by the same
 * position, so both lists must stay in the same order.
 */
package com.quamevio.dejiaassistant.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.fragment.EarnListFragment;
import com.quamevio.dejiaassistant.fragment.EarnListFragment2;
import com.quamevio.dejiaassistant.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 店内收益
 * 
 */
public class MallIncomeActivity extends BaseActivity {
    /**
     * Static and rebuilt with a new list in each initView, so it reflects the most recently
     * created instance.
     */
    public static List<String> tabTitles;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private EarnListFragment settledFragment; // 已结算
    private EarnListFragment2 unsettledFragment; //  未结算

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mall_income);

        // pagertab
        tabStrip = $(R.id.pageTabStrip);
        viewPager = $(R.id.viewPager);
        fragments = new ArrayList<Fragment>();

        tabTitles = new ArrayList<String>();
        
        settledFragment = new EarnListFragment();
        unsettledFragment = new EarnListFragment2();
        
        // Add order sets page order: position 0 is unsettled and position 1 is settled, matching
        // the titles added below.
        fragments.add(unsettledFragment);
        fragments.add(settledFragment);
        tabTitles.add("未结算收益");
        tabTitles.add("已结算收益");

    }

    @Override
    protected void initData() {
    	// The adapter must be set before the strip is given the pager, because the strip reads
    	// page titles from the adapter.
    	viewPager.setAdapter(new IncomePagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void bindEvent() {
    	 // The listener is registered on the strip rather than the pager, and its callbacks are
    	 // empty, so page changes trigger nothing here.
    	 tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

             @Override
             public void onPageSelected(int position) {
             }

             @Override
             public void onPageScrolled(int position, float arg1, int arg2) {

             }

             @Override
             public void onPageScrollStateChanged(int arg0) {

             }
         });
    }

    /**
     * Serves pages from the prebuilt fragment list. FragmentPagerAdapter keeps visited fragments
     * attached in memory rather than recreating them.
     */
    private class IncomePagerAdapter extends FragmentPagerAdapter {

        public IncomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

    }
    
}
