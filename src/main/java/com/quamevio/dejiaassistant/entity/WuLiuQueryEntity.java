/*
 * Result reusing OrderSingleEntity's LogisticInfo rows for its items, so both share one logistics
 * record type.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class WuLiuQueryEntity extends BaseEntity {
	private static final long serialVersionUID = 4538963322245667035L;

	/** 物流跟踪记录: logistic_name, logistic_no, logistic_note, logistic_time, logistic_status(_val) */
	public List<OrderSingleEntity.OrderSingleItem.LogisticInfo> items;
}
