package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class ComplainReplysEntity extends BaseEntity {

	/**
	 * Shares ReplyBean with ComplainDetailBean.subitems.
	 */
	public List<ReplyBean> items;

	// {
	// "items": [{
	// "replyer": "", //回复人
	// "reply_content": "", //回复内容
	// "reply_pic": "", //图片地址
	// "r_or_l": "", //向左或右对齐：0为左，1为右
	// "create_time": "" //创建时间
	// }
	// ]
	// }

}
