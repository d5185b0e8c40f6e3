/*
 * Result describing an available update: new_version, download_url, tips text and the is_compel
 * flag.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class UpdateInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -4105624471556142682L;

	public List<UpdateInfoItem> items;

	public static class UpdateInfoItem implements Serializable {
		private static final long serialVersionUID = -658151868070498952L;

		/**
		 * is_compel is a String flag, so it must be compared as text rather than tested as a
		 * boolean.
		 */
		public String is_compel;
		public String new_version;
		public String download_url;
		public String tips;
	}
}
