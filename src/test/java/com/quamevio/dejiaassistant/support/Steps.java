package com.quamevio.dejiaassistant.support;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.ServiceArea;

/** Steps of the customer-service tests: the area's state, a photo to pick. */
final class Steps {
	private Steps() {
	}

	static ServiceArea.State state() {
		return BackendServer.get().store.get(ServiceArea.State.class);
	}

	/** A photo in the gallery (a small JPEG file) */
	static String photo(Activity activity, String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
