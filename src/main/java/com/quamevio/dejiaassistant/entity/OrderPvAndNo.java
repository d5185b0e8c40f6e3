/*
 * Lists regular order numbers, slash-separated, together with the purchasable points held as an
 * int.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class OrderPvAndNo extends BaseEntity {
	
	/**
	 * items has package access, unlike the public lists in the other entities.
	 */
	List<OrderItem> items ;
	
	public static class OrderItem implements Serializable{
		
		public String order_no;//常规订单号（多个/分隔）	
		public int pv;//可购积分	
	}
}
