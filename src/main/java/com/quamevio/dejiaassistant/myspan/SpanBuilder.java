package com.quamevio.dejiaassistant.myspan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Builds a text of plain parts and spans. Each span covers one placeholder character of its own.
 */
public class SpanBuilder {

	private final SpannableStringBuilder builder = new SpannableStringBuilder();

	/** The callers pass their context and target view; building the text needs neither. */
	public SpanBuilder(Context context, TextView textView) {
	}

	public SpanBuilder appendSpan(Object span) {
		int start = builder.length();
		builder.append(" ");
		builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public SpanBuilder appendText(String text) {
		builder.append(text);
		return this;
	}

	public CharSequence build() {
		return builder;
	}
}
