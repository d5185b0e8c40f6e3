/*
 * Order submission parameters, all passed as strings. Per the field comments, several ids in one
 * field are joined with commas. The constructor is the only way shown to set them.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

public class OrderParam implements Serializable {

	/** long: serialVersionUID */
	private static final long serialVersionUID = -8482977397642486242L;

	public String shopping_car_id ;//购物车ID  当从购物车下单的时候必填 如果为多个用逗号（,）分隔
	public String coupon_code ;//优惠券编号，不为空则代表使用优惠券抵消积分（多个以逗号分隔）	
	public String freight ;//运费（由前端根据立速达计算后传入）	
	public String order_type ;//订单类型 0=消费订单 1=注册单 2=并购订单
	public String shopping_coupon ;//购物券id（多个以逗号分隔）	
	
	/**
	 * Arguments follow the field declaration order. shopping_car_id can hold several cart ids,
	 * such as "12,15", when ordering from the cart.
	 */
	public OrderParam(String shopping_car_id, String coupon_code,
			String freight, String order_type, String shopping_coupon) {
		super();
		this.shopping_car_id = shopping_car_id;
		this.coupon_code = coupon_code;
		this.freight = freight;
		this.order_type = order_type;
		this.shopping_coupon = shopping_coupon;
	}
}
