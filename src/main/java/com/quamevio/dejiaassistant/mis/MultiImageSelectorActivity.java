/*
 * Reads its options from the intent in initData, scans the media store once into images, and shows
 * them in a grid whose adapter reads images, selected and showCamera directly. A tap opens the
 * camera, returns one path at once in single mode, or toggles a path in selected and refreshes the
 * grid and the Done counter. Done, a single pick and a successful photo all leave through
 * returnResult. The camera's target file is kept in cameraFile and saved with the instance state,
 * so the photo can still be found if the activity is recreated while the camera runs.
 */
package com.quamevio.dejiaassistant.mis;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CameraUtil;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：列出设备上的图片（媒体库，新的在前）。多选模式最多勾选 max_select_count 张，点右上角
 * 完成；单选模式点一张即返回。show_camera 时第一格拍照，拍好的照片随已选图片一起返回。
 * 结果为 RESULT_OK，select_result 中是图片文件路径（ArrayList&lt;String&gt;）。
 */
public class MultiImageSelectorActivity extends ToolBarActivity implements AdapterView.OnItemClickListener {

	/** 最多可选几张（默认 9） */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 选择模式：MODE_SINGLE 或 MODE_MULTI（默认） */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 是否显示拍照格 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 多选时预先勾选的图片路径 */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	/** 结果：所选图片路径 */
	public static final String EXTRA_RESULT = "select_result";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private GridView gridView;
	private ImageAdapter adapter;

	private int maxCount;
	private int mode;
	private boolean showCamera;
	/**
	 * Paths in grid order, newest first, filled once by loadImages before the adapter is created.
	 */
	private final List<String> images = new ArrayList<String>();
	/**
	 * Ticked paths in tick order. In multi mode it starts with the default list, so it may hold
	 * paths the grid does not show, and the Done count includes them.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private File cameraFile;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_multi_image_selector);
		gridView = $(R.id.gridview);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		// Single mode ignores the defaults, since a tap there returns at once and nothing stays
		// ticked.
		if (mode == MODE_MULTI && defaults != null) {
			selected.addAll(defaults);
		}

		loadImages();
		// Created only after showCamera is read, because the adapter fixes its camera offset when
		// it is constructed.
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);

		updateTitles();
	}

	@Override
	protected void bindEvent() {
		bindBackClick();
		gridView.setOnItemClickListener(this);
		toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				returnResult(selected);
			}
		});
	}

	/** 媒体库中的图片，按加入时间从新到旧；文件已不存在的跳过 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves images empty; the grid then shows only the camera cell, if there is
		// one.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).exists()) {
					images.add(path);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/** 多选时右上角为"完成(已选/最多)" */
	private void updateTitles() {
		toolBarView.setTitles("返回", "Pictures",
				mode == MODE_MULTI ? "Done(" + selected.size() + "/" + maxCount + ")" : null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showCamera && position == 0) {
			openCamera();
			return;
		}
		String path = (String) adapter.getItem(position);
		if (mode == MODE_SINGLE) {
			ArrayList<String> result = new ArrayList<String>();
			result.add(path);
			returnResult(result);
			return;
		}
		// Unticking always works; a new tick is refused once the limit is reached. With the
		// default limit 9 and 9 ticked, tapping an unticked picture only shows the toast, while
		// tapping a ticked one drops the count to 8.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			ToastUtil.showShort(this, "You can choose at most " + maxCount + " pictures");
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateTitles();
	}

	private void openCamera() {
		// In multi mode the photo would be one picture more than those already ticked, so the
		// camera is refused once the limit is reached.
		if (mode == MODE_MULTI && selected.size() >= maxCount) {
			ToastUtil.showShort(this, "You can choose at most " + maxCount + " pictures");
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastUtil.showShort(this, R.string.sdcard_unavailable);
			return;
		}
		// The camera is another app: coming back from it must not count as returning from background.
		AppSettings.getInstance().setJumpOtherApplications(true);
		// Named by the current time in milliseconds, so each shot gets a new file in the image
		// directory.
		cameraFile = new File(StorageDirs.getImageDir(), System.currentTimeMillis() + ".jpg");
		CameraUtil.takePhoto(this, Uri.fromFile(cameraFile), REQUEST_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path survives recreation of the activity while the camera is in front, so
		// onActivityResult can still find the photo.
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("camera_file");
		if (path != null) {
			cameraFile = new File(path);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo is returned at once, together with the pictures already ticked.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			ArrayList<String> result = new ArrayList<String>();
			// Single mode returns only the photo; multi mode puts it after the ticked paths.
			if (mode == MODE_MULTI) {
				result.addAll(selected);
			}
			result.add(cameraFile.getAbsolutePath());
			returnResult(result);
		}
	}

	/**
	 * Every exit with a result ends here, always with RESULT_OK, even when paths is empty, as with
	 * Done and nothing ticked.
	 */
	private void returnResult(ArrayList<String> paths) {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		/**
		 * 1 when the first cell is the camera, else 0; grid position minus offset is the index
		 * into images.
		 */
		private final int offset = showCamera ? 1 : 0;

		@Override
		public int getCount() {
			return images.size() + offset;
		}

		/** The image path, or null for the camera cell. */
		@Override
		public Object getItem(int position) {
			// With the camera shown, position 0 gives null and position 3 gives images.get(2).
			return position < offset ? null : images.get(position - offset);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.item_mis_image, parent, false);
			}
			ImageView imageView = ViewCache.get(convertView, R.id.iv_image);
			View cameraText = ViewCache.get(convertView, R.id.tv_camera);
			CheckBox checkBox = ViewCache.get(convertView, R.id.cb_check);
			String path = (String) getItem(position);
			if (path == null) {
				// Cancels any load still pending on a recycled view, so an earlier picture cannot
				// land in the camera cell.
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				imageView.setImageDrawable(null);
				cameraText.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage("file://" + path, imageView,
						MyApplication.getInstance().getBgImageOptions());
				cameraText.setVisibility(View.GONE);
				checkBox.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
				// Set on every bind, because recycled views would otherwise keep another picture's
				// tick.
				checkBox.setChecked(selected.contains(path));
			}
			return convertView;
		}
	}
}
