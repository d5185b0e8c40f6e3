package com.quamevio.dejiaassistant.bean;

/**
 * 通用地址字典
 *
 */
public class Address implements Comparable<Address> {
    public String name;
    public String pinyin;

    /**
     * Name and pinyin stay null until assigned.
     */
    public Address() {
    }

    public Address(String name) {
        this.name = name;
    }

    public Address(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * Orders by pinyin; an entry without pinyin always reports itself as smaller.
     */
    @Override
    public int compareTo(Address another) {
        if (pinyin != null) {
            return pinyin.compareTo(another.pinyin);
        }
        return -1;
    }
}
