/*
 * Models e-shop income by period, where each period holds labelled rows of confirmed and
 * unconfirmed amounts.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class EShopIncomeEntity extends BaseEntity {

	public static class EShopIncomeItem {
		public String period;
		public List<EShopSubItem> tables;
	}

	public static class EShopSubItem {
		public String label;
		public String confirm;
		public String unconfirm;
	}

	public List<EShopIncomeItem> items;
}
