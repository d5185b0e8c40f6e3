package com.quamevio.dejiaassistant.bean;

import com.quamevio.dejiaassistant.util.DateUtils2;

import java.io.Serializable;
import java.util.Date;

/**
 * 钱包收支明细
 */
public class WalletDetail implements Serializable, Comparable<WalletDetail> {
	private static final long serialVersionUID = 6027946063184828187L;

	public String category; // 收支类型
	public String time; // 收支时间
	public String amount; // 金额变量(正值为收入，负值为支出)
	public String aft_amount; // 账户余额
	public String transfer_id; // 转账送流水编号
	public String change_type_name; // 变动类型描述:"返利","返利清空","转账","提现","自定义奖金"

	/**
	 * Newest first: the later time sorts earlier. Entries whose time fails to parse sort after all
	 * parseable ones and compare equal to each other, so they keep their order under a stable sort.
	 */
	@Override
	public int compareTo(WalletDetail another) {
		Date obj1 = DateUtils2.parseDateTime(time);
		Date obj2 = DateUtils2.parseDateTime(another.time);
		if (obj1 != null && obj2 != null) {
			if (obj1.getTime() < obj2.getTime()) {
				return 1;
			} else if (obj1.getTime() > obj2.getTime()) {
				return -1;
			}
		}
		return obj1 == null ? (obj2 == null ? 0 : 1) : (obj2 == null ? -1 : 0);
	}

	/**
	 * 消费类型分类：
	 * 
	 * 1 支付:描述 2 提现:描述 3 转账:描述 4 劳务费:描述 5 赠送:描述6 分红:描述 7 退款:描述
	 */
	public static String getDescCategory(int type) {
		// Codes 1 to 7 map to labels; any other value, including 0 or negatives, yields "其他".
		String str = null;
		switch (type) {
		case 1:
			str = "支付";
			break;
		case 2:
			str = "提现";
			break;
		case 3:
			str = "转账";
			break;
		case 4:
			str = "劳务费";
			break;
		case 5:
			str = "赠送";
			break;
		case 6:
			str = "分红";
			break;
		case 7:
			str = "退款";
			break;
		default:
			str = "其他";
		}
		return str;
	}

}
