/*
 * Stand-in for xUtils 2 ResponseInfo (no registry serves xUtils 2): the result of a finished
 * request (the response text for send, the written file for download).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
