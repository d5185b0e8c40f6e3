/*
 * Lists members with their number, level, registration points, related order number and creation
 * time, all kept as server strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MemberInfoEntity extends BaseEntity {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -9108469725689577526L;
	public List<MemberInfoItem> items;

	public static class MemberInfoItem implements Serializable {

		private static final long serialVersionUID = 3745101573139751695L;

		public String name;
		public String no;

		public String raw_price;
		public String user_level_val;
		public String user_level;
		public String reg_pv;
		public String order_no;
		public String create_time;
	}
}
