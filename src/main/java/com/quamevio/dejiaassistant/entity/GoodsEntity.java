/*
 * Lists goods as flat GoodsItem records whose price, points, stock, sales, status and category
 * values all arrive as strings, with the code meanings given beside each field.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsEntity extends BaseEntity
{
	private static final long serialVersionUID = -3542218997032312959L;

	public List<GoodsItem> items;

	public static class GoodsItem implements Serializable
	{
		private static final long serialVersionUID = -2164655748575984946L;
		
		public String goods_code ;//商品编码
		public String goods_name ;//商品名称
		public String goods_price; //销售价
		public String goods_pv ; //积分
		public String store_count ;//剩余库存
		public String goods_sales_volume ;//销量
		public String goods_status ;//1=待审，2=驳回，3=在售，4=停售
		public String goods_category ;//品类 1=普通产品，2=限购产品
		public String is_gift ;//是否赠送品，0=否，1=是
		public List<String> goods_pic ;//商品图片
	}
}
