/*
 * Models a hall-of-fame list; items sort by their numeric seq through Comparable.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class FamousEntity extends BaseEntity {

	public static class FamousItem implements Serializable ,Comparable<FamousItem>{

		public String no;
		public String prize;
		public int seq;
		public String nick_name;
		public String user_pic;

		@Override
		public String toString() {
			return "FamousItem [no=" + no + ", prize=" + prize + ", seq="
					+ seq + ", nick_name=" + nick_name + ", user_pic="
					+ user_pic + "]";
		}
		/**
		 * Subtracts seq values to sort in ascending order; for example, seq 3 against seq 5 gives
		 * -2, which places 3 first.
		 */
		@Override
		public int compareTo(FamousItem another) {
			return this.seq-another.seq;
		}

	}

	public List<FamousItem> items;

	/**
	 * Prints only items, ret and msg; data_string is not included in the text.
	 */
	@Override
	public String toString() {
		return "LoginEntity [items=" + items + " ret=" + ret + " msg=" + msg
				+ "]";
	}

}
