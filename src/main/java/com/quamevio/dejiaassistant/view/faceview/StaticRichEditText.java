package com.quamevio.dejiaassistant.view.faceview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input that takes faces from the FaceContainer: they are inserted at the cursor, and the
 * delete key removes the whole character (face or letter) before the cursor.
 */
public class StaticRichEditText extends EditText {

	public StaticRichEditText(Context context) {
		super(context);
	}

	public StaticRichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void insertFace(String code) {
		Editable text = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		text.replace(Math.min(start, end), Math.max(start, end), code);
	}

	public void deleteFace() {
		Editable text = getText();
		int end = getSelectionEnd();
		if (end <= 0) {
			return;
		}
		int start = end - Character.charCount(Character.codePointBefore(text, end));
		text.delete(start, end);
	}
}
