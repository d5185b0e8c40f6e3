/*
 * Combined-item detail: a code, name, price and count as strings, plus a list of picture
 * addresses.
 */
package com.quamevio.dejiaassistant.bean;

import java.util.List;

public class ServiceProcessCombined {
	 public String detail_type; // 服务明细类型1：商品
     public String combined_no; // 组合编码
     public String combined_name; // 组合品名称
     public List<String> combined_pic; // 组合品图片地址数组
     public String combined_price; // 组合品价格
     public String combined_count; // 组合品数量
}
