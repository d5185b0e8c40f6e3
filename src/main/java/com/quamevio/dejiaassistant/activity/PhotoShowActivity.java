/*
 * Shows one image in a zoomable PhotoView. The image comes from the photo_uri extra through
 * Universal Image Loader, or from a drawable resource id in the PHOTO_ID extra.
 */
package com.quamevio.dejiaassistant.activity;

import android.graphics.Bitmap;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class PhotoShowActivity extends BaseActivity {

	private PhotoView photoView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_photoshow);
		photoView = findView(R.id.iv_photo);
	}

	@Override
	protected void initData() {
		try {
			String imgUri = getIntent().getStringExtra("photo_uri");
			if (!StringUtil.isEmpty(imgUri)) {
				// Empty or failed loads show ic_empty; RGB_565 uses 2 bytes per pixel instead of
				// 4, and results are cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.ic_empty)
						.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imgUri.toString(),
						photoView, options);
			}
		} catch (Exception e) {
		}
		
		try {
			// -1 marks an absent extra, so no resource is set.
			int id = getIntent().getIntExtra("PHOTO_ID", -1);
			if (-1 != id) {
				photoView.setImageResource(id);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void bindEvent() {

	}
}
