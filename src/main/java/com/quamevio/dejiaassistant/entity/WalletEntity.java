/*
 * Result read by WalletActivity: only items.get(0) is used, with valid_amount parsed as a double
 * and show_valid_amount shown as text.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class WalletEntity extends BaseEntity {
	private static final long serialVersionUID = 4329836258298534247L;

	public List<WalletItem> items;

	public static class WalletItem implements Serializable {
		private static final long serialVersionUID = -6203184466925733817L;

		public String valid_amount; // 可用余额
		public String show_valid_amount; // 显示的可用余额
	}
}
