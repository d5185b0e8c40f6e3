/*
 * Stand-in for xUtils 2 HttpRequest (no registry serves xUtils 2): only its HttpMethod enum is used.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
