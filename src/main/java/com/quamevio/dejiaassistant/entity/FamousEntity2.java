/*
 * Models hall-of-fame data in which each item holds the user's own rank and prize plus a ranked
 * list of entries. The entries sort by seq, which is stored as text.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class FamousEntity2 extends BaseEntity {

//	{
//	    "data_string": "",
//	    "msg": "",
//	    "ret": "",
//	    "items": [{
//	        "my_seq": "",
//	        "my_prize": "",
//	        "subitems": [{
//	            "seq": "",
//	            "no": "",
//	            "prize": "",
//	            "user_pic": ""
//	        }...]
//	    }...]
//	}

	// * 获取名人堂信息
	public List<FamousItem2> items;

	public static class FamousItem2 implements Serializable {
		public String my_seq;
		public String my_prize;
		public List<SubitemsItem> subitems;
	}

	public static class SubitemsItem implements Comparable<SubitemsItem>, Serializable {
		public String no;
		public String prize;
		public String seq;
		public String user_pic;

		/**
		 * Parses both seq strings as ints, so "2" against "10" gives -8 and the order is numeric,
		 * not textual. A null or non-numeric seq throws NumberFormatException.
		 */
		@Override
		public int compareTo(SubitemsItem another) {
			return Integer.parseInt(seq) - Integer.parseInt(another.seq);
		}

	}
}
