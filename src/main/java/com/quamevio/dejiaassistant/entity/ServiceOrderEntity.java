/*
 * Result listing service orders. Each ServiceOrderItem splits its contents into single goods
 * (subitems1), sets (subitems2) and gifts (subitems5). GoodsItem.toCombinedItem lifts a single
 * goods into a CombinedItem so goods and sets share one row type, and the client-side fields on
 * CombinedItem hold order values copied down plus the row's gifts in zps.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceOrderEntity extends BaseEntity {
	private static final long serialVersionUID = -1672590451284133527L;

	public List<ServiceOrderItem> items;

	public static class ServiceOrderItem implements Serializable {
		private static final long serialVersionUID = 6618902734301297415L;

		public String order_no;
		public String order_status;
		public String order_status_val;
		public String order_type;
		public String use_type;
		public String order_source;
		public List<GoodsItem> subitems1; // 单品
		public List<CombinedItem> subitems2; // 套装
		public List<GiftItem> subitems5; // 礼品
	}

	public static class CombinedItem implements Serializable {
		private static final long serialVersionUID = 2094477135082806930L;

		public String combined_no;
		public String combined_name;
		public List<String> combined_pic;
		public String combined_count;
		public String combined_price;
		public String goods_coderms;
		public String attr_item_name;
		public String service_no;
		public String apply_service;
		public List<GoodsItem> subitems;

		// 客户端: 由订单复制
		public String order_no;
		public String order_status;
		public String order_status_val;
		public String order_type;
		public String use_type;
		public String order_source;
		/**
		 * originalType, index and zps have no server field; toCombinedItem leaves originalType
		 * null and index 0.
		 */
		public String originalType;
		public int index;
		/**
		 * Starts as an empty list, so rows can add gifts without a null check; the server-filled
		 * lists are not initialised by this class.
		 */
		public List<GiftItem> zps = new ArrayList<GiftItem>(); // 礼品
	}

	public static class GoodsItem implements Serializable {
		private static final long serialVersionUID = -7936518412170635984L;

		public String goods_code;
		public String goods_coderms;
		public String goods_name;
		public List<String> goods_pic;
		public String goods_count;
		public String goods_price;
		public String attr_item_name;
		public String service_no;
		public String apply_service;

		// 客户端: 由订单复制
		public String order_no;
		public String use_type;
		public String order_source;

		/**
		 * Wraps this single goods as a combined row of its own (no child goods); goods_code
		 * stands as combined_no.
		 */
		public CombinedItem toCombinedItem() {
			// goods_code becomes combined_no, and order_no, use_type and order_source come across.
			// order_status, order_status_val, order_type, originalType and subitems stay null, zps
			// starts empty, and goods_pic is the same list object, so changing one changes the
			// other.
			CombinedItem item = new CombinedItem();
			item.combined_no = goods_code;
			item.combined_name = goods_name;
			item.combined_pic = goods_pic;
			item.combined_count = goods_count;
			item.combined_price = goods_price;
			item.goods_coderms = goods_coderms;
			item.attr_item_name = attr_item_name;
			item.service_no = service_no;
			item.apply_service = apply_service;
			item.order_no = order_no;
			item.use_type = use_type;
			item.order_source = order_source;
			return item;
		}
	}
}
