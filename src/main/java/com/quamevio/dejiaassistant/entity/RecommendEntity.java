/*
 * Result listing recommended goods, with a name, price, category and code for each item.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RecommendEntity extends BaseEntity {
	private static final long serialVersionUID = -1846015034876805064L;

	public List<RecommendItem> items;

	public static class RecommendItem implements Serializable {
		private static final long serialVersionUID = -4581011472265317706L;

		public String goods_name;
		public String goods_price;
		/**
		 * goods_pic holds several pictures as a List of Strings, unlike the single-string fields
		 * around it.
		 */
		public List<String> goods_pic;
		public String goods_category;
		public String goods_code;
	}
}
