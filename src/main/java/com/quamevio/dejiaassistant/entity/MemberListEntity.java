/*
 * Lists users by number and name, along with a market-area label such as 中国001:A区.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MemberListEntity extends BaseEntity
{
	private static final long serialVersionUID = -3542218997032312959L;

	public List<MemberListItem> items;

	public static class MemberListItem implements Serializable
	{
		private static final long serialVersionUID = -2164655748575984946L;

		public String no; // 用户编号
		public String name; // 用户姓名
		public String mark_area; // X市场Y区，例如中国001:A区、英国002:A区
	}
}
