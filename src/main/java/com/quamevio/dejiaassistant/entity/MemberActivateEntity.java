/*
 * Lists member activation records. Both the wrapper and each item override toString to print every
 * field, so a whole response can be dumped as readable text.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员激活列表
 */
public class MemberActivateEntity extends BaseEntity {

    public List<MemberActivateItem> items;

    @Override
    public String toString() {
        // Printing items goes through List.toString, which calls each MemberActivateItem.toString
        // in turn.
        return "MemberActivateEntity{" +
                "items=" + items +
                '}';
    }

    public static class MemberActivateItem implements Serializable {

        /**
         * All fields, including codes and dates, stay as the raw strings from the server; nothing
         * here converts or validates them.
         */
        public String active_type;//软件激活，订单激活  ； 0=软件激活 1=订单激活
        public String no;//接点人编号
        public String name;//接点人姓名
        public String pv;//金额
        public String amount;//会员积分
        public String user_level;//会员级别
        public String user_level_val;//会员级别说明
        public String is_active;//激活状态
        public String active_date;//激活日期

        @Override
        public String toString() {
            // Each value is wrapped in single quotes, so a null field prints as the text null
            // inside quotes, e.g. name='null'.
            return "MemberActivateItem{" +
                    "active_type='" + active_type + '\'' +
                    ", no='" + no + '\'' +
                    ", name='" + name + '\'' +
                    ", pv='" + pv + '\'' +
                    ", amount='" + amount + '\'' +
                    ", user_level='" + user_level + '\'' +
                    ", user_level_val='" + user_level_val + '\'' +
                    ", is_active='" + is_active + '\'' +
                    ", active_date='" + active_date + '\'' +
                    '}';
        }
    }

}
