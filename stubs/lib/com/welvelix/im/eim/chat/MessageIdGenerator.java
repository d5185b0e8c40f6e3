/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): new unique
 * message ids.
 */
package com.welvelix.im.eim.chat;

import java.util.UUID;

public class MessageIdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
