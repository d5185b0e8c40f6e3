/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): a value read
 * by MessageDao/MsgCountDao (the counts are Integers), delivered on the main looper.
 */
package com.welvelix.im.db;

public interface ObjectCallback {
    void onResult(Object result);
}
