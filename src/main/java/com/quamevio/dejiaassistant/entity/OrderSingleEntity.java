package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderSingleEntity extends BaseEntity
{
	private static final long serialVersionUID = -8699558149296519062L;

	public List<OrderSingleItem> items;

	public static class OrderItem implements Serializable
	{
		private static final long serialVersionUID = -1744474052243944543L;

		public String detail_id; // 订单详情编号id:店铺订单时
		public String goods_code; // 单个商品编号
		public String goods_coderms; // 规格编号
		public String goods_name; // 商品名称
		public String goods_price; // 商品价格(产品商品单价)
		public String goods_pv; // 产品商品PV
		public String goods_count; // 数量
		public String attr_item_name; // 属性描述
		public String service_no; // 售后服务编号

		/**
		 * Starts as an empty list rather than null, so a new item can be iterated before any gifts
		 * are added.
		 */
		public List<GiftItem> zps = new ArrayList<GiftItem>(); // 礼品
		/**
		 * Holds the text "true" or "false", not a boolean.
		 */
		public String apply_service;// 是否能申请售后
									// true可申请售后
									// false不能申请
		public List<String> goods_pic; // 商品图片地址，jpg格式

		public String buy_goods_code; // 关联商品编码
	}

	/**
	 * One combined product line. subitems lists the goods inside it, and its own zps also starts
	 * empty.
	 */
	public static class CombinedItem implements Serializable
	{
		private static final long serialVersionUID = -4788026963961419835L;

		public String detail_id; // 订单详情编号id
		public String combined_no; // 组合商品编号
		public String combined_name; // 组合商品名称
		public String combined_price; // 组合商品单价
		public String combined_pv; // PV
		public String combined_count; // 数量
		public String service_no; // 售后服务编号

		public List<String> combined_pic; // 商品图片地址，jpg格式
		public String apply_service;// 是否能申请售后

		public List<GoodItem> subitems; // 组合商品明细列表(type=combined)
		public List<GiftItem> zps = new ArrayList<GiftItem>(); // 礼品

		/**
		 * Shares its simple name with GoodEntity.GoodItem. Refer to it as CombinedItem.GoodItem so
		 * the wrong one is not imported.
		 */
		public static class GoodItem implements Serializable
		{
			private static final long serialVersionUID = -1744474052243944543L;

			public String goods_code; // 单个商品编号
			public String goods_coderms; // 单个商品规格编号
			public String goods_name; // 商品名称
			public List<String> goods_pic; // 商品图片地址，jpg格式
			public String goods_price; // 商品价格(产品商品单价)
			public String goods_pv; // 产品商品PV
			public String goods_count; // 数量
			public String attr_item_name; // 属性描述
			public String service_no; // 售后服务编号

			public String apply_service;// 是否能申请售后
										// true可申请售后
										// false不能申请
		}

	}

	public static class CouponItem implements Serializable
	{
		private static final long serialVersionUID = 2008379498775287761L;

		public String coupon_name; // 优惠券名称
		public String coupon_amount; // 优惠券使用金额
	}

	public static class OrderSingleItem implements Serializable
	{
		private static final long serialVersionUID = -3007997016596626933L;

		public String order_no; // 订单号
		public String order_date; // 订单日期
		public String consignee; // 收货人
		public String tel; // 收货人电话
		public String use_by_name; // 使用人姓名
		public String consign_addr; // 收货人地址
		public String raw_amt; // 商品总金额（扣除促销活动金额）
		public String pay_price; // 支付金额（支付时需支付的金额，如果累计购物进行了冲抵，此时该字段没有意义）
		public String pay_amt;
		public String pay_url; // 支付地址
		public String is_can_edit; // 是否可以修改 0-不能修改，1-可以修改

		// 汇总:团购订单时
		public String total_pv; // 总PV
		public String freight; // 运费

		// 团购订单时 没有该字段
		public String order_type; // 订单类型 0=消费订单 1=注册单 2=并购订单 3=发账单订单
										// 4=PP产品成交订单 5=保养单订单"
		public String use_type = "0";
		public String order_source; // 订单来源： WEB=电脑PC端；APP=手机APP端；WAP=手机WAP端；APP_STORE=苹果iOS；
									// ANDROID=安卓；WINDOWS_PHONE=WINDOWS手机
		public String order_status; // 0=等待拣货、1=拣货中 2=拣货完成 3=出货完成 4=入库完成 5=等待物流（9=等待物流） 9=删除状态
		public String order_status_val; // 新增字段说明：0=等待拣货、1=拣货中 2=拣货完成 3=出货完成
										// 4=入库完成
										// 5=等待物流 6=等待物流 7=等待物流 8=已取消 9=删除状态
		public String message; // 留言

		
		/**
		 * The numbered lists hold different element types: 1 for single goods, 2 for combined
		 * goods, 3 for coupons and 5 for gifts. Plain subitems holds processing states.
		 */
		public List<OrderItem> subitems1; // 状态：1=待审核,2=待支付
		public List<CombinedItem> subitems2; // 组合商品订单列表
		public List<CouponItem> subitems3; // 优惠券列表 1=处理中，2=已完成
		public List<ProcessInfo> subitems;

		public List<GiftItem> subitems5;// 礼品红包明细
		public List<LogisticInfo> logistics; // 物流列表（1套订单同时多套物流,2套订单同时多套物流）

		/**
		 * Non-static inner class, so each LogisticInfo is tied to an enclosing OrderSingleItem.
		 */
		public class LogisticInfo implements Serializable
		{

			public String logistic_name; // 物流名称
			public String logistic_code; // 物流单编码（串码）
			public String logistic_no; // 物流单编号（物流单ID）
			public String logistic_status; // 物流状态查询编号 1=等待拣货、2=拣货完成 3=出货完成 4=入库完成
			public String logistic_status_val; // 物流状态查询说明 1=等待拣货、2=拣货完成 3=出货完成 4=入库完成
			public String logistic_time; // 物流状态时间
			public String logistic_note; // 物流跟踪信息
		}

	}

	/**
	 * "0" means in progress and "1" means done. The values are text, so compare them with equals.
	 */
	public static class ProcessInfo implements Serializable
	{
		public String process_type; // 订单处理状态 0=处理中，1=已完成
		public String process_type_val; // 订单处理状态说明 0=处理中，1=已完成
		public String process_service_no; // 投诉订单的单号

	}
}
