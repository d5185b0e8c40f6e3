/*
 * Models a reply about expiring PV, holding display texts, an expiry time and four PV counters.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ExpiresEntity extends BaseEntity {

//	{
//		"data_string": "",
//	    "msg": "",
//	    "ret": "",
//	    "items": [{
//		    "expires_wenan":"",
//	        "expire_time": "",
//	        "shuoming_wenan": "",
//	        "need_finish_pv1": "",
//	        "need_finish_pv2": "",
//	        "uneffect_order2_pv": "",
//	        "effect_order2_pv": "",
//	        "daishengxiao_wenan": "",
//	        "xuwancheng_wenan": "",
//	        "yishengxiao_wenan": "",
//	        "youxiaoqi_wenan": ""
//	    }]
//	}

	public List<ExpiresEntityItem> items;

	/**
	 * This class is inner, not static, so creating one needs an enclosing ExpiresEntity.
	 */
	public class ExpiresEntityItem implements Serializable {

		public String expires_wenan;
		public String shuoming_wenan;
		public String daishengxiao_wenan;
		public String yishengxiao_wenan;

		/**
		 * Held as a string; this class does no time parsing.
		 */
		public String expire_time;

		/**
		 * The PV counters start as "0", so an item built without them reads as zero rather than
		 * null.
		 */
		public String uneffect_order2_pv = "0";// 未生效的订单二的pv

		public String need_finish_pv1 = "0";// 未付款的订单
		public String effect_order2_pv = "0";// 已生效的订单二的pv

		public String need_finish_pv2 = "0";// 已下单，未付款的pv

		// 文案：需完成00PV
		public String xuwancheng_wenan;

		// 文案：还剩xx天该PV过期
		public String youxiaoqi_wenan;
	}

}
