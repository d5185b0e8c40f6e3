/*
 * Leaderboard screen with two tabs, 贡献榜 and 增速榜, each a CelebrityFragment given a category_id
 * argument of "1" or "2". Only the first fragment is created with setAutoLoad(true). Every later
 * page selection calls loadData on the chosen fragment when the network is available. The search
 * icon opens RankingSearchActivity with the category of the page currently shown. Unlike the other
 * screens here, it extends BaseActivity and looks up its own ToolBarView.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.fragment.CelebrityFragment;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

import java.util.ArrayList;

public class CelebrityActivity extends BaseActivity {

    TabPageIndicator tabIndicator;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    ArrayList<Fragment> fragments;
    ToolBarView toolBar;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_celebrity);
        tabIndicator = $(R.id.page_indicator);
        viewPager = $(R.id.view_pager);
        toolBar = $(R.id.mToolBar);
        ImageView ivTitleRight = toolBar.getIvTitleRight();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.search);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //榜单分类 1：贡献榜；2：增速榜
                String cid = String.valueOf(viewPager.getCurrentItem() + 1);

                startActivity(new Intent(CelebrityActivity.this, RankingSearchActivity.class).putExtra("category_id", cid));
            }
        });
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();

        // Exactly two fragments, matching the two titles passed to the adapter below; both lists
        // must change together.
        for (int i = 0; i < 2; i++) {
            CelebrityFragment celebrityFragment = new CelebrityFragment();

            celebrityFragment.setAutoLoad(i == 0);

            Bundle fragmentArgs = new Bundle();
            //榜单分类 1：贡献榜；2：增速榜
            fragmentArgs.putString("category_id", (i + 1) + "");

            celebrityFragment.setArguments(fragmentArgs);
            fragments.add(celebrityFragment);
        }
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new TabPagerAdapter(fragments,
                getSupportFragmentManager());
        pagerAdapter.setTitles(new String[]{"贡献榜", "增速榜"});
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    protected void bindEvent() {
        // The listener is set on the indicator rather than the pager, and it is the only page
        // listener set here.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The cast relies on initData having filled fragments only with CelebrityFragment,
                // in page order.
                CelebrityFragment celebrityFragment = (CelebrityFragment) fragments.get(position);

                // Runs on every selection, including a return to a page already shown; with no
                // network the fragment is left as it is.
                if (NetworkUtil.isNetworkAvailable()) {
                    celebrityFragment.loadData();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }
}
