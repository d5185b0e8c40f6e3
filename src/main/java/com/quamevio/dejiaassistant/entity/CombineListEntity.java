/*
 * Models a list of combo packages showing their number, name, introduction and level name, plus a
 * selection flag.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CombineListEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class CombineInfo implements Serializable {
		public String combo_no;
		public String combo_name;
		public String combo_introduction;
		public String level_name;

		/**
		 * Starts false, so no combo counts as chosen until the flag is set.
		 */
		public boolean isCheck = false;
	}

	public List<CombineInfo> items;

}
