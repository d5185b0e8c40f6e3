/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): one chat
 * message as the chat screens and MessageDao keep it.
 */
package com.welvelix.im.eim.model;

public class IMMessage {
    /** Unique id (MessageIdGenerator). */
    public String msgId;
    /** The customer-service chat and session the message belongs to (AppSettings keeps them per department). */
    public String chatId;
    public String sessionid;
    /** Department the chat is with. */
    public String deptid;
    /** Department offered by a department link (messagetype "3"). */
    public String todeptid;
    /** 0 sent by customer service, 1 sent by the user. */
    public int chaType;
    /** "0" text, "2" image, "3" department link, "6" evaluation, "8"/"11" notices, ... */
    public String messagetype;
    public String text;
    /** Uploaded image URL, and the encoded local image path. */
    public String img;
    public String img_local;
    /** Milliseconds since 1970, as text. */
    public String time;
    public boolean hasSeen;
    /** Links and evaluations: 0 open, 1 expired, 2 submitted. */
    public int msg_state;
    /** 0 sending, 1 sent, 2 failed. */
    public int send_state;
    /** An evaluation's two ratings (1 to 5). */
    public String param1;
    public String param2;
}
