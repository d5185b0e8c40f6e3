package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CouponEntity extends BaseEntity {

	public List<CouponItem> items;

	/**
	 * One release activity: a time window, a background picture and a synopsis, with its coupons
	 * in subitems.
	 */
	public static class CouponItem implements Serializable{
		public String release_start_time;
		public String release_end_time;
		public String activity_background_pic;
		public String synopsis;
		public List<CouponSubitemsItem> subitems;
	}

	/**
	 * A claimable coupon. Amount and validity dates stay strings, and only get_coupon_status is an
	 * int.
	 */
	public static class CouponSubitemsItem implements Serializable{
		public String coupon_no;
		public String coupon_name;
		public String coupon_type;
		public String coupon_amount;
		public String valid_start_time;
		public String valid_end_time;
		public int get_coupon_status;//是否可领取[0:不可以 ;1:可以;]

	}

	// {
	// "items": [{
	// "activity_background_pic": "", //活动背景图
	// "release_start_time": "", //发布开始时间
	// "release_end_time": "", //发布结束时间
	// "synopsis": "", //活动简介
	// "subitems": [{
	// //二级循环 活动ID
	//
	// "coupon_no": "", //优惠券ID
	// "coupon_name": "", //优惠券名称
	// "coupon_amount": "", //优惠券金额
	// "coupon_type": "", //优惠券类型
	// "coupon_type_val": "", //优惠券类型内容
	// "valid_start_time": "", //有效开始时间
	// "valid_end_time": "", //有效结束时间
	// "get_coupon_status": ""
	// [0：不可领； 1：可领；]
	// }...]
	// }
	// ...]
	// }
}
