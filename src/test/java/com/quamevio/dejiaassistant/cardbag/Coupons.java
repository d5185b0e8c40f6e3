package com.quamevio.dejiaassistant.cardbag;

import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** Shared steps of the card-bag tests. */
final class Coupons {
	private Coupons() {
	}

	/** The text of the latest toast (ToastUtil shows it in a TextView of its own) */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
