/*
 * Result listing PerFormanceInfo records. Each record carries four groups of fields (total,
 * unliquidated, add and unconfirmed pv), and each group has a name, a big value, a small value and
 * an is_show flag.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class PerFormanceEntity extends BaseEntity {
	private static final long serialVersionUID = -1239783201730466391L;

	public List<PerFormanceInfo> items;

	public static class PerFormanceInfo implements Serializable {
		private static final long serialVersionUID = 2847985217292201298L;

		public String total_pv_name;
		public String big_total_pv;
		public String small_total_pv;
		/**
		 * The is_show_* fields are Strings, not booleans, so they must be compared as text.
		 */
		public String is_show_total_pv;
		public String unliquidated_pv_name;
		public String big_unliquidated_pv;
		public String small_unliquidated_pv;
		public String is_show_unliquidated_pv;
		public String add_pv_name;
		public String big_add_pv;
		public String small_add_pv;
		public String is_show_add_pv;
		public String unconfirmed_pv_name;
		public String big_unconfirmed_pv;
		public String small_unconfirmed_pv;
		public String is_show_unconfirmed_pv;
	}
}
