/*
 * One network request bundled as an object: the interface id, address, parameters, headers and a
 * RequestCallback.
 */
package com.quamevio.dejiaassistant.entity;

import com.quamevio.dejiaassistant.callback.RequestCallback;

import java.io.Serializable;
import java.util.Map;

public class NetRequestEntity implements Serializable {
	public int reqId; // 服务接口ID
	public String url; // 服务接口地址
	public Map<String, String> params; // 请求参数
	public Map<String, String> headers; // 请求头
	public RequestCallback callback; 

	/**
	 * The callback comes first in the argument list, ahead of reqId, even though it is the last
	 * field declared.
	 */
	public NetRequestEntity(RequestCallback callback ,int reqId, String url, Map<String, String> params,
			Map<String, String> headers) {
		super();
		this.reqId = reqId;
		this.url = url;
		this.params = params;
		this.headers = headers;
		this.callback = callback;
	}

	/**
	 * The callback is left out of the text.
	 */
	@Override
	public String toString() {
		return "NetRequestEntity [reqId=" + reqId + ", url=" + url + ", params=" + params + ", headers=" + headers
				+ "]";
	}

}
