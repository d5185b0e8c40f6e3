/*
 * Reacts to each change it is registered for by querying the SMS inbox for the newest message body
 * and taking the first standalone six-digit run from it. It then posts the run to the handler,
 * which fills the EditText and places the caret at the end. Any query failure is logged and
 * treated as no code.
 */
package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码自动填写：短信库变化时读取收件箱最新一条短信，取出其中的6位数字验证码填入输入框
 */
public class SmsCodeObserver extends ContentObserver {

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /**
     * The lookarounds reject runs inside longer numbers: "code 123456." matches, while "1234567"
     * yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    private final Handler handler;
    private final EditText codeEdit;
    private final Activity activity;

    public SmsCodeObserver(Handler handler, EditText codeEdit, Activity activity) {
        super(handler);
        this.handler = handler;
        this.codeEdit = codeEdit;
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        final String code = readCode();
        if (code != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                }
            });
        }
    }

    /**
     * 收件箱最新一条短信中的验证码，没有时返回null
     */
    private String readCode() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(SMS_INBOX,
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (body != null) {
                    Matcher matcher = CODE.matcher(body);
                    if (matcher.find()) {
                        return matcher.group();
                    }
                }
            }
        } catch (Exception e) {
            // no READ_SMS permission
            Logger.logMessage("read sms:" + e);
        } finally {
            // Closing in finally releases the cursor on every path, including the early return
            // with a match.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
