/*
 * Builds a two-tab after-sales screen: a ViewPager holds an order-list fragment and a
 * service-progress fragment, and a tab indicator bound to that pager shows the two titles.
 */
package com.quamevio.dejiaassistant.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.fragment.ServiceOrderFragment;
import com.quamevio.dejiaassistant.fragment.ServiceProcessFragment;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

import java.util.ArrayList;

/***
 * 售后服务
 * **/
public class AfterSalesActivity extends BaseActivity {
	TabPageIndicator tabIndicator;
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_after_sales);
		tabIndicator = findView(R.id.page_indicator);
		viewPager = findView(R.id.view_pager);
	}

	@Override
	protected void initData() {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles are added in the same order as the fragments below, so each title sits at the
		// index of its fragment.
		titles.add("订单列表");
		titles.add("售后进度");
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ServiceOrderFragment());
		fragments.add(new ServiceProcessFragment());
		pagerAdapter = new TabPagerAdapter(fragments, getSupportFragmentManager());
		pagerAdapter.setTitles(titles);
		viewPager.setAdapter(pagerAdapter);
		// The indicator is bound after the adapter is set, so the pager already has its pages.
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	protected void bindEvent() {
	}

}
