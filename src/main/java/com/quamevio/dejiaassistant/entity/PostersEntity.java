/*
 * Result listing posters, with a title, picture, url and link_type for each item.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PostersEntity extends BaseEntity {
	private static final long serialVersionUID = 869721775980296919L;

	public List<PostersItem> items;

	public static class PostersItem implements Serializable {
		private static final long serialVersionUID = -1805334799258133962L;

		public String posters_title;
		public String posters_pic;
		public String posters_url;
		public String link_type;
		public String goods_category;
		/**
		 * param_body maps String to String, so nested or numeric values have to be held as text.
		 */
		public Map<String, String> param_body;
	}
}
