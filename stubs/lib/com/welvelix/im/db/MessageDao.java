/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): the chat
 * messages of each customer-service department, kept in the chat database (DbManager). Lists come
 * oldest first; every result comes on the main looper; a null callback is allowed.
 */
package com.welvelix.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvelix.im.eim.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDao {

    private static final String BY_TIME = "CAST(time AS INTEGER)";

    /** Stores the message unless one with its msgId is stored already; true when it was stored. */
    public static void saveIfNew(final IMMessage msg, final BooleanCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                long row = DbManager.db().insertWithOnConflict("messages", null, toValues(msg),
                        SQLiteDatabase.CONFLICT_IGNORE);
                deliver(callback, row != -1);
            }
        });
    }

    /** Writes the named fields (column names are IMMessage's field names) of a stored message. */
    public static void updateFields(final IMMessage msg, final BooleanCallback callback, final String... fields) {
        final ContentValues all = toValues(msg);
        final ContentValues values = new ContentValues();
        for (String field : fields) {
            if (all.containsKey(field)) {
                values.put(field, all.getAsString(field));
            }
        }
        update(values, "msgId = ?", new String[]{msg.msgId}, callback);
    }

    public static void updateSendState(IMMessage msg, BooleanCallback callback) {
        updateFields(msg, callback, "send_state");
    }

    /** Stores an evaluation's ratings and comment before it is sent. */
    public static void convertToChat(IMMessage msg, BooleanCallback callback) {
        updateFields(msg, callback, "param1", "param2", "text");
    }

    /** Marks the department's links as used, so that none of them transfers again. */
    public static void markCheckInSent(String deptId, BooleanCallback callback) {
        ContentValues values = new ContentValues();
        values.put("msg_state", 1);
        update(values, "deptid = ? AND messagetype = ?", new String[]{deptId, "3"}, callback);
    }

    public static void markAllSeen(String deptId, BooleanCallback callback) {
        ContentValues values = new ContentValues();
        values.put("hasSeen", 1);
        update(values, "deptid = ? AND hasSeen = 0", new String[]{deptId}, callback);
    }

    public static void deleteByMsgId(final String msgId, final BooleanCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, DbManager.db().delete("messages", "msgId = ?", new String[]{msgId}) > 0);
            }
        });
    }

    public static void deleteByDept(final String deptId, final BooleanCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                DbManager.db().delete("messages", "deptid = ?", new String[]{deptId});
                deliver(callback, true);
            }
        });
    }

    /** The number (an Integer) of the department's messages not seen yet. */
    public static void countUnseen(String deptId, ObjectCallback callback) {
        MsgCountDao.count("SELECT COUNT(*) FROM messages WHERE deptid = ? AND hasSeen = 0",
                new String[]{deptId}, callback);
    }

    /** The department's latest count messages. */
    public static void loadRecentMessages(String deptId, int count, ListCallback callback) {
        load("deptid = ?", new String[]{deptId}, count, callback);
    }

    /**
     * Up to count messages of the department on the given side of the anchor message's time;
     * compare is "<" (older) or ">" (newer); the ones nearest the anchor are taken.
     */
    public static void loadMessagesPaged(String deptId, IMMessage anchor, int count, String compare,
                                         ListCallback callback) {
        String op = ">".equals(compare) || ">=".equals(compare) || "<=".equals(compare) ? compare : "<";
        if (op.startsWith(">")) {
            loadOldestFirst("deptid = ? AND " + BY_TIME + " " + op + " ?", new String[]{deptId, anchor.time},
                    count, callback);
        } else {
            load("deptid = ? AND " + BY_TIME + " " + op + " ?", new String[]{deptId, anchor.time}, count, callback);
        }
    }

    /** All image messages (messagetype "2") of the department. */
    public static void loadTypedMessages(String deptId, ListCallback callback) {
        loadOldestFirst("deptid = ? AND messagetype = ?", new String[]{deptId, "2"}, -1, callback);
    }

    /** The newest `count` matching messages, oldest first. */
    private static void load(final String where, final String[] args, final int count, final ListCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> list = query(where, args, BY_TIME + " DESC", count);
                Collections.reverse(list);
                deliver(callback, list);
            }
        });
    }

    /** The oldest `count` (all when negative) matching messages, oldest first. */
    private static void loadOldestFirst(final String where, final String[] args, final int count,
                                        final ListCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                deliver(callback, query(where, args, BY_TIME + " ASC", count));
            }
        });
    }

    private static List<IMMessage> query(String where, String[] args, String order, int count) {
        Cursor cursor = DbManager.db().query("messages", null, where, args, null, null, order,
                count < 0 ? null : String.valueOf(count));
        List<IMMessage> list = new ArrayList<IMMessage>();
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void update(final ContentValues values, final String where, final String[] args,
                               final BooleanCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = values.size() > 0 && DbManager.db().update("messages", values, where, args) > 0;
                deliver(callback, ok);
            }
        });
    }

    private static ContentValues toValues(IMMessage msg) {
        ContentValues values = new ContentValues();
        values.put("msgId", msg.msgId);
        values.put("chatId", msg.chatId);
        values.put("sessionid", msg.sessionid);
        values.put("deptid", msg.deptid);
        values.put("todeptid", msg.todeptid);
        values.put("chaType", msg.chaType);
        values.put("messagetype", msg.messagetype);
        values.put("text", msg.text);
        values.put("img", msg.img);
        values.put("img_local", msg.img_local);
        values.put("time", msg.time);
        values.put("hasSeen", msg.hasSeen ? 1 : 0);
        values.put("msg_state", msg.msg_state);
        values.put("send_state", msg.send_state);
        values.put("param1", msg.param1);
        values.put("param2", msg.param2);
        return values;
    }

    private static IMMessage fromCursor(Cursor c) {
        IMMessage msg = new IMMessage();
        msg.msgId = c.getString(c.getColumnIndexOrThrow("msgId"));
        msg.chatId = c.getString(c.getColumnIndexOrThrow("chatId"));
        msg.sessionid = c.getString(c.getColumnIndexOrThrow("sessionid"));
        msg.deptid = c.getString(c.getColumnIndexOrThrow("deptid"));
        msg.todeptid = c.getString(c.getColumnIndexOrThrow("todeptid"));
        msg.chaType = c.getInt(c.getColumnIndexOrThrow("chaType"));
        msg.messagetype = c.getString(c.getColumnIndexOrThrow("messagetype"));
        msg.text = c.getString(c.getColumnIndexOrThrow("text"));
        msg.img = c.getString(c.getColumnIndexOrThrow("img"));
        msg.img_local = c.getString(c.getColumnIndexOrThrow("img_local"));
        msg.time = c.getString(c.getColumnIndexOrThrow("time"));
        msg.hasSeen = c.getInt(c.getColumnIndexOrThrow("hasSeen")) != 0;
        msg.msg_state = c.getInt(c.getColumnIndexOrThrow("msg_state"));
        msg.send_state = c.getInt(c.getColumnIndexOrThrow("send_state"));
        msg.param1 = c.getString(c.getColumnIndexOrThrow("param1"));
        msg.param2 = c.getString(c.getColumnIndexOrThrow("param2"));
        return msg;
    }

    static void deliver(final BooleanCallback callback, final boolean result) {
        if (callback != null) {
            DbManager.deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    private static void deliver(final ListCallback callback, final List<IMMessage> list) {
        if (callback != null) {
            DbManager.deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(list);
                }
            });
        }
    }
}
