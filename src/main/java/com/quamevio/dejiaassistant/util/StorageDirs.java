/*
 * Resolves the app's storage folders: images, splash, chat images, the root files folder and the
 * cache. Each getter prefers the app-specific folder on mounted external storage. When the system
 * returns null for that folder, it builds the same path by hand, and when external storage is not
 * mounted it falls back to internal storage. Every directory getter creates the folder if it is
 * missing. Splash images download to a ".tmp" file and are renamed to ".jpg" on success, so the
 * path from getImageFile exists only once a download has finished.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quamevio.dejiaassistant.activity.MyApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class StorageDirs {

	/**
	 * A "spalsh" subfolder of getImageDir, created on demand.
	 */
	public static File getSplashDir() {
		File file = new File(getImageDir(), "spalsh");
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/** The app's own folder on external storage, for when the system can't name it (it returns null). */
	private static File getAppDirOnExternalStorage(Context context, String path) {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/" + path);
	}

	/**
	 * Three outcomes: the system's external "images" folder, the hand-built Android/data path when
	 * that is null, or "images" under internal files when storage is not mounted.
	 */
	public static File getImageDir() {
		Context context = MyApplication.getInstance();
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalFilesDir("images");
			if (file == null) {
				file = getAppDirOnExternalStorage(context, "files/images");
			}
		} else {
			file = new File(context.getFilesDir(), "images");
		}

		// mkdirs also creates missing parents; its result is not checked, so the path is returned
		// whether or not creation succeeded.
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * Same fallback order as getImageDir, but for the root files folder rather than a subfolder.
	 */
	public static File getExternalFilesDir() {
		Context context = MyApplication.getInstance();
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalFilesDir(null);
			if (file == null) {
				file = getAppDirOnExternalStorage(context, "files");
			}
		} else {
			file = context.getFilesDir();
		}

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * Same fallback order, using the external or internal cache folder.
	 */
	public static File getCacheDir() {
		Context context = MyApplication.getInstance();
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalCacheDir();
			if (file == null) {
				file = getAppDirOnExternalStorage(context, "cache");
			}
		} else {
			file = context.getCacheDir();
		}

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * Derives the same ".jpg" name as the target in downloadSplash, so it points at the finished
	 * splash image.
	 */
	public static File getImageFile(String url) {
		return new File(getSplashDir() + File.separator + NetworkUtil.toFileName(url) + ".jpg");
	}

	public static void downloadSplash(String url) {
		final File temp = new File(getSplashDir() + File.separator + NetworkUtil.toFileName(url) + ".tmp");
		final File target = new File(getSplashDir() + File.separator + NetworkUtil.toFileName(url) + ".jpg");
		// An existing target means the image was already fetched, so no request is made.
		if (target.exists()) {
			return;
		}

		// Each call creates its own HttpUtils instead of sharing one.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, temp.getAbsolutePath(), true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Logger.logMessage("onLoading:" + total + ",current:" + current + ",downloading:" + isUploading);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Logger.logMessage("onFailure splash:");
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Logger.logMessage("onSuccess splash:");
				// The rename happens only on success; a failure leaves the ".tmp" file and no
				// ".jpg".
				temp.renameTo(target);
			}

		});
	}

	public static File getAreaJsonFile() {
		File dir = getExternalFilesDir();
		return new File(dir, "area.json");
	}

	/**
	 * The extension is whatever FileUtils.getFileNameFromUrl returns, or "png" when that is empty,
	 * placed after the name from NetworkUtil.toFileName.
	 */
	public static File getChatImageFile(String url) {
		String fileName = FileUtils.getFileNameFromUrl(url);
		if (TextUtils.isEmpty(fileName)) {
			fileName = "png";
		}
		File file = new File(getChatImgDir() + File.separator + NetworkUtil.toFileName(url) + "." + fileName);
		return file;
	}

	/**
	 * Same fallback order as getImageDir, with a "chat_img" subfolder.
	 */
	public static File getChatImgDir() {
		Context context = MyApplication.getInstance();
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalFilesDir("chat_img");
			if (file == null) {
				file = getAppDirOnExternalStorage(context, "files/chat_img");
			}
		} else {
			file = new File(context.getFilesDir(), "chat_img");
		}

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}
}
