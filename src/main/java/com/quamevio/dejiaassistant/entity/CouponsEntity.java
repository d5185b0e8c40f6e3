/*
 * Models the list of coupons available to use. Equality between items depends only on their coupon
 * code.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取可用优惠券
 * 
 */
public class CouponsEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class CouponsItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String coupon_code;
		public String goods_code;
		public String coupon_count;
		public String coupon_name;
		public String coupon_describe;
		public String coupon_type;
		public String coupon_amount;
		public String valid_start_time;
		public String use_tips;
		public String valid_end_time;
		/**
		 * Starts false, so no coupon counts as selected until the flag is set.
		 */
		public boolean isCheck = false;

		/**
		 * Two items with the same coupon_code are equal even when their other fields differ, so
		 * list lookups such as contains or indexOf find a coupon by its code alone.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			} else if (this == o) {
				return true;
			} else if (o instanceof CouponsItem) {
				return ((CouponsItem) o).coupon_code.equals(coupon_code);
			}
			return false;
		}
	}

	public List<CouponsItem> items;

}
