/*
 * Models a list of a user's bank cards; each item can turn its numeric account type into a display
 * label.
 */
package com.quamevio.dejiaassistant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 银行卡
 * 
 */
public class BankEntity extends BaseEntity {

	public static class BankItem implements Serializable {
		private static final long serialVersionUID = 3708484103088010392L;

		public String user_bank_id;
		public String bank_name;
		public String bank_account_no;
		public String name;
		
		//1：信用卡；2：储蓄卡；
		public int bank_account_type;

		/**
		 * Uses 1 for credit card and 2 for debit card; any other value, such as 0 or 3, matches no
		 * case and keeps the debit-card default.
		 */
		public static String getTypeDesc(int bank_account_type) {
			String msg="储蓄卡";
			switch (bank_account_type) {
			case 1:
				msg="信用卡";
				break;
			case 2:
				msg="储蓄卡";
				break;
			}
			return msg;
		}
	}

	public List<BankItem> items;

}
