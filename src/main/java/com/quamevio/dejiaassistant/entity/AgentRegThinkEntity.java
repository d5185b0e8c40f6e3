/*
 * Models the reply to a referrer and placement number search, where each item pairs a number with
 * a name, plus the inherited status fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索推荐人及安置人编号
 * 
 */
public class AgentRegThinkEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class AgentRegThinkItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String no;
		public String name;
	}

	public List<AgentRegThinkItem> items;

	/**
	 * Prints only items, ret and msg; data_string is not included in the text.
	 */
	@Override
	public String toString() {
		return "LoginEntity [items=" + items + " ret=" + ret + " msg=" + msg
				+ "]";
	}

}
