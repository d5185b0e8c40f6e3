/*
 * Shows a two-page form (phone and email) whose toolbar title, prompt text, icon and tab titles
 * depend on the "mallType" intent extra. initView creates one PhoneBindFragment per page with its
 * index and the mall type. initData then applies the mode's setup before attaching the adapter, so
 * the labels are ready when the tab strip first reads them. The pager adapter pairs the fragments
 * and titles lists by position.
 */
package com.quamevio.dejiaassistant.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.fragment.PhoneBindFragment;
import com.quamevio.dejiaassistant.view.PagerSlidingTabStrip;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class MallInfoActivity extends BaseActivity {

    private ToolBarView toolBar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView infoText;

    private List<Fragment> fragments;
    private List<String> titles;
    /**
     * Read from the intent in initView; initData calls equals on it, so the extra must be present.
     */
    private String mallType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mall_info);

        toolBar = $(R.id.mToolBar);
        tabStrip = $(R.id.tabLayout);
        viewPager = $(R.id.viewpager);
        infoText = $(R.id.tv_info);
        fragments = new ArrayList<Fragment>();
        titles = new ArrayList<>();
        titles.add("手机号注册");
        titles.add("邮箱注册");

        mallType = getIntent().getStringExtra("mallType");
        // One fragment per default title: index 0 for phone and index 1 for email, each given the
        // same mall type.
        for (int i = 0; i < titles.size(); i++) {
            PhoneBindFragment phoneBindFragment = new PhoneBindFragment(i, mallType);
            fragments.add(phoneBindFragment);
        }

    }

    @Override
    protected void initData() {
        // Only these three values change the screen; any other mall type keeps the layout's
        // default title and text.
        if (mallType.equals("connectMall")) {
            setupConnectMall();
        } else if (mallType.equals("creatMall")) {
            setupCreateMall();
        } else if (mallType.equals("bindMall")) {
            setupBindMall();
        }


        // The adapter is attached after the setup step so the tab strip reads the final titles.
        viewPager.setAdapter(new InfoPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void bindEvent() {
        // Page-change callbacks are empty, so switching between phone and email pages triggers no
        // extra work.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Sets the create-mode toolbar title, prompt text and top icon.
     */
    private void setupCreateMall() {
        titles.add("手机号注册");
        titles.add("邮箱注册");

        toolBar.setTextTitleCenter("创建电商");
        infoText.setText("填写以下信息后，即可创建电商");

        Drawable drawable = getResources().getDrawable(R.mipmap.icon_chuangjiandianshang_dianpu);
        // setCompoundDrawables draws nothing unless the bounds are set, so they are set to the
        // drawable's intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        infoText.setCompoundDrawables(null, drawable, null, null);

    }

    private void setupConnectMall() {
        // Clears the titles and adds the two "关联" labels, so the list again has one title per
        // fragment.
        titles.clear();
        titles.add("手机号关联");
        titles.add("邮箱关联");

        toolBar.setTextTitleCenter("关联电商");
        infoText.setText("填写以下信息后，即可关联电商");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_chuangjiandianshang_guanlian);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        infoText.setCompoundDrawables(null, drawable, null, null);

    }

    private void setupBindMall() {
        // Uses the same link titles as connect mode, but with a different toolbar title, prompt
        // and icon.
        titles.clear();
        titles.add("手机号关联");
        titles.add("邮箱关联");

        toolBar.setTextTitleCenter("绑定账号");
        infoText.setText("填写以下信息后，即可绑定登录账号");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dianshang_bangding);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        infoText.setCompoundDrawables(null, drawable, null, null);

    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen page fragments and save their state. Pages
     * still come from the fixed fragment list by position, and the page count follows that list's
     * size.
     */
    private class InfoPagerAdapter extends FragmentStatePagerAdapter {

        public InfoPagerAdapter(FragmentManager fm) {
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
            return titles.get(position);
        }
    }
}
