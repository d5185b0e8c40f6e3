/*
 * Result grouping upgrade products: each UpgradeProduceInfo has a title, totals and goods rows.
 * UpgradeProduceInfoItem implements the adapter library's MultiItemEntity, so one list can mix
 * group-title rows and goods rows, chosen by itemType.
 */
package com.quamevio.dejiaassistant.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpgradeEntity extends BaseEntity {
	private static final long serialVersionUID = -3317016245470949287L;

	public ArrayList<UpgradeProduceInfo> items;

	public static class UpgradeProduceInfo implements Serializable {
		private static final long serialVersionUID = 7457101384930722169L;

		public String title;
		public String total_price;
		public String total_pv;
		public List<UpgradeProduceInfoItem> subitems;
	}

	public static class UpgradeProduceInfoItem implements Serializable, MultiItemEntity {
		private static final long serialVersionUID = -8962257613016584034L;

		public String combined_no;
		public String goods_code;
		public String goods_coderms;
		public String goods_name;
		/**
		 * goods_pic is an array here, unlike the List<String> pictures of the other entities.
		 */
		public String[] goods_pic;
		public String goods_count;
		public String goods_price;
		public String goods_pv;

		// 客户端
		public String title; // 分组标题行
		public int itemType = 3; // 列表行类型: 1 标题, 3 商品
		public boolean isCheck;

		@Override
		public int getItemType() {
			// Returns the field unchanged, so a row built as a title must set itemType to 1
			// itself.
			return itemType;
		}
	}
}
