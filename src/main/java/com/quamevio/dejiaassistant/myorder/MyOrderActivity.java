/*
 * Order list screen with six status tabs and a title drop-down that picks an order type. Each tab
 * is an OrderListFragment in a ViewPager, and its tab index is passed as the "tab" argument. Only
 * the first tab loads at creation; a tab also loads when it is selected and the current tab loads
 * on resume, each only while the network is available. The drop-down lists up to four type names
 * taken from preference settings. Picking one maps the name to a numeric type and gives that type
 * to every fragment.
 */
package com.quamevio.dejiaassistant.myorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.fragment.OrderListFragment;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.view.ActionSheet;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单tab
 * 
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	ImageView backIcon;
	TextView titleText;
	RelativeLayout titleBar;

	TabPageIndicator tabIndicator;
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;
	ArrayList<Fragment> fragments;

	// view
	ActionSheet orderTypePopup;
	View shieldView;

	// data
	private String[] tabTitles = { "全部", "待付款", "待发货", "待收货", "已收货", "其它" };
	/**
	 * The one default entry feeds the first title text before loadOrderTypes replaces the array.
	 */
	private String[] orderTypes = { "全部订单" };
	/**
	 * Index into orderTypes of the current type; it starts at 0 and is preselected when the popup
	 * opens.
	 */
	private int selectedIndex = 0;

	@Override
	protected void initView() {
		setTheme(R.style.ActionSheetStyleiOS7);
		setContentView(R.layout.order_activity_myorder);

		tabIndicator = $(R.id.page_indicator);
		viewPager = $(R.id.view_pager);

		titleBar = $(R.id.rl_title);
		backIcon = titleBar.findViewById(R.id.iv_back);
		titleText = titleBar.findViewById(R.id.tv_title);
		// Set from the default array before loadOrderTypes runs, so the title reads "全部订单" even
		// when the first loaded setting differs.
		titleText.setText(orderTypes[0]);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_arrow_down, 0);
		titleText.getPaint().setFakeBoldText(true);
		loadOrderTypes();
	}

	private void loadOrderTypes() {
		// Left as an empty array when all four settings are empty, and the popup then has no
		// items.
		orderTypes = null;
		orderTypes = new String[] {};
		List<String> list = new ArrayList<String>();
		String selfOrder = ModelEnginePrefs.getInstance()
				.getSelfSetting005001();
		String firstOrder = ModelEnginePrefs.getInstance()
				.getSelfSetting005002();
		String heavyOrder = ModelEnginePrefs.getInstance()
				.getSelfSetting005003();
		String extraOrder = ModelEnginePrefs.getInstance()
				.getSelfSetting005004();
		// Only non-empty settings are added, in the order 005001 to 005004; e.g. if only the
		// second and fourth are set, orderTypes holds those two names at indexes 0 and 1.
		if (!TextUtils.isEmpty(selfOrder)) {
			list.add(selfOrder);
		}
		if (!TextUtils.isEmpty(firstOrder)) {
			list.add(firstOrder);
		}
		if (!TextUtils.isEmpty(heavyOrder)) {
			list.add(heavyOrder);
		}
		if (!TextUtils.isEmpty(extraOrder)) {
			list.add(extraOrder);
		}
		if (list != null && !list.isEmpty()) {
			orderTypes = list.toArray(new String[list.size()]);
		}
	}

	@Override
	protected void initData() {
		fragments = new ArrayList<Fragment>();
		// Six fragments, one per entry of tabTitles, so a page index equals the tab argument of
		// its fragment.
		for (int i = 0; i < 6; ++i) {
			OrderListFragment fragment = new OrderListFragment();
			Bundle args = new Bundle();
			args.putString("tab", String.valueOf(i));
			fragment.setArguments(args);
			// Every tab starts with type "0" until the drop-down changes it.
			fragment.setOrderType("0");
			// Only tab 0 is flagged to load at creation; the other tabs load when selected.
			fragment.setNeedLoad(i == 0);
			fragments.add(fragment);
		}
		pagerAdapter = new TabPagerAdapter(fragments,
				getSupportFragmentManager());
		pagerAdapter.setTitles(tabTitles);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	protected void bindEvent() {
		titleText.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Loads the newly selected tab, but only when the network is available; offline,
				// the page keeps what it had.
				OrderListFragment fragment = (OrderListFragment) fragments
						.get(index);
				if (NetworkUtil.isNetworkAvailable()) {
					fragment.loadData();
				}
			}

			@Override
			public void onPageScrolled(int index, float value, int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the visible tab on each resume, which includes the first time the screen is
		// shown.
		int index = viewPager.getCurrentItem();
		OrderListFragment fragment = (OrderListFragment) fragments.get(index);
		if (NetworkUtil.isNetworkAvailable()) {
			fragment.loadData();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			// init popup
			initOrderTypePopup();
			shieldView.setVisibility(View.VISIBLE);
			orderTypePopup.setSelection(selectedIndex);
			orderTypePopup.showAsDropDown(titleBar);
			titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_up, 0);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initOrderTypePopup() {
		// Created only once, so the items reflect orderTypes as it was at the first tap.
		if (null == orderTypePopup) {
			shieldView = findViewById(R.id.view_shield);
			// init order type
			List<ActionSheet.Item> items = new ArrayList<ActionSheet.Item>();
			for (int i = 0, len = orderTypes.length; i < len; ++i) {
				items.add(new ActionSheet.Item(orderTypes[i]));
			}
			orderTypePopup = ActionSheet.create(MyOrderActivity.this, items,
					ScreenUtil.getDisplayMetrics2(MyOrderActivity.this).widthPixels, true);
			// set order type item click listener
			orderTypePopup
					.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
						@Override
						public void onItemClick(ActionSheet sheet, int index) {
							// Picking the type that is already selected does nothing.
							if (selectedIndex != index) {
								titleText.setText(orderTypes[index]);
								int value = -1;
								// Maps the name to a type: "全部订单" gives 0, "首购订单" 1, "重消订单" 2,
								// "辅消订单" 3, anything else 0. Every fragment gets the same value;
								// setOrderType clears its rows and, once its view is made, loads
								// them again.
								for (Fragment fragment : fragments) {
									if (TextUtils.equals(orderTypes[index],
											"全部订单")) {
										value = 0;
									} else if (TextUtils.equals(
											orderTypes[index], "首购订单")) {
										value = 1;
									} else if (TextUtils.equals(
											orderTypes[index], "重消订单")) {
										value = 2;
									} else if (TextUtils.equals(
											orderTypes[index], "辅消订单")) {
										value = 3;
									} else {
										value = 0;
									}
									((OrderListFragment) fragment)
											.setOrderType("" + value);
								}
								// Stored so the next opening of the popup preselects this entry.
								selectedIndex = index;
							}
						}
					});
			// On dismiss, the arrow turns back down and the shield view is hidden.
			orderTypePopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							titleText.setCompoundDrawablesWithIntrinsicBounds(0,
									0, R.drawable.icon_arrow_down, 0);
							shieldView.setVisibility(View.GONE);
						}
					});
		}
	}
}
