/*
 * Models a simple bank list where each item pairs a bank id with its name.
 */
package com.quamevio.dejiaassistant.entity;

import java.util.List;

/**
 * 获取银行列表
 * 
 */
public class BankSimpleEntity extends BaseEntity {

	public static class BankSimpleItem {
		public String bank_id;
		public String bank_name;
	}

	public List<BankSimpleItem> items;

}
