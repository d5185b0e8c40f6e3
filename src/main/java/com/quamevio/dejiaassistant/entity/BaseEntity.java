/*
 * Holds the status fields shared by the reply models that extend it, and decides success from ret
 * alone.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 7949893465817116178L;

	public String ret;
	public String msg;
	public String data_string;

	@Override
	public String toString() {
		return "BaseEntity [ret=" + ret + ", msg=" + msg + ", data_string="
				+ data_string + "]";
	}

	/**
	 * Calls equals on the literal, so a null ret gives false rather than throwing; only an exact
	 * "0" counts, so " 0" or "00" fail.
	 */
	public boolean isSuccess() {
		return "0".equals(ret);
	}
}
