/*
 * Models a complaint detail reply in which each complaint carries its handling status and a list
 * of replies. isEnd reads that status to tell whether handling is finished.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class ComplainDetailEntity extends BaseEntity {

	// {
	// "items": [{
	// "complain_content": "~",
	// "complain_deal_status": "",
	// 投诉处理状态编码：
	// 0：未处理；
	// 1：处理中；
	// 2：已处理；
	// "complain_deal_status_val": "",
	// "complain_pic": "",
	// "subitems": [{
	// "replyer": "",
	// 处理人
	// "reply_content ": "",
	// 处理内容
	// "create_time": "",
	// 处理创建时间
	// "reply_pic": ""
	// }]
	// }
	// ]
	// }

	public List<ComplainDetailBean> items;

	public static class ComplainDetailBean {
		public String complain_content;
		public String complain_deal_status;
		public String complain_deal_status_val;
		public String complain_pic;
		public List<ReplyBean> subitems;

		/**
		 * Parses the status as an int. A value of 0 or 1 (pending or in progress), or any negative
		 * number, returns false; a value of 2 or more returns true. A null or non-numeric status
		 * throws inside the try, the exception is swallowed, and the method returns the default
		 * true.
		 */
		public boolean isEnd() {
			boolean b = true;
			try {
				int status = Integer.parseInt(complain_deal_status);
				if (status <= 1) {
					b = false;
				}
			} catch (Exception e) {
			}
			return b;
		}
	}

}
