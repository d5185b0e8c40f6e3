/*
 * Stand-in for xUtils 2 RequestCallBack (no registry serves xUtils 2): what HttpUtils reports to,
 * always on the main looper: onStart, then onLoading with the bytes sent or received, then
 * onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private String requestUrl;

    public void onStart() {
    }

    /** Never called by this stand-in: its requests are not cancelled. */
    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
