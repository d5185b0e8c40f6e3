/*
 * Result describing service cases. Each item carries its apply and process types, contact fields,
 * and three lists: process steps, goods and sets. ProcessItem is Comparable, so the steps can be
 * sorted by process_time, which DateUtils2.parseDateTime turns into a Date on each comparison.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.ServiceProcessCombined;
import com.quamevio.dejiaassistant.bean.ServiceProcessGoods;
import com.quamevio.dejiaassistant.util.DateUtils2;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ServiceProcessDetailEntity extends BaseEntity {
	private static final long serialVersionUID = 3853190357416320481L;

	public List<ServiceStatusItem> items;

	public static class ServiceStatusItem implements Serializable {
		private static final long serialVersionUID = -5109684225573049706L;

		public String service_no;
		public String apply_type;
		public String apply_type_val;
		public String process_type;
		public String process_type_val;
		public String apply_time;
		public String process_status;
		public String accepter;
		public String mobilephone;
		public String address;
		public List<ProcessItem> subitems1; // 处理过程
		public List<ServiceProcessGoods> subitems2; // 商品
		public List<ServiceProcessCombined> subitems3; // 套装
	}

	public static class ProcessItem implements Serializable, Comparable<ProcessItem> {
		private static final long serialVersionUID = 1406634914837203518L;

		public String service_process_title_val;
		public String content;
		public String process_time;
		public String show_color;
		public String quality_pic;
		public String service_process_opertype;
		public String service_process_opertype_val;
		public String ser_det_id;
		public String logistic_name;
		public String logistic_no;
		public String logistic_code;
		public String pay_url;
		public String refer_amount;

		/**
		 * Newest first by process_time; entries whose time does not parse compare equal.
		 */
		@Override
		public int compareTo(ProcessItem another) {
			// Both times are parsed again on every call, so sorting n steps costs on the order of
			// n log n parses.
			Date obj1 = DateUtils2.parseDateTime(process_time);
			Date obj2 = DateUtils2.parseDateTime(another.process_time);
			// A null from either parse makes the pair equal, whatever the other time is.
			if (obj1 != null && obj2 != null) {
				// Comparing the millisecond values directly avoids the int overflow that
				// subtracting them could cause. For example, if this step is earlier than another,
				// the result is 1, so the later step sorts first.
				if (obj1.getTime() < obj2.getTime()) {
					return 1;
				} else if (obj1.getTime() > obj2.getTime()) {
					return -1;
				}
			}
			return 0;
		}
	}
}
