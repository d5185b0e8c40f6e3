/*
 * Result listing orders, each with its order_no and pv strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class UpgradeAndRegOrderEntity extends BaseEntity {
	private static final long serialVersionUID = 3244127782375163659L;

	public List<UpgradeOrderItem> items;

	public static class UpgradeOrderItem implements Serializable {
		private static final long serialVersionUID = 3364726938533250144L;

		public String order_no;
		public String pv;
		/**
		 * check starts as false on each new item and is not part of the server data.
		 */
		public boolean check; // 客户端: 是否选中
	}
}
