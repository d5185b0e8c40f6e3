/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): result of a
 * MessageDao/MsgCountDao write, delivered on the main looper.
 */
package com.welvelix.im.db;

public interface BooleanCallback {
    void onResult(boolean success);
}
