/*
 * One goods code and its count, both kept as strings.
 */
package com.quamevio.dejiaassistant.bean;

public class ActiveSelectProduct {
    // [{"goods_code":"","goods_count":""}
    public String goods_code;
    public String goods_count;
}
