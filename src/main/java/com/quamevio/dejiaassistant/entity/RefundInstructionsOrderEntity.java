/*
 * Result listing orders for refund instructions. Each RefundInstructionsInfo holds single goods in
 * subitems1 and sets in subitems2. GoodsItem.toCombinedItem turns a single goods into a
 * CombinedItem so both kinds share one row type, and the client-side fields on CombinedItem and
 * GoodsItem carry the order's values down to each row.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RefundInstructionsOrderEntity extends BaseEntity {
	private static final long serialVersionUID = 5271938426114150762L;

	public List<RefundInstructionsInfo> items;

	public static class RefundInstructionsInfo implements Serializable {
		private static final long serialVersionUID = -2530487313620894751L;

		public String order_no;
		public String order_type;
		public String order_status;
		public String order_status_val;
		public String use_type;
		public List<GoodsItem> subitems1; // 单品
		public List<CombinedItem> subitems2; // 套装
	}

	public static class CombinedItem implements Serializable {
		private static final long serialVersionUID = 8846203349154802176L;

		public String combined_name;
		public String combined_count;
		public List<String> combined_pic;
		public String attr_item_name;
		public List<GoodsItem> subitems;

		// 客户端: 由订单复制
		public String order_no;
		public String order_type;
		public String order_status;
		public String order_status_val;
		public String use_type;
		/**
		 * index and atTheTopOfTheType have no server counterpart; toCombinedItem leaves them at 0
		 * and false.
		 */
		public int index;
		public boolean atTheTopOfTheType;
	}

	public static class GoodsItem implements Serializable {
		private static final long serialVersionUID = -4431850612989325309L;

		public String goods_name;
		public String goods_count;
		public String attr_item_name;
		public List<String> goods_pic;

		public String order_no; // 客户端

		/**
		 * Wraps this single goods as a combined row of its own (no child goods).
		 */
		public CombinedItem toCombinedItem() {
			// Of the order fields, only order_no is copied. order_type, order_status,
			// order_status_val, use_type and subitems stay null on the result, and goods_pic is
			// shared by reference rather than copied.
			CombinedItem item = new CombinedItem();
			item.combined_name = goods_name;
			item.combined_count = goods_count;
			item.combined_pic = goods_pic;
			item.attr_item_name = attr_item_name;
			item.order_no = order_no;
			return item;
		}
	}
}
