/*
 * Stand-in for xUtils 2 HttpHandler (no registry serves xUtils 2): the handle HttpUtils returns
 * for a started download; the callers only keep it.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
