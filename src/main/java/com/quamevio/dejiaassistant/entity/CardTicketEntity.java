/*
 * Models a list of a user's coupon tickets with their validity window, code image link and issuing
 * company, and turns the numeric status into a display label.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CardTicketEntity extends BaseEntity {
	private static final long serialVersionUID = -552800303806337527L;

	public List<CardTicketItem> items;

	public static class CardTicketItem implements Serializable {
		private static final long serialVersionUID = -9170864119034261278L;
		public String coupon_no;
		public String coupon_name;
		public String coupon_type;
		public String coupon_describe;
		public String coupon_amount;
		public String valid_start_time;
		public String valid_end_time;
		public String use_tips;
		public String two_code_url;
		public String coupon_status;
		public String company_name;
		public String company_pic;
		public String goods_nam;

		/**
		 * Maps "0" to unused, "1" to used and "2" to expired. Because equals is called on each
		 * literal, a null status is handled without error. Null, or any other code such as "3",
		 * keeps the default unused label.
		 */
		public static String getStatusDesc(String coupon_status) {
			String msg = "未使用";
			if ("0".equals(coupon_status)) {
				msg = "未使用";
			} else if ("1".equals(coupon_status)) {
				msg = "已使用";
			} else if ("2".equals(coupon_status)) {
				msg = "已过期";
			}
			return msg;
		}

	}
}
