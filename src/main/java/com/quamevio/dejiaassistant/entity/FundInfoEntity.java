/*
 * Models the reply to an identity check, which carries a fund token next to the status fields.
 */
package com.quamevio.dejiaassistant.entity;

/**
 * 身份验证
 * 
 */
public class FundInfoEntity extends BaseEntity {
	private static final long serialVersionUID = -3542218997032312959L;

	// {
	// "msg": "",
	// "ret": "0",
	// "fund_token": ""
	// }

	public String fund_token;

}
