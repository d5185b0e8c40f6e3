/*
 * Models category banner images: each item links a goods category to a picture URL.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品大类广告图
 * 
 */
public class CategoryPicEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class CategoryPicItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		/**
		 * Unlike most ids in these models, the category is held as an int.
		 */
		public int goods_category;
		public String pic_url;
	}

	public List<CategoryPicItem> items;

}
