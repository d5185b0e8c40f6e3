/*
 * Models a list of certificate card types, each pairing a type code with its display name.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class CardTypeEntity extends BaseEntity {

//	{
//		"items": [{
//			"card_type": "",
//			"card_type_val": ""
//	    }]
//	}

	public List<CardTypeInfo> items;

	public static class CardTypeInfo implements Serializable {

		public String card_type;
		public String card_type_val;

		public CardTypeInfo() {
		}

		/**
		 * Builds an entry directly, for example new CardTypeInfo("1", name) sets card_type to "1".
		 */
		public CardTypeInfo(String type, String typeName) {
			card_type = type;
			card_type_val = typeName;
		}
	}
}
