/*
 * Pairs a service type with its unread message count. Neither constructor sets id, so it stays 0
 * until assigned.
 */
package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

public class MsgCount implements Serializable {

    public int id;
    public String type;// 服务类型
    public int unReadCount;// 未读数量

    @Override
    public String toString() {
        return "MsgCount [type=" + type + ", unReadCount=" + unReadCount + "]";
    }

    public MsgCount() {
        super();
    }

    public MsgCount(String type, int unReadCount) {
        super();
        this.type = type;
        this.unReadCount = unReadCount;
    }

}
