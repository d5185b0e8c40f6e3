package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

/**
 * One reply of a complaint (ComplainReplysEntity.items, ComplainDetailBean.subitems).
 */
public class ReplyBean implements Serializable {
	private static final long serialVersionUID = -6383617212473018844L;

	public String complain_reply_source; // 回复来源: "2" 为会员
	public String complain_reply_source_val;
	public String reply_content;
	public String reply_time;
}
