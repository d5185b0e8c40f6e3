/*
 * Result whose items each hold a single tips string, the only payload beyond what BaseEntity
 * provides.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class RegisterEntity extends BaseEntity {
	private static final long serialVersionUID = -916794259703448327L;

	public List<RegisterItem> items;

	public static class RegisterItem implements Serializable {
		private static final long serialVersionUID = 2997236417636388634L;

		public String tips;
	}
}
