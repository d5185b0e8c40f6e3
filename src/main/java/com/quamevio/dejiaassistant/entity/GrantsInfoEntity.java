/*
 * Holds frozen and granted amount figures, each paired with its own label text, plus a comments
 * field explaining what state each amount is in.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class GrantsInfoEntity extends BaseEntity{
	

	public List<GrantsInfoItem> items;
	
	public static class GrantsInfoItem{
		
		public String total_amount;// 冻结可用金额(等同于消费币）
		public String freeze_send_amount_dzb;//冻结可用金额（其标签必须为“冻结用于折扣订单”）
		public String freeze_send_amount_kyye;//单独给予
		public String lable_total;//统一为“冻结可用金额：”
		public String lable_dzb;//统一为“冻结用于折扣订单：”
		public String lable_kyye;//统一为“单独给予：”

		public String comments;//备注：用于解释各项的意思（如“给予中”，“冻结中”等）
		
	}
}
