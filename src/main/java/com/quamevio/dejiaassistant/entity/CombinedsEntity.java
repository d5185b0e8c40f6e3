/*
 * Models the list of combo packages that contain a given item, with each package's price, PV,
 * stock, status, sales volume and pictures.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取商品所在组合包列表
 * 
 */
public class CombinedsEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class CombinedsItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String combined_no;
		public String combined_name;
		public String combined_price;
		public String combined_pv;
		public String store_count;
		public String combined_status;
		public String goods_sales_volume;
		/**
		 * Holds several picture URLs, unlike the single-value fields beside it.
		 */
		public List<String> combined_pic;
	}

	public List<CombinedsItem> items;

	/**
	 * Prints only items, ret and msg; data_string is not included in the text.
	 */
	@Override
	public String toString() {
		return "LoginEntity [items=" + items + " ret=" + ret + " msg=" + msg
				+ "]";
	}

}
