/*
 * Models a list of orders the user can pick from, each with an amount, consignee, PV and a
 * selection flag.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ChooseOrderEntity extends BaseEntity {

	public static class ChooseOrderItem implements Serializable {

		public String no;
		public String order_no;
		public String amount;
		public String consignee;
		public String pv;
		/**
		 * Starts false, so no order counts as picked until the flag is set.
		 */
		public boolean isCheck = false;
	}

	public List<ChooseOrderItem> items;
}
