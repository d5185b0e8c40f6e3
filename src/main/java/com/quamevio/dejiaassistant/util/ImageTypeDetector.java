/*
 * Classifies a file by its first three bytes, read as uppercase hex and matched against four fixed
 * prefixes to give codes 1 to 4. A file that matches none, or cannot be read, gives 0. ImageUtils
 * uses code 1 to pick JPEG output.
 */
package com.quamevio.dejiaassistant.util;

import android.text.TextUtils;

import java.io.FileInputStream;

public class ImageTypeDetector {

	private static String readFileHeader(String filePath) {
		String hexValue = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(filePath);
			byte[] b = new byte[3];
			// A short file leaves the remaining bytes at 0, so the header is still six hex
			// characters; only an exception leaves it null.
			is.read(b, 0, b.length);
			hexValue = bytesToHex(b);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
		System.out.println("header:" + hexValue);
		return hexValue;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				// Masking turns a negative byte such as -1 into 255, and the padding below turns
				// 10 into "0A".
				int v = bytes[i] & 0xFF;
				String hv = Integer.toHexString(v).toUpperCase();
				if (hv.length() < 2) {
					sb.append(0);
				}
				sb.append(hv);
			}
			return sb.toString();
		}
		return null;
	}

	public static int detectImageType(String filePath) {
		String header = readFileHeader(filePath);
		if (!TextUtils.isEmpty(header)) {
			if (header.startsWith("FFD8FF")) {
				return 1;
			} else if (header.startsWith("89504E")) {
				return 2;
			} else if (header.startsWith("474946")) {
				return 3;
			} else if (header.startsWith("424D")) {
				return 4;
			}
			return 0;
		}
		return 0;
	}
}
