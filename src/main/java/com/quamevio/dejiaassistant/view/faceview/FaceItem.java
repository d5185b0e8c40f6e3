package com.quamevio.dejiaassistant.view.faceview;

/**
 * One face of the FaceContainer; code is the emoji character it inserts.
 */
public class FaceItem {

	public final String code;

	public FaceItem(String code) {
		this.code = code;
	}
}
