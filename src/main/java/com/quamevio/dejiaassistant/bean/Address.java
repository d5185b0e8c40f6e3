/*
 * Address dictionary entry holding a name and optional pinyin, sortable by pinyin through
 * compareTo.
 */
package com.quamevio.dejiaassistant.bean;

/**
 * 通用地址字典
 *
 */
public class Address implements Comparable<Address> {
    public String name;
    public String pinyin;

    public Address() {
    }

    /**
     * Leaves pinyin null, so under compareTo these entries sort before any entry that has pinyin.
     */
    public Address(String name) {
        this.name = name;
    }

    public Address(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    /**
     * Orders by pinyin; entries without pinyin sort before those with pinyin.
     */
    @Override
    public int compareTo(Address another) {
        if (pinyin == null) {
            return another.pinyin == null ? 0 : -1;
        }
        if (another.pinyin == null) {
            return 1;
        }
        return pinyin.compareTo(another.pinyin);
    }
}
