package com.quamevio.dejiaassistant.view.faceview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts chat text between its shown form and the form that is sent and stored: there every
 * character outside the Basic Multilingual Plane (the emoji faces) is written as [e]hex[/e], its
 * code point in hex, so that the text holds no four-byte UTF-8 characters.
 */
public class EmojiParser {

	private static final Pattern CODE = Pattern.compile("\\[e\\]([0-9a-f]{5,6})\\[/e\\]");

	public static String encode(String text) {
		StringBuilder encoded = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				encoded.append("[e]").append(Integer.toHexString(codePoint)).append("[/e]");
			} else {
				encoded.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return encoded.toString();
	}

	public static String parse(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = CODE.matcher(text);
		StringBuffer parsed = new StringBuffer();
		while (matcher.find()) {
			int codePoint = Integer.parseInt(matcher.group(1), 16);
			String face = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint))
					: matcher.group();
			matcher.appendReplacement(parsed, Matcher.quoteReplacement(face));
		}
		matcher.appendTail(parsed);
		return parsed.toString();
	}
}
