package com.quamevio.dejiaassistant.bean;

import java.io.Serializable;

/**
 * All values stay strings as received; status and change type each carry a code plus display text.
 */
public class ContractDetail implements Serializable {

    public String contract_status; // 合同状态码
    public String contract_status_val; // 合同状态码描述
    public String change_amount; // 合同变更金额
    public String cont_change_type; // 变更类型码
    public String cont_change_type_val; // 变更类型码描述
    public String time; // 变更日期
    public String amount; // 变更后累计返利应发金额
    public String ref_sn; // 联营/转让：对方合同号 合并：合并后合同号
    public String other_no; // 合同变更单号 移节点/转让：变更单号 联营：联营单号 合并：合并单号
    public String break_amount; // 已断约扣除返利金额
    public String seq_flag; // 业务标识号
}
