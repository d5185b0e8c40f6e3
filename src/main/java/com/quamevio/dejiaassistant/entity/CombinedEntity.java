package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.GiftDetailInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 获取组合包详情信息
 * 
 */
public class CombinedEntity extends BaseEntity {
	/**
	 * A fixed version id keeps serialized copies readable as long as fields change compatibly.
	 */
	private static final long serialVersionUID = -3542218997032312959L;

	/**
	 * Full detail of one combo package. Prices, PV, stock and sales volume arrive as strings and
	 * must be parsed before any arithmetic.
	 */
	public static class CombinedItem implements Serializable {
		private static final long serialVersionUID = -2164655748575984946L;

		public String combined_no;
		public String combined_name;
		public String combined_original_label;
		public String combined_price;
		public String combined_original_price;
		public String combined_original_label_2;
		public String combined_pv;
		public String combined_original_pv;
		public String combined_price_label;
		public String combined_pv_label;
		public String store_count;
		public String combined_status;
		public List<String> combined_pic;
		public List<String> combined_comment;
		public String combined_genre;
		public String is_gift;
		public String goods_sales_volume;
		public String combined_param;
		public String combined_url;

		// [{
		// "gift_code": "", //赠品编码
		// "gift_num": "", //赠品数量
		// "gift_index": "", //赠品序号
		// "gift_category": "", 组合包中商品编号或商品编号
		// "gift_name": "" , //赠品名称
		// "gift_pic_url": "" //赠品图片
		// },
		// ...]
		public List<GiftDetailInfo> gifts;
	}

	/**
	 * Detail list. The sample response below shows a single item holding the combo, with its
	 * pictures and gifts.
	 */
	public List<CombinedItem> items;

	// {
	// "msg": "",
	// "ret": "0",
	// "items": [
	// {
	// "combined_no": "",
	// "combined_name": "",
	// "combined_original_label": "",
	// "combined_price": "",
	// "combined_original_price": "",
	// "combined_original_label_2": "",
	// "combined_pv": "",
	// "combined_original_pv": "",
	// "combined_price_label": "",
	// "combined_pv_label": "",
	// "store_count": "",
	// "combined_status": "",
	// "combined_pic": ["", "", ...],
	// "combined_genre": "",
	// "is_gift": "",
	// "goods_sales_volume": "",
	// "combined_param": "",
	// "combined_url": "",
	// "gifts": [{
	// "gift_code": "", //赠品编码
	// "gift_num": "", //赠品数量
	// "gift_index": "", //赠品序号
	// "gift_category": "", 组合包中商品编号或商品编号
	// "gift_name": "" , //赠品名称
	// "gift_pic_url": "" //赠品图片
	// },
	// ...]
	// }
	// ],
	// "data_string": ""
	// }

}
