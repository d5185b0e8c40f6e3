/*
 * Stand-in for the app maker's IM library (com.welvelix.im, served by no registry): one file for
 * util.DownloadQueue to fetch; type 0 chat image, 1 image, 2 voice.
 */
package com.welvelix.im.eim.model;

public class DownLoadInfo {
    public String url;
    public int type;

    public DownLoadInfo(String url, int type) {
        this.url = url;
        this.type = type;
    }
}
