/*
 * Pages through a list of image URLs, inflating one view per page and loading its image with
 * Universal Image Loader, using the application's shared display options. Tapping a page opens
 * ImagePagerActivity with the whole URL list and the tapped position, with a zoom-in transition.
 * Each page's view is itself the key returned from instantiateItem. That is why isViewFromObject
 * compares by identity and destroyItem casts the key back to a View to remove it.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.image.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ImagePagerAdapter extends PagerAdapter {

	private Activity activity;
	private List<String> imageUrls;

	public ImagePagerAdapter(Activity activity, List<String> imageUrls) {
		this.activity = activity;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_image, null);
		ImageView iv_image = view.findViewById(R.id.iv_image);
		// An empty list means getCount is also 0, so the pager normally asks for no page; this
		// guard only covers that case.
		if (imageUrls.size() > 0) {
			String url = imageUrls.get(position);
			DisplayImageOptions loadImageOption = MyApplication.getInstance().getLoadImageOptions();
			ImageLoader.getInstance().displayImage(url,iv_image,loadImageOption,new ImageLoadListener(iv_image,ImageView.ScaleType.CENTER_CROP));
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				// The list given to the constructor must be an ArrayList, or this cast throws when
				// a page is tapped.
				ArrayList<String> list = (ArrayList<String>) imageUrls;
				intent.putStringArrayListExtra("imgs", list);
				intent.putExtra("position", position);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.scale_zoom_in, R.anim.no_anim);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
