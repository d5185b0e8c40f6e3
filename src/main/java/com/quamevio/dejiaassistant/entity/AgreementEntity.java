/*
 * Models the reply that supplies dealer agreement links: each item pairs an agreement id with its
 * URL, plus the inherited status fields.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取经销商协议URL
 * 
 */
public class AgreementEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class AgreementItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String agreement_id;
		public String agreement_url;
	}

	public List<AgreementItem> items;

	/**
	 * Prints only items, ret and msg; data_string is not included in the text.
	 */
	@Override
	public String toString() {
		return "LoginEntity [items=" + items + " ret=" + ret + " msg=" + msg
				+ "]";
	}

}
