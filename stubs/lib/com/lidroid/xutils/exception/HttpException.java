/*
 * Stand-in for xUtils 2 HttpException (no registry serves xUtils 2): the failure handed to
 * RequestCallBack.onFailure, with the HTTP status code (0 when no answer came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    /** HTTP status code of the answer, or 0 when the request failed before an answer. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
