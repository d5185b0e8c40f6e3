/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): Holder.value is
 * the XMPP host (also its service name); ServerConfig sets it, XmppConnectionManager connects to it.
 */
package com.welvelix.im.db;

public class Holder {
    public static String value;
}
