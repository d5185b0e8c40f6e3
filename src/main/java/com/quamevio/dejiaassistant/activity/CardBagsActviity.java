/*
 * Card wallet screen with two swipeable tabs, entry tickets and coupons, each backed by its own
 * list fragment. A scan button in the title bar opens the barcode scanner with request code 111.
 * When the scanner reports RESULT_OK, the scanned text under "scan_result" is handed to
 * SecureLinkHandler.openLink together with this activity.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TabPagerAdapter;
import com.quamevio.dejiaassistant.fragment.CouponListFragment;
import com.quamevio.dejiaassistant.fragment.TicketListFragment;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.SecureLinkHandler;
import com.quamevio.dejiaassistant.vpi.TabPageIndicator;
import com.quamevio.zxing.CaptureActivity;

import java.util.ArrayList;

/**
 * 卡包主界面
 */
public class CardBagsActviity extends ToolBarActivity {

    TabPageIndicator tabIndicator;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cardbags);
        tabIndicator = $(R.id.page_indicator);
        viewPager = $(R.id.view_pager);
        setupScanButton();
    }

    @Override
    protected void initData() {
        // The title order must match the fragment order below: index 0 is the ticket list and
        // index 1 is the coupon list.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("入场券");
        titles.add("优惠券");

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new TicketListFragment());
        fragments.add(new CouponListFragment());

        pagerAdapter = new TabPagerAdapter(fragments,
                getSupportFragmentManager());
        pagerAdapter.setTitles(titles);

        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached after the pager has its adapter, so it can read the two
        // titles.
        tabIndicator.setViewPager(viewPager);
    }

    @Override
    protected void bindEvent() {

    }

    private void setupScanButton() {
        // 设置标题名称
        toolBarView.setTitleBar("返回", getString(R.string.card_bag), null);
        ImageView ivTitleRight = toolBarView.getIvTitleRight();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.icon_saoyisao);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardBagsActviity.this, CaptureActivity.class);
                startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both the scan request code and RESULT_OK; a cancelled scan or a null intent
        // does nothing.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                //获取扫描结果
                String str = data.getStringExtra("scan_result");
                Logger.logMessage("str: " + str);
                SecureLinkHandler.getInstance().openLink(str, CardBagsActviity.this);
            }
        }
    }
}
