/*
 * Runs a first-launch walkthrough of four full-screen images in a ViewPager, with a row of gray
 * dots and a red dot that follows the swipe. The pages and dots are built once in onCreate.
 * onPageScrolled moves the red dot by the measured dot spacing, and onPageSelected shows the start
 * button only on the last page. Tapping the button records that the guide was seen, opens
 * MainActivity and closes this screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.vp_guide)
    private ViewPager viewPager;
    @ViewInject(R.id.btn_guide)
    private Button startButton;
    @ViewInject(R.id.ll_point)
    private LinearLayout pointContainer;
    @ViewInject(R.id.point_red)
    private View redPoint;
    private GuidePagerAdapter pagerAdapter;

    private List<ImageView> pages = new ArrayList<ImageView>();
    private int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
    /**
     * Zero means "not measured yet". Dot positions only exist after layout, so the spacing is read
     * lazily on the first scroll callback rather than in onCreate.
     */
    private int pointSpacing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);
        // Fills the @ViewInject fields and binds the @OnClick method. It must come after
        // setContentView so the ids can be found in the content.
        ViewUtils.inject(this);
        // The page views are created once and reused by the adapter, so each one has exactly one
        // instance.
        for (int guideImage : guideImages) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(guideImage);
            pages.add(iv);
        }
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // One gray dot per guide image; only the count matters, not the image id. The size comes
        // from d_8dp, but the 20 margin is in raw pixels.
        for (int guideImage : guideImages) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.point_gray);
            int size = (int)getResources().getDimension(R.dimen.d_8dp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.rightMargin = 20;
            pointContainer.addView(point, layoutParams);
        }

    }

    @OnClick(R.id.btn_guide)
    public void guide(View view) {
        // The flag is saved before leaving, and finish() removes the guide from the back stack.
        AppSettings.getInstance().setEnterGuide(true);
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        finish();
    }


    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(pointSpacing == 0) {
            // The gap between the left edges of dots 0 and 1 equals the dot width plus the 20px
            // margin. It needs at least two dots, and there are four here.
            pointSpacing = pointContainer.getChildAt(1).getLeft() - pointContainer.getChildAt(0).getLeft();
        }
        int size = (int)getResources().getDimension(R.dimen.d_8dp);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        // Example: spacing 40, position 1, offset 0.5 gives a leftMargin of 40 + 20 = 60 px,
        // halfway to the third dot. The params are RelativeLayout ones, so redPoint's parent has
        // to be a RelativeLayout.
        layoutParams.leftMargin = (int)(pointSpacing * position + pointSpacing * positionOffset);
        redPoint.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        // With four pages the last index is 3. INVISIBLE keeps the button's space in the layout on
        // the other pages.
        if(position == (pagerAdapter.getCount() - 1)) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Serves the prebuilt views. Each view is its own key object, so isViewFromObject is an
     * identity check.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ImageView item = pages.get(position);
            // Because the same ImageView instance is reused, it must have been removed by
            // destroyItem before it is added again.
            viewPager.addView(item);
            return item;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageView frameLayout = pages.get(position);
            viewPager.removeView(frameLayout);
        }
    }
}
