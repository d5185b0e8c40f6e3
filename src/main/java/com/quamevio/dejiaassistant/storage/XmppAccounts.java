/*
 * Builds the service address and two XMPP accounts once, from ServerConfig and Holder.value.
 */
package com.quamevio.dejiaassistant.storage;

import com.welvelix.im.db.Holder;

public interface XmppAccounts {
	/**
	 * Reading ServerConfig.serviceUrl runs ServerConfig's static setup first, which also sets
	 * Holder.value before the account addresses are built.
	 */
	static String aspfUrl = ServerConfig.serviceUrl + "/aspf";
	
	static String adminJid = "admin" + "@" + Holder.value;
	static String customerJid = "customer" + "@" + Holder.value;
}
