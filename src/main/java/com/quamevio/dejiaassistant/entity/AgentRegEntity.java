/*
 * Models the reply to a referrer and placement number search: a list of items that each carry one
 * number, plus the inherited status fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索推荐人及安置人编号
 * 
 */
public class AgentRegEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class AgentRegItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String no;
	}

	public List<AgentRegItem> items;

	/**
	 * Prints the items through the list's own toString, followed by all three inherited status
	 * fields.
	 */
	@Override
	public String toString() {
		return "AgentRegEntity [items=" + items + ", ret=" + ret + ", msg="
				+ msg + ", data_string=" + data_string + "]";
	}

}
