/*
 * Carries a goods-detail response in which each GoodItem lists its spec variants as GoodSubItem
 * entries, each described by name/value attribute pairs. GoodItem's two helpers both walk the same
 * subitems list. getAttrMap gathers the choices for each attribute name, and getGoodSubItems
 * narrows the variants to those matching the pairs already picked. KeyValue's content-based equals
 * is what lets that narrowing match pairs built elsewhere.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.bean.GiftDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodEntity extends BaseEntity
{
	private static final long serialVersionUID = -3542218997032312959L;

	public List<GoodItem> items;

	public static class KeyValue implements Serializable
	{
		private static final long serialVersionUID = -4788512531715705208L;
		public String name;
		public String value;

		@Override
		public boolean equals(Object o)
		{
			// Two pairs are equal when both name and value match, and TextUtils.equals treats two
			// nulls as equal; containsAll in getGoodSubItems depends on this comparison.
			KeyValue k2 = (KeyValue) o;
			if (android.text.TextUtils.equals(name, k2.name) && android.text.TextUtils.equals(value, k2.value))
				return true;
			return false;
		}

	}

	public static class GoodSubItem implements Serializable
	{
		private static final long serialVersionUID = 5224530315625612927L;
		public String goods_coderms;
		public String store_count;
		public String goods_price;
		public String goods_pv;
		/**
		 * These pairs are what getAttrMap groups and what getGoodSubItems matches against.
		 */
		public List<KeyValue> attr_item_name;
		public List<KeyValue> attr_item_val;
	}

	public static class GoodParam implements Serializable
	{
		private static final long serialVersionUID = 1891665936447946935L;
		public String goods_name;
		public String effect;
		public String brand;
		public String shelf_life;
		public String pack_list;
		public String product_area;
		public String after_sale_services;
	}

	public static class GoodItem implements Serializable
	{
		private static final long serialVersionUID = -2164655748575984946L;
		public String goods_code_gift; // 代买商品编号 / 关联商品编号（用于买赠类型，指向正常商品）

		public String goods_name; // 商品名称
		public String goods_unit;
		public String store_total_count; // 商品总库存/可售库存
		public String goods_price; // 销售价
		public String goods_pv; // 销售价积分
		public String goods_price_label; // 销售价（被划线的原价）
		public String goods_pv_label; // 销售价积分（被划线的原价）
		public String goods_original_price; //专柜价（被划线的原价）
		public String goods_original_pv;
		public String goods_original_label; // 原价标签
		public String goods_original_label_2;// 原价积分标签
		public String goods_sales_volume; // 商品活动订单中显示的成交数量
		public String goods_type; // 1=现货商品，2=预售商品，3=服务项目
		public String is_gift; // 是否赠送品，0=否，1=是
		public String goods_coderms; // 有规格编号时此字段不为空，该商品为有规格商品，否则为无规格商品

		public List<String> goods_pic;
		public List<String> goods_comment; //商品句子
		public List<String> goods_genre; // 活动图标列表 4:限量商品；5:限购商品；6:新品；7:会员赠品； 8:买赠商品（没有赠送的时候不换判断）
		public List<GoodSubItem> subitems;
		public GoodParam goods_param;
		public List<GiftDetailInfo> gifts;//可选赠品（可选赠品   和   免费赠品都会在这里返回）

		/**
		 * Groups every variant's attribute values by attribute name. For example, variants {颜色=红,
		 * 尺码=L} and {颜色=蓝, 尺码=L} give 颜色→{红,蓝} and 尺码→{L}. The set stores a repeated value only
		 * once. subitems and each variant's attr_item_name list must be non-null.
		 */
		public Map<String, Set<String>> getAttrMap()
		{
			Map<String, Set<String>> attrMap = new HashMap<String, Set<String>>();
			for (int i = 0; i < subitems.size(); i++)
			{
				List<KeyValue> subLists = subitems.get(i).attr_item_name;
				for (KeyValue item : subLists)
				{
					Set<String> set = attrMap.get(item.name);
					if (set == null)
						set = new HashSet<String>();
					set.add(item.value);
					// The put stores a newly created set. For a set that already exists it just
					// replaces the entry with the same object.
					attrMap.put(item.name, set);
				}
			}
			return attrMap;
		}

		/**
		 * Returns the variants whose attribute list holds every pair in checkList. An empty
		 * checkList matches all variants, and a list that matches none yields an empty list rather
		 * than null.
		 */
		public List<GoodSubItem> getGoodSubItems(List<KeyValue> checkList)
		{
			List<GoodSubItem> sublist = new ArrayList<GoodEntity.GoodSubItem>();
			for (int i = 0; i < subitems.size(); i++)
			{
				GoodSubItem good = subitems.get(i);
				// containsAll compares through KeyValue.equals, so pairs match by name and value
				// text, not by object identity.
				if (good.attr_item_name.containsAll(checkList))
					sublist.add(good);
			}
			return sublist;
		}
	}
}
