/*
 * Result of submitting orders: one pay_url per item, with the order_no and order_type of each
 * order beneath it in subitems.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class SubmitOrderEntity extends BaseEntity {
	private static final long serialVersionUID = -2504426236478483105L;

	public List<SubmitOrderItem> items;

	public static class SubmitOrderItem implements Serializable {
		private static final long serialVersionUID = -2227763000989140620L;

		public String pay_url;
		/**
		 * A single pay_url can cover several orders listed here.
		 */
		public List<SubmitSubItem> subitems;
	}

	public static class SubmitSubItem implements Serializable {
		private static final long serialVersionUID = -2039661846812652181L;

		public String order_no;
		public String order_type;
	}
}
