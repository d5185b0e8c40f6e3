/*
 * Models a shopping cart grouped by goods category. Each CarCategoryItem holds its CarItem lines,
 * and each line can hold CarItemGift entries. Both levels carry an isCheck selection flag that is
 * not part of the reply data.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CarEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class CarCategoryItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String goods_category;
		public List<CarItem> subitems;

		/**
		 * Starts true, so a freshly built category counts as selected.
		 */
		public boolean isCheck = true;
	}

	public static class CarItem implements Serializable {
		private static final long serialVersionUID = 5167548936165039819L;

		public String shopping_car_id;
		public String goods_code;
		public String goods_coderms;
		public int order_qty;
		public double raw_price;
		public double aft_price;
		public String goods_pv;
		public String goods_name;
		public String is_gift;
		public List<String> goods_pic;
		public List<CarItemGift> gifts;
		public String attr_item_name;
		/**
		 * Starts true, so every cart line counts as selected until the flag is cleared.
		 */
		public boolean isCheck = true;

		/**
		 * This class is inner, not static, so each gift instance needs an enclosing CarItem to be
		 * created.
		 */
		public class CarItemGift implements Serializable {
			public String gift_name;
			public String gift_qty;
			public String goods_code_gift;
		}
	}

	public List<CarCategoryItem> items;

	/**
	 * Prints only items, ret and msg; data_string is not included in the text.
	 */
	@Override
	public String toString() {
		return "LoginEntity [items=" + items + " ret=" + ret + " msg=" + msg
				+ "]";
	}

}
