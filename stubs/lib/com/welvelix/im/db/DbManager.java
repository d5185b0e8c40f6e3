/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): the chat
 * database, one SQLite file per app user ("im_<userNo>.db": table messages, one row per
 * IMMessage, and table msg_count, unread counts by key). MessageDao and MsgCountDao run their work
 * here one job at a time on a background thread and hand results to the main looper; release()
 * closes the database (at logout).
 */
package com.welvelix.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.storage.AppSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbManager {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static Helper helper;
    private static String helperUser;

    /** The open database of the current app user. */
    static synchronized SQLiteDatabase db() {
        String user = String.valueOf(AppSettings.getInstance().getUserInfo().getUserNo());
        if (helper == null || !user.equals(helperUser)) {
            release();
            helper = new Helper(MyApplication.getInstance(), "im_" + user + ".db");
            helperUser = user;
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
            helperUser = null;
        }
    }

    static void execute(Runnable job) {
        EXECUTOR.execute(job);
    }

    static void deliver(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE messages (msgId TEXT PRIMARY KEY, chatId TEXT, sessionid TEXT, deptid TEXT,"
                    + " todeptid TEXT, chaType INTEGER, messagetype TEXT, text TEXT, img TEXT, img_local TEXT,"
                    + " time TEXT, hasSeen INTEGER, msg_state INTEGER, send_state INTEGER, param1 TEXT, param2 TEXT)");
            db.execSQL("CREATE TABLE msg_count (key TEXT PRIMARY KEY, count INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
