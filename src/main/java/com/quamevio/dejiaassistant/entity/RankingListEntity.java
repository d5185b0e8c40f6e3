/*
 * Result listing ranking rows: no, nick_name, user_pic, seq, prize and pv, all Strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RankingListEntity extends BaseEntity {
	private static final long serialVersionUID = 2295459145629707558L;

	public List<RankingItem> items;

	public static class RankingItem implements Serializable {
		private static final long serialVersionUID = -857333333866533103L;

		/**
		 * no and seq are text, so ordering by them needs a numeric parse.
		 */
		public String no;
		public String nick_name;
		public String user_pic;
		public String seq;
		public String prize;
		public String pv;
	}
}
