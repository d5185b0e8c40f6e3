package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class OrderInfoEntity extends BaseEntity {

	public List<OrderInfo> items ;
	
	/**
	 * Non-static inner class, so each instance belongs to an OrderInfoEntity. Missing int fields
	 * stay 0.
	 */
	public class OrderInfo {

		public int order_push_id ;//订单推送ID
		public int order_type ;//订单类型:1 OMS订单,2 赠送品包月到期 3.特殊品包月订单
		public String serial_no ;//流水号
		public String msg_id ;//消息ID
		public String no ;//用户编号
		public String process_time ;//物流跟踪时间
		public String title ;//标题
		public String content ;//内容
		
	}
	
}
