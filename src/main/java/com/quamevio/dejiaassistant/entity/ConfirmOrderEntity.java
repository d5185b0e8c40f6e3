/*
 * Models the order confirmation reply. Each ConfirmOrderItem carries the totals (PV, freight,
 * amount, pay price and angel fund) together with four lists: delivery addresses, single products,
 * combo packages and order-level coupons. Single products and combo packages each also hold the
 * coupons that apply to that line.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单详情信息
 * 
 */
public class ConfirmOrderEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	public static class ProductItem implements Serializable {
		private static final long serialVersionUID = -8872532010077381118L;

		public String shopping_car_id;
		public String goods_category;
		public String goods_code;
		public String goods_coderms;
		public String goods_price;
		public String goods_count;
		public List<String> goods_pic;
		public String goods_name;
		public String is_gift;
		public String attr_item_name;
		/**
		 * Holds the coupon eligibility code that the comment below explains; any other value means
		 * coupons cannot be used.
		 */
		public String can_use_coupon;

		// "can_use_coupon": "" //1:来自第一次请求，没有coupon_code，2:来自刷新请求
		// 操作，有coupon_code,3.来自购物车传来值, 如果有coupon_code也判断是否能用 ,空或者其他不能用
		public List<CouponsEntity.CouponsItem> subitems = new ArrayList<CouponsEntity.CouponsItem>();
	}

	public static class ProductsItem implements Serializable {
		private static final long serialVersionUID = 4243745484482257386L;

		public String combined_no;
		public String combined_name;
		public List<String> combined_pic;
		public String combined_price;
		public String combined_count;
		public String shopping_car_id;
		public String is_gift;
		public String can_use_coupon;

		/**
		 * Starts as an empty list, so a freshly built combo line can take coupons without a null
		 * check.
		 */
		public List<CouponsEntity.CouponsItem> subitems = new ArrayList<CouponsEntity.CouponsItem>();
	}

	public static class ConfirmOrderItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String total_pv;
		public String freight;
		public String title;
		public String amount;
		public String pay_price;//实际支付的钱
		// "angel_fund": { //天使基金
		// "angel_fund_amount": "", //金额
		// "angel_fund_use": "", //使用过否（0H：未使用 或 1I:使用）
		// "angel_fund_info": "", //天使基金介绍
		// },

		public String angel_fund_amount;//天使基金
		public String angel_fund_use;//是否使用
		public String angel_fund_info;//天使基金使用说明

		/**
		 * Holds the delivery addresses, reusing the address record model.
		 */
		public List<AddressEntity.AddressItem> subitems;
		/**
		 * Lists the single products in the order.
		 */
		public List<ProductItem> subitems1;
		/**
		 * Lists the combo packages in the order.
		 */
		public List<ProductsItem> subitems2;

		/**
		 * Lists the order-level coupons; it starts empty rather than null, like the per-line
		 * lists.
		 */
		public List<CouponsEntity.CouponsItem> subitems3 = new ArrayList<CouponsEntity.CouponsItem>();

	}

	public List<ConfirmOrderItem> items;

}
