/*
 * Holds one gift's picture, name and count, all as strings and reached through getter/setter
 * pairs. Values are stored exactly as given, null included, with no parsing or checking.
 */
package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

/**
 * 赠品详情
 */
public class GiftDetailInfo implements Serializable {

    private String gift_goods_pic;// 图片
    private String gift_name;// 赠品名称
    /**
     * Kept as text; callers must parse it themselves if they need a number.
     */
    private String gift_goods_count;// 赠品数量

    public String getGift_goods_pic() {
        return gift_goods_pic;
    }

    public void setGift_goods_pic(String gift_goods_pic) {
        this.gift_goods_pic = gift_goods_pic;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_goods_count() {
        return gift_goods_count;
    }

    public void setGift_goods_count(String gift_goods_count) {
        this.gift_goods_count = gift_goods_count;
    }
}
