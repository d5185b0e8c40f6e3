/*
 * Builds one plain-text ACTION_SEND intent and shows it through a chooser titled with the share
 * title. imageUrl is accepted but never read.
 */
package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享。第三方分享SDK不可用，改用系统分享（ACTION_SEND文字：标题、描述和链接）。
 */
public class ShareHelper {

    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param title    标题
     * @param content  描述
     * @param imageUrl 图片地址（文字分享不带图片）
     * @param url      链接
     */
    public void share(String title, String content, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The description and the link go on separate lines: content "Sale" and url "u" give
        // "Sale\nu". A null content appears as the text null.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
