package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class ComplainHistoryEntity extends BaseEntity {

	public List<ComplainHistoryBean> items;

	public static class ComplainHistoryBean {
		// "complain_id": "", //账套
		// "no": "", //编码
		// "complain_deal_status": "", //投诉处理状态
		// "complain_deal_status_val": "",//投诉处理状态值
		// "complain_feedback_status": "", //是否反馈
		// 0：已反馈；
		// 1：待反馈；
		// "complain_feedback_status_val": "",
		// 是否反馈值；
		// "complain_type": "", //投诉类型
		// "reply_content": "", //回复内容
		// "create_time": "" //创建时间

		public String complain_id;
		public String no;
		public String complain_deal_status;
		public String complain_deal_status_val;
		/**
		 * Per the note above, "0" means feedback already given and "1" means still awaiting it.
		 * The _val field carries display text.
		 */
		public String complain_feedback_status;
		public String complain_feedback_status_val;
		public String complain_type;
		public String reply_content;
		public String create_time;
	}

}
