/*
 * Contract for network request results: one success method and one failure method.
 */
package com.quamevio.dejiaassistant.callback;

/**
 * 网络请求回调。msgId 是发送请求时给出的请求码；onSuccess 收到原始应答文本和解析出的实体。
 */
public interface RequestCallback {

	void onSuccess(int msgId, String message, Object result);

	void onFailure(int msgId, String message);
}
