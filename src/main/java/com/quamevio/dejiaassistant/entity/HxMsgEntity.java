/*
 * A serializable product message built in one step: the constructor fills the title, price,
 * description, image link, item link, goods code and category.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;

public class HxMsgEntity implements Serializable
{
	private static final long serialVersionUID = 1791791012468120936L;
	public String title; //商品标题 (必传)
	public String price; //商品价格 (必传)
	public String desc; //描述
	public String img_url; //图片链接 (必传)
	public String item_url; //项目链接 (必传)
	public String goods_code; //商品编码 (必传)
	public String goods_category; //商品品类代码：1=现货商品，2=预售商品，3=服务项目 (必传)

	/**
	 * Copies the seven arguments into the fields in declaration order; desc is the only field
	 * whose comment does not mark it as required.
	 */
	public HxMsgEntity(String title, String price, String desc, String img_url,
			String item_url, String goods_code, String goods_category)
	{
		super();
		this.title = title;
		this.price = price;
		this.desc = desc;
		this.img_url = img_url;
		this.item_url = item_url;
		this.goods_code = goods_code;
		this.goods_category = goods_category;
	}
}
