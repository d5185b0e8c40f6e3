/*
 * Stores one gesture per user in the private "gesture" preferences, keyed by the current user's
 * number, as a hex SHA-1 digest of the cell sequence. saveLockPattern and checkPattern both go
 * through the same digest, so a check matches only the same cells in the same order. A separate
 * "closed" flag, set by close and reset by every save, is what isInitialized reports.
 */
package com.quamevio.dejiaassistant.gesture;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.LockPatternView;

import java.security.MessageDigest;
import java.util.List;

/**
 * 手势密码的存储：每个用户一份，只保存手势的 SHA-1 摘要。
 */
public class LockPatternUtils {
	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences("gesture", Context.MODE_PRIVATE);
	}

	private static String key() {
		// Read again on every call, so after a user switch each method works on the new user's
		// entry.
		return "pattern" + AppSettings.getInstance().getUserInfo().getUserNo();
	}

	private static String digest(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each cell adds row*3+column to the string; row 1, column 2 adds 5.
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 手势存储已打开（close 之后要重新保存手势才会打开） */
	public boolean isInitialized() {
		return !prefs.getBoolean("closed", false);
	}

	public boolean savedPatternExists() {
		return prefs.contains(key());
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		prefs.edit().putString(key(), digest(pattern)).putBoolean("closed", false).apply();
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = prefs.getString(key(), null);
		return saved != null && saved.equals(digest(pattern));
	}

	public void clearLockPattern() {
		prefs.edit().remove(key()).apply();
	}

	/** 放弃当前用户的手势并关闭存储，直到重新设置手势 */
	public void close() {
		prefs.edit().remove(key()).putBoolean("closed", true).apply();
	}
}
