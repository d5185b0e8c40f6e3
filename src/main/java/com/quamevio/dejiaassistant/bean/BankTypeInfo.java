/*
 * Pairs a card number prefix with the name of its bank.
 */
package com.quamevio.dejiaassistant.bean;

public class BankTypeInfo {
	public String bin;
	public String bankName;

	public BankTypeInfo(){}
	public BankTypeInfo(String bin, String bankName){
		this.bin = bin;
		this.bankName = bankName;
	}
}
