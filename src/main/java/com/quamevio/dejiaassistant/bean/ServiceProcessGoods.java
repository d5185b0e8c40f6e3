package com.quamevio.dejiaassistant.bean;

import java.util.List;

/**
 * Single-goods line of a service request; every value is a string except the picture list.
 */
public class ServiceProcessGoods {
	public String detail_type; // 服务明细类型 0：商品
	public String goods_code; // 商品国条编号 0
	public String goods_coderms; // 商品R码编号 0
	public String goods_name; // 商品名称 0
	public String attr_item_name; // 商品规格属性 0
	public List<String> goods_pic; // 商品图片地址数组 0
	public String goods_price; // 商品价格 0
	public String apply_count; // 申请服务商品数量 0
}
