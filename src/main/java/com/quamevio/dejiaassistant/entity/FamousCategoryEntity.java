/*
 * Models the hall-of-fame categories, each pairing an id with a name.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

/**
 * 获取名人堂分类
 * 
 */
public class FamousCategoryEntity extends BaseEntity {

	public static class FamousCategoryItem {
		public String category_id;
		public String category_name;
	}

	public List<FamousCategoryItem> items;

}
