/*
 * A three-level member detail response. Each member (MemberDetaiInfo) holds orders (Subitems), and
 * each order holds goods lines (Subitems2), with every level stored as a list on the one above.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class MemberDetailEntity extends BaseEntity {

	public List<MemberDetaiInfo> items;

	public static class MemberDetaiInfo implements Serializable {
		public String name;
		public String nick_name;
		public String sex;
		public String age;
		public String user_level;
		public String user_level_val;
		public String no;
		public String setter_name;
		public String setter_no;
		public String presenter_name;
		public String presenter_no;
		public String pv;
		public String card_type;
		/** 0=消费卡，1=现金卡，2=折扣卡 */
		public String card_type_val;//卡类型
		public String card_no;
		public String raw_price;
		public String pwd;//导购绩效密码 
		public String is_active;//是否激活

		public List<Subitems> subitems;
	}

	public static class Subitems implements Serializable {

		public String order_no;
		public String order_type;
		public String consign_addr;
		public String accepter;
		public String tel;
		public List<Subitems2> subitems;
	}


	public static class Subitems2 implements Serializable {
		public String goods_code;

		public String goods_name;

		/**
		 * goods_pic is an array here, whereas MemberDetailEntity2 declares it as a single string.
		 * The JSON being parsed must match whichever class is chosen.
		 */
		public String[] goods_pic;

		public String goods_coderms;

		public String attr_item_name;

		public String[] combined_pic;

		public String combined_no;

		public String combined_name;
	}
}
