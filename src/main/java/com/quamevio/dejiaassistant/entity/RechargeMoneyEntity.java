/*
 * Result listing recharge options, each a recharge_text string and a recharge_amount string.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RechargeMoneyEntity extends BaseEntity {
	private static final long serialVersionUID = -2739603352715211820L;

	public List<RechargeMoneyItem> items;

	public static class RechargeMoneyItem implements Serializable {
		private static final long serialVersionUID = -3460846326638289695L;

		public String recharge_text;
		/**
		 * The amount is kept as a String; parse it before any arithmetic.
		 */
		public String recharge_amount;
	}
}
