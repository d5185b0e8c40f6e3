package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

/**
 * One gift row tied to a purchased item through buy_goods_code. Every value is kept as text,
 * including price and count.
 */
public class GiftItem implements Serializable
{
	public String gift_detail_id; //礼品红包详情ID
	public String buy_goods_code; //买商品编码
	public String gift_goods_code; //礼品商品编码
	public String gift_goods_name; //礼品名称
	public String gift_goods_pic; //礼品图片
	public String gift_goods_coderms; //礼品属性编码
	public String gift_attr_item_name; //礼品属性描述
	public String gift_goods_price; //单价
	public String gift_goods_count; //数量
	public String gift_goods_pv; //积分
	public String gift_service_no; //申请售后服务编号
	public String gift_apply_service; //售后编号申请
    
	public String use_type; // 使用状态（0=未使用，1=已使用，2=过期）
	public String order_no ; //订单号

}
