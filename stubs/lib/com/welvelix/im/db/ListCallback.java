/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): messages read
 * by MessageDao, oldest first, delivered on the main looper.
 */
package com.welvelix.im.db;

import com.welvelix.im.eim.model.IMMessage;

import java.util.List;

public interface ListCallback {
    void onResult(List<IMMessage> list);
}
