/*
 * Groups the parameters for a money request: a cart id, the order type, freight, coupon codes and
 * goods count, all as strings.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

public class GetMoneyParams implements Serializable {

	public String shopping_car_id;

	public String order_type;

	public String freight;

	public String coupon_code = "";

	public String goods_count;
	public String shopping_coupon;

}
