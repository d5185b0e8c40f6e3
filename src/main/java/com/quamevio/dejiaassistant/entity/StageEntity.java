/*
 * Result whose StageItem carries days, mem_amount, mem_pv and user_level_val, plus a list of
 * NextLeve entries naming next user levels.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class StageEntity extends BaseEntity {
	private static final long serialVersionUID = 2279021629704008746L;

	public List<StageItem> items;

	public static class StageItem implements Serializable {
		private static final long serialVersionUID = 3282102386757210956L;

		public String days;
		public String mem_amount;
		public String mem_pv;
		public String user_level_val;
		/**
		 * subitems is a list, so one stage item may name more than one next level.
		 */
		public List<NextLeve> subitems;
	}

	public static class NextLeve implements Serializable {
		private static final long serialVersionUID = -4097324537346368756L;

		public String next_user_level;
		public String next_user_level_val;
	}
}
