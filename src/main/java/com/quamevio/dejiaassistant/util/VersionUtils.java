/*
 * Reads the versionName of this app, or of a named package, from the PackageManager.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 版本信息
 * 
 */
public class VersionUtils {

	public static String getVersionName(Context context) {
		return getVersionName(context, null);
	}

	/**
	 * A null packageName means this app; any lookup exception yields an empty string instead.
	 */
	public static String getVersionName(Context context, String packageName) {
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

}
