package com.quamevio.dejiaassistant.util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * RequestCallBack with empty callbacks, so that a subclass overrides only the ones it needs.
 */
public class HttpCallbackAdapter<T> extends RequestCallBack<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }

    @Override
    public void onCancelled() {
    }
}
