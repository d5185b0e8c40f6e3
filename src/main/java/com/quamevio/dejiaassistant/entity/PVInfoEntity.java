/*
 * Result holding a list of PVInfo rows, each a set of price, level and pv values kept as strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class PVInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -1498013211472280072L;

	public List<PVInfo> items;

	/**
	 * Numbers arrive as Strings, so any arithmetic needs an explicit parse.
	 */
	public static class PVInfo implements Serializable {
		private static final long serialVersionUID = 2941821080158540581L;

		public String raw_price;
		public String pv;
		public String amt_desc;
		public String level_desc;
		public String level_pv;
		public String mem_level;
		public String level_name;
	}
}
