/*
 * Result whose items list holds WalletDetail beans directly, without a nested item class.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.WalletDetail;
import java.util.List;

public class WalletDetailEntity extends BaseEntity {
	private static final long serialVersionUID = 3995300499800024927L;

	public List<WalletDetail> items;
}
