/*
 * Groups operators by zone. Each zone has a code and a name plus a list of operators, each with an
 * id, code, name and notice type.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class OperatorEntity extends BaseEntity {

	public List<OperatorItem> items;

	public static class OperatorItem implements Serializable {
		public String zone_code;
		public String zone_name;
		public List<OperatorSubItems> subitems;
	}

	public static class OperatorSubItems implements Serializable {
		public String msp_id;
		public String msp_code;
		public String msp_name;
		public String notice_type;
	}
}
