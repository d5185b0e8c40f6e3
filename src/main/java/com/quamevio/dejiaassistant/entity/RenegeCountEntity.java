/*
 * Result whose items each hold one income_amount string; the amount is text, so totals require
 * parsing each value first.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RenegeCountEntity extends BaseEntity {
	private static final long serialVersionUID = -347823421158566448L;

	public List<RenegeCount> items;

	public static class RenegeCount implements Serializable {
		private static final long serialVersionUID = 2935256345492433092L;

		public String income_amount;
	}
}
