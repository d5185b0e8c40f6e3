package com.quamevio.dejiaassistant.entity;

import java.util.List;

public class ComplainTypeEntitiy extends BaseEntity {

	/**
	 * Top-level complaint type. Its subitems hold the second-level types, so a full choice is a
	 * type id plus a sub type id.
	 */
	public static class ComplainTypeBean {
		public String complain_type_id;
		public String complain_type_name;
		public List<SubComplinBean> subitems;
	}

	public static class SubComplinBean {
		public String sub_complain_type_id;
		public String sub_complain_type_name;
	}

	public List<ComplainTypeBean> items;

	// {
	// "data_string": "",
	// "msg": "",
	// "ret": "",
	// "items": [{
	// "complain_type_id": "", //投诉类型编号
	// "complain_type_name": "", //投诉类型名称
	// "subitems": [{
	// "sub_complain_type_id": "",
	// //二级投诉类型编号
	// "sub_complain_type_name": ""//二级投诉类型名称
	// }...]
	// }]
	// }
}
