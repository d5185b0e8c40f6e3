/*
 * Full-screen image gallery for the URL list in the "imgs" extra, opened at the "position" extra
 * (default 0). Each page is a zoomable image that closes the screen when tapped. A row of dots,
 * one per URL, marks the current page by leaving exactly that dot disabled. finish() is overridden
 * so every exit uses the zoom-out animation.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.view.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends Activity {

    private ArrayList<String> imageUrls;
    private DisplayImageOptions displayOptions;
    private ViewPager pager;
    private int startPosition;
    private LinearLayout dotContainer;
    private List<View> dotViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .showImageOnLoading(R.drawable.ic_empty)
                .build();

        Intent intent = getIntent();
        // getCount and the dot loop both read imageUrls.size(), so this extra must be present.
        imageUrls = intent.getStringArrayListExtra("imgs");
        startPosition = intent.getIntExtra("position", 0);
        pager = findViewById(R.id.pager);
        dotContainer = findViewById(R.id.ll_point);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object item) {
                return view == item;
            }

            @Override
            public Object instantiateItem(ViewGroup view, int position) {
                // A new view is made for each page and removed again in destroyItem, so pages are
                // not kept once the pager discards them.
                ZoomImageView imageView = new ZoomImageView(ImagePagerActivity.this);
                imageView.enableZoom();
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, displayOptions);
                view.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The page-change listener is attached after this call, so it never fires for the starting
        // page. That is why the starting dot is marked by hand further down.
        pager.setCurrentItem(startPosition);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // All dots are enabled, then only the current one is disabled. The bounds check
                // guards against a position with no dot.
                for(View dot : dotViews) {
                    dot.setEnabled(true);
                }
                if(position < dotViews.size()) {
                    dotViews.get(position).setEnabled(false);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        dotViews.clear();
        for(int i = 0; i < this.imageUrls.size(); i++) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.selector_banner_dot);
            // Dot size comes from d_4dp and the gap from d_10dp, both converted to pixels.
            int size = (int) this.getResources().getDimension(R.dimen.d_4dp);
            int margin = (int) this.getResources().getDimension(R.dimen.d_10dp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.rightMargin = margin;
            dotViews.add(dot);
            dotContainer.addView(dot, layoutParams);
        }
        // A start position past the end marks no dot; for example, 3 images with position 5 leave
        // all dots enabled.
        if(dotViews.size() > startPosition) {
            dotViews.get(startPosition).setEnabled(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit uses the zoom-out animation. This covers the tap
        // on an image as well as Back.
        overridePendingTransition(R.anim.no_anim, R.anim.scale_zoom_out);
    }
}
