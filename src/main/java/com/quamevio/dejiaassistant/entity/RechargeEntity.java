/*
 * Result whose items each hold one field, the order_no string; no amount or status is present in
 * this entity.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RechargeEntity extends BaseEntity {
	private static final long serialVersionUID = -3835237163737603231L;

	public List<RechargeItem> items;

	public static class RechargeItem implements Serializable {
		private static final long serialVersionUID = 1686683553060388802L;

		public String order_no;
	}
}
