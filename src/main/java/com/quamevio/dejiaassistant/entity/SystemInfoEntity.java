/*
 * Result listing notices with title, content, notice_time, pic_url, url and msg_id, all Strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class SystemInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -3218207898697827879L;

	public List<SystemInfo> items;

	public static class SystemInfo implements Serializable {
		private static final long serialVersionUID = -2601734241935045891L;

		public String title;
		public String content;
		public String notice_time;
		public String pic_url;
		public String url;
		/**
		 * msg_id is text, so identity checks need equals rather than ==.
		 */
		public String msg_id;
	}
}
