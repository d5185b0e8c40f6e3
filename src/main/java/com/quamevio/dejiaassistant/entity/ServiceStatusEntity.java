/*
 * Result describing service requests. Each ServiceStatusItem has apply fields, logistics records
 * in subitems1 and goods in subitems2. Its nested LogisticItem and GoodsItem are separate types
 * from the like-named classes of the other service entities.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ServiceStatusEntity extends BaseEntity {
	private static final long serialVersionUID = 2669888055007429811L;

	public List<ServiceStatusItem> items;

	public static class ServiceStatusItem implements Serializable {
		private static final long serialVersionUID = 1526150392057396663L;

		public String apply_reason;
		public String apply_time;
		public String apply_type;
		public String service_no;
		/**
		 * Logistics steps keep the order of the response, because nothing here sorts them, unlike
		 * ProcessItem.
		 */
		public List<LogisticItem> subitems1;
		public List<GoodsItem> subitems2;
	}

	public static class LogisticItem implements Serializable {
		private static final long serialVersionUID = 3827115603991391513L;

		public String content;
		public String logistic_code;
		public String logistic_name;
		public String logistic_no;
		public String oper_type;
		/**
		 * process_time is a plain String, and this class defines no ordering on it.
		 */
		public String process_time;
		public String refer_amount;
		public String title;
	}

	public static class GoodsItem implements Serializable {
		private static final long serialVersionUID = -541142550249022897L;

		public String attr_item_name;
		public String goods_code;
		public String goods_coderms;
		public String goods_count;
		public String goods_name;
		public List<String> goods_pic;
	}
}
