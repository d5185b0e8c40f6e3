/*
 * Result whose items each hold just a detail_url string; nothing else is carried beyond the
 * BaseEntity fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ShareEntity extends BaseEntity {
	private static final long serialVersionUID = 1508687611809291867L;

	public List<ShareItem> items;

	public static class ShareItem implements Serializable {
		private static final long serialVersionUID = 1706518842994237092L;

		public String detail_url;
	}
}
