/*
 * Hosts MemberListFragment and ActivateFragment in a ViewPager, with two clickable tabs above it.
 * A tab click goes through switchTab, which restyles the tabs and moves the pager. A swipe goes
 * through onPageSelected, which only restyles them. selectTab always resets both tabs first, so
 * for index 0 or 1 exactly one tab is blue and shows its underline. The add button opens
 * registration only when the user's register auth is "Y".
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.Reg1Activity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberTabFragment extends BaseFragment implements View.OnClickListener {
	private ImageView backButton;
	private ImageView addMemberButton;
	/**
	 * Each tab is a clickable container holding a label and an underline view. The label's colour
	 * and the underline's visibility mark the selected tab.
	 */
	private RelativeLayout memberTab, activateTab;
	private TextView memberText, memberLine;
	private TextView activateText, activateLine;
	private ViewPager viewPager;
	// 会员管理fragment页导航页集合
	private List<Fragment> fragments;
	private FragmentPagerAdapter pagerAdapter;

	@Override
	protected View createView() {
		View view = inflater.inflate(R.layout.hui_yuan_fragment, null);
		backButton = findView(view, R.id.iv_back);
		addMemberButton = findView(view, R.id.iv_add_member);

		memberTab = findView(view, R.id.rl_member_tab);
		memberText = findView(view, R.id.tv_member);
		memberLine = findView(view, R.id.tv_member_line);

		activateTab = findView(view, R.id.rl_activate);
		activateText = findView(view, R.id.tv_activate);
		activateLine = findView(view, R.id.tv_activate_line);

		viewPager = findView(view, R.id.view_pager);
		return view;
	}

	@Override
	protected void initData() {
		initPager();
	}

	private void initPager() {

		// 初始化导航页集合
		fragments = new ArrayList<Fragment>();
		Fragment memberFragment = new MemberListFragment();
		Fragment activateFragment = new ActivateFragment();

		// 添加导航页到集合当中
		fragments.add(memberFragment);
		fragments.add(activateFragment);

		// getCount() returns the fragment count and getItem(position) returns the fragment at that index. The
		// order of fragments is therefore the tab index used by selectTab and switchTab.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()){

			@Override
			public int getCount() {
				// Reads the list on each call, so the pager shows exactly the two pages added
				// above.
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};

		// 给ViewPager设置适配器
		viewPager.setAdapter(pagerAdapter);

		// 设置onPageChangeListener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 监听到页面改变的事件
			public void onPageSelected(int page) {
				// 得到当前显示的Fragment的下标
				int currentItem = viewPager.getCurrentItem();
				// 把当前页导航的样式设置为currentItem
				selectTab(currentItem);
				switch (currentItem) {
				case 0:
					break;
				case 1:
					break;

				default:
					break;
				}
			}

			// 监听到页面滑动过程的事件
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int value) {
			}
		});

		// Highlights the first tab and shows the first page when the pager is first set up.
		switchTab(0);

	}

	private void selectTab(int i) {
		// Because both tabs are cleared first, an index other than 0 or 1 leaves no tab
		// highlighted.
		resetTabs();
		switch (i) {
		case 0:
			memberText.setTextColor(getResources().getColor(R.color.bg_blue_normal));
			memberLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			activateText.setTextColor(getResources().getColor(R.color.bg_blue_normal));
			activateLine.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void resetTabs() {
		memberText.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
		// INVISIBLE rather than GONE keeps the underline's space, so the tab's height does not
		// change when it is hidden.
		memberLine.setVisibility(View.INVISIBLE);
		activateText.setTextColor(getResources().getColor(R.color.textcolor_gray_dark));
		activateLine.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initViews() {
		backButton.setOnClickListener(this);
		addMemberButton.setOnClickListener(this);
		memberTab.setOnClickListener(this);
		activateTab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_add_member:
			// Registration opens only for exactly "Y". Any other value, including null, shows the
			// not-authorised toast.
			if ("Y".equals(AppSettings.getInstance().getUserInfo().getRegisterAuth())) {
				Intent intent = new Intent(activity, Reg1Activity.class);
				startActivity(intent);
			} else {
				ToastUtil.showShort(getActivity(), "当前用户未授权，不可注册会员");
			}
			break;
		case R.id.rl_member_tab:
			switchTab(0);
			break;
		case R.id.rl_activate:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换Tab并修改显示TextView效果
	 */
	private void switchTab(int position) {
		selectTab(position);
		// When this changes the page, the pager's listener calls selectTab again with the same
		// index. The style is applied twice with the same result.
		viewPager.setCurrentItem(position);
	}
}
