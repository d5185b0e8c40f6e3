/*
 * Result giving a user's level picture, level text, active_notes, uneffect_pv and effect_pv, all
 * as Strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ViewPVEntity extends BaseEntity {
	private static final long serialVersionUID = 2935110832511034805L;

	public List<ViewPVInfo> items;

	public static class ViewPVInfo implements Serializable {
		private static final long serialVersionUID = -4332795931808566230L;

		public String user_level_small_pic;
		public String active_notes;
		public String user_level_val;
		public String uneffect_pv;
		/**
		 * Both pv values are text; parse them before adding them together.
		 */
		public String effect_pv;
	}
}
