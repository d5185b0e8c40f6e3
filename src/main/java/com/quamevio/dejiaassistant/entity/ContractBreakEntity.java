/*
 * Models the ways a contract can be ended, each with a code, a name and a link to the related
 * process notes.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ContractBreakEntity extends BaseEntity {

	public List<ContractBreakInfo> items;

	/**
	 * All three fields are strings taken as they arrive; nothing in this class links a code to its
	 * name.
	 */
	public static class ContractBreakInfo implements Serializable {
		public String contract_break;// 解除签约方式编码
		public String contract_break_val;// 解除签约方式名称
		public String agreement_link;// 协议链接地址（解约流程说明）
	}

	// {
	// "items": [{
	// "contract_break": "", //解除签约方式编码
	// "contract_break_val": "", //解除签约方式名称
	// "agreement_link ": ""//协议链接地址（解约流程说明）
	// }...]
	// }

}
