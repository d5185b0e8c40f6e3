/*
 * Lists orders. Each order carries its status, amounts, logistics tracking and a list of goods
 * lines. OrderListItem also defines string constants for the status values used in order queries.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListEntity extends BaseEntity
{
	private static final long serialVersionUID = -1396331830347950907L;

	public List<OrderListItem> items;

	public static class OrderListItem implements Serializable
	{
		private static final long serialVersionUID = -2164655748575984946L;

		/** 订单状态查询状态 **/
		public final static String status_all = "0";
		/**
		 * status_all and status_waitpay both hold "0", so comparing order_status against either
		 * one matches the same orders.
		 */
		public final static String status_waitpay = "0"; // 待支付（已提交）
		public final static String status_waitfa_huo = "2"; // 待审核（已支付）
		public final static String status_waitshuo_huo = "3"; // 待物流确认（已审核）
		/** 其他查询状态 **/
		public final static String status_othersA = "4"; // 其他状态（已完成/交易完成）
		public final static String status_othersB = "5"; // 其他状态（已完成/取消订单）
		public final static String status_othersC = "6"; // 其他状态（已完成/退货单已申请）
		public final static String status_othersD = "7"; // 其他状态（已完成/退货单市场已收货）

		public String order_no; // 订单号
		public String order_date; // 店铺订单日期
		public String raw_amt; // 产品支付总金额（冲抵后）
		public String order_status; // 订单状态代码: 0=待支付、2=待发货、3=待收货、4=待审核、5=社区投诉中、6=售后申请中、7=售后处理中、8=已取消
		public String order_status_val; // 订单状态
		public String pay_url; // 支付地址
		public List<String> pic ;//商品图片 

		// type=priority时使用
		public String type; //优先选择（不使用时盖字段不显示） P=平台优先；M=市场优先
		public String raw_price; // 产品商品单价
		public String pv; // 产品商品PV
		public String raw_pv; // 商品PV
		public String order_source; // 订单来源： WEB=电脑PC端；APP=手机APP端；WAP=手机WAP端；APP_STORE=苹果iOS；
									// ANDROID=安卓；WINDOWS_PHONE=WINDOWS手机
									
		// type=stock时使用
		public String pay_price; // 支付金额
		public String order_type; // 订单类型 1=现货商品,2=预售商品,3=服务商品,4=物流单,5=注册单
		public String use_status; // 使用状态 0=未确认 1=已确认
		
		public String logistic_name;//物流公司名称
		public String logistic_no;//物流单编号
		public String logistic_status;//物流状态代码:0=已订购,1=已生成物流任务单,2=转寄货物中,3=市场已接货,4=物流运输中,
		// 5=物流已到达物流配送周期，6=配送员已接货配送，7=物流已送货(已收货)
		public String logistic_status_val;//物流状态说明
		public String logistic_time;//物流状态时间
		public String logistic_note; //  物流跟踪信息
		
		public String accepter;// 收件人
		public String order_create_time;// 订单下单时间

		/**
		 * This list holds the nested OrderListEntity.GoodsItem, not GoodsEntity.GoodsItem.
		 */
		public List<GoodsItem> subitems; // 订单详情明细

		/**
		 * The void return type makes this an ordinary method rather than a constructor, despite
		 * its class-like name. It runs only when called on an existing item, and all it does is
		 * set order_status.
		 */
		public void OrderListEntity(String status)
		{
			this.order_status = status;
		}
	}

	/**
	 * A goods line that can describe a single product through the goods_ fields, a combined
	 * product through the combined_ fields, or both.
	 */
	public static class GoodsItem implements Serializable
	{
		private static final long serialVersionUID = -4646285315986907460L;

		public String goods_name; // 商品名称
		public String goods_coderms; // 规格编号
		public String attr_item_name; // 属性描述
		public List<String> goods_pic; // 商品图片地址，jpg格式

		public String goods_code;
		public String goods_count;
		public String goods_price;
		public String is_gift;

		public String combined_name;
		public String combined_no;
		public String combined_count;
		public String combined_price;
		public List<String> combined_pic;
	}
}
