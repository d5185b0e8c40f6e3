/*
 * Models a reply listing the certificate cards on file, each with its type, number, holder name
 * and a has-card flag.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CardStatusEntity extends BaseEntity {

//	{
//		"items": [{
//			"card_type": "",
//			"card_type_val": "",
//			"card_no": "",
//			"name": "",
//			"archives_card_status": ""//1:有卡/0:无卡
//	        }
//	    ],
//	    "data_string": "",
//	    "msg": "",
//	    "ret": ""
//	}

	public List<CardStatusInfo> items;

	public static class CardStatusInfo implements Serializable {

		public String card_type;
		public String card_type_val;
		public String card_no;
		public String name;
		/**
		 * The sample reply marks 1 as has card and 0 as no card; the flag is kept as a String.
		 */
		public String archives_card_status;
	}
}
