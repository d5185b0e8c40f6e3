/*
 * Lists markets, each with an id, a name, two further name fields and a description, all kept as
 * strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MarKetEntity extends BaseEntity {

	public List<MarKetInfo> items;

	public static class MarKetInfo implements Serializable {
		public String market_id; // 市场代码
		public String market_name; // 市场名称
		public String market_name1; // 市场代码
		public String market_name2; // 市场名称
		public String market_desc; // 市场说明

	}
}
