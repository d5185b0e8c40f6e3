package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class ActiveTotalPVEntity extends BaseEntity{

//	{
//		"ret": "0",
//		"msg": "",
//		"data_string": "",
//		"items": [{
//			"mem_level": "",
//			"level_name": "",
//			"level_pv": "需激活PV",
//			"level_desc": "会员等级描述",
//			"raw_price": "金额",
//			"amt_desc": "金额描述",
//			"upgrade_pv": "需补激活PV",
//			"upgrade_level_name": "等级名称",
//			"upgrade_level": "升级入会等级"
//		}]
//	}
	
	public List<ActiveTotalPVInfo> items;
	
	/**
	 * Non-static inner class, so every instance holds a reference to an enclosing
	 * ActiveTotalPVEntity. PV and price values arrive as strings.
	 */
	public class ActiveTotalPVInfo implements Serializable{
		public String mem_level;
		public String level_name;
		public String level_pv;
		public String level_desc;
		public String raw_price;
		public String amt_desc;
		public String upgrade_pv;
		public String upgrade_level_name;
		public String upgrade_level;
	}
}
