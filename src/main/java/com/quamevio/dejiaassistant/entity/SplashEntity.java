/*
 * Result listing splash entries.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

public class SplashEntity extends BaseEntity {
	private static final long serialVersionUID = -806281165054351771L;

	public List<SplashItem> items;

	/**
	 * Unlike its siblings, this item declares no serialVersionUID, so Java serialization computes
	 * one from the class shape.
	 */
	public static class SplashItem implements Serializable {
		public String pic_url; // 启屏广告的图片地址
		public int keep_time; // 停留秒数
		public String redirect_url; // 图片跳转地址
	}
}
