/*
 * A two-level news response. Each item is a release with a time and a message id, and it holds a
 * list of articles with a title, link, picture, coupon count and synopsis.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsActivitiesEntity extends BaseEntity {

	/** long: serialVersionUID */
	private static final long serialVersionUID = -3542218997032312959L;
	/**
	 * Declared as ArrayList rather than List, so only an ArrayList can be assigned here.
	 */
	public ArrayList<NewsActivitiesItem> items;

	public static class NewsActivitiesItem implements Serializable {
		/** long: serialVersionUID */
		private static final long serialVersionUID = -2164655748575984946L;
		public String release_time; // 发布时间
		public String msg_id; // 消息编号
		
		public ArrayList<NewsActivities> subitems;
	}

	public static class NewsActivities implements Serializable {
		public String id; // 资讯id
		public String release_seq; // 发布顺序
		public String title; // 资讯标题
		public String get_type; // 获得方式
		public String url; // 消息链接
		public String homepage_show_pic; // 消息图片
		public String issue_coupon; // 发放消失卷数量
		public String synopsis; // 资讯简介
	}
}
