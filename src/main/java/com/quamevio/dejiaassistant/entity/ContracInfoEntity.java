package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ContracInfoEntity extends BaseEntity {

	// * 获取账户信息

	public List<ContracInfoItem> items;

	/**
	 * Account summary. Amounts arrive as strings, and each show_ flag decides whether its matching
	 * amount is displayed.
	 */
	public  static class ContracInfoItem implements Serializable {
		public String contract_amount;// 签约款
		public String freeze_transin_amount;// 冻结签约款
		public String show_contract_amount;// 签约款是否对外隐藏
												// 0：显示 1：隐藏
		public String show_freeze_transin_amount;// 冻结签约款是否对外隐藏
												// 0:显示 1：隐藏
		public String agreement_link;// 协议链接地址（账户说明）
	}

	// {
	// "items": [{
	// "contract_amount": "", //签约款
	// "freeze_transin_amount": "", //冻结签约款
	// "show_contract_amount": "", //签约款是否对外隐藏
	// * 0：显示 1：隐藏
	// "show_freeze_transin_amount": "", //冻结签约款是否对外隐藏
	// * 0:显示 1：隐藏
	// "agreement_link":""//协议链接地址（账户说明）
	// }...]
	// }

}
