/*
 * Models settlement income by period, with the two income parts and their total held as strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class Get7mallSettmentEntity extends BaseEntity implements
		Serializable {
	public List<EarnSettmentData> items;

	public static class EarnSettmentData implements Serializable {
		public String salary_a; // 上级与下级消费收入 (元)
		public String salary_b; // 上级与下级邀请新伙伴收入 (元)
		public String salary_tot; // 结算总收入 (元)
		public String period; // 结算期别
	}
}
