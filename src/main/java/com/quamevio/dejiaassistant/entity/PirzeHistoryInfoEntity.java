/*
 * Result listing PirzeHistoryInfo rows, each a month string with a pre_prize_type and an
 * act_prize_type. All three are Strings, so comparing months needs parsing.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class PirzeHistoryInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 1853954528740261602L;

	public List<PirzeHistoryInfo> items;

	public static class PirzeHistoryInfo implements Serializable {
		private static final long serialVersionUID = -4453593171381973299L;

		public String month;
		public String pre_prize_type;
		public String act_prize_type;
	}
}
