package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class ContractInfoEntity extends BaseEntity {

	public List<ContractInfo> items;

	/**
	 * Non-static inner class, so each record holds a reference to its enclosing
	 * ContractInfoEntity. Income, deduction and transfer amounts are separate string fields, not
	 * one signed value.
	 */
	public class ContractInfo {
		// * 获取签约款交易明细列表 return {serial_no:'1000', //流水号 cont_type:'01',
		// //交易类型编码 content:'', //交易类型名称 accept_account:'', //接受方账号
		// pay_account: '', //付款方 notice_time: '', //提交时间
		// deal_status: '', //交易状态编码
		// deal_no: '', //处理指令编号 title:'', //标题 comments:'', //批语
		// transin_no:'', //签约款处理指令编号 deal_time:'', //处理时间
		// income_amount:'', //收入金额 deduct_amount:'', //扣款金额
		// trans_amount:'' //转让金额 fail_reason:'', //失败原因
		// contract_status:'//交易主题状态编码'1'
		// contract_status_val:'待处理',//交易主题状态名称
		// msg_id:''//签约款交易返回id 用于跳住单据使用
		// }

		public String serial_no;// 流水号
		public String cont_type;// 交易类型编码
		public String content;// 交易类型名称
		public String accept_account;// 接受方账号
		public String pay_account;// 付款账号
		public String notice_time;// 提交时间
		public String deal_status;// 交易状态编码
		public String deal_no;// 处理指令编号
		public String transin_no;// 签约款处理指令编号
		public String deal_time;// 处理时间
		public String income_amount;// 收入金额
		public String deduct_amount;// 扣款金额
		public String trans_amount;// 转让金额
		public String fail_reason;// 失败原因
		public String comments;// 批注
		public String title;// 标题
		/**
		 * A code paired with display text, for example "1" with 待处理 in the note above.
		 */
		public String contract_status;// 交易主题状态编码
		public String contract_status_val;// 交易主题状态值
		public String msg_id;// 签约款交易返回id ,用于跳转单据详情
		public String no;// 编码
	}

}
