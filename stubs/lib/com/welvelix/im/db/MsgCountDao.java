/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): unread counts
 * of the message centre's categories (keys such as "xwzx", "hdzx", "ddxx", "htkxx"), kept in the
 * chat database; results come on the main looper.
 */
package com.welvelix.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MsgCountDao {

    public static void saveUnreadCount(final String key, final int count, final BooleanCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("count", count);
                boolean ok = DbManager.db().insertWithOnConflict("msg_count", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE) != -1;
                MessageDao.deliver(callback, ok);
            }
        });
    }

    public static void getUnreadCount(final String key, ObjectCallback callback) {
        count("SELECT count FROM msg_count WHERE key = ?", new String[]{key}, callback);
    }

    /** The sum of all categories' unread counts. */
    public static void getTotalUnreadCount(ObjectCallback callback) {
        count("SELECT SUM(count) FROM msg_count", null, callback);
    }

    static void count(final String sql, final String[] args, final ObjectCallback callback) {
        DbManager.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = DbManager.db().rawQuery(sql, args);
                final int count;
                try {
                    count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
                if (callback != null) {
                    DbManager.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(count);
                        }
                    });
                }
            }
        });
    }
}
