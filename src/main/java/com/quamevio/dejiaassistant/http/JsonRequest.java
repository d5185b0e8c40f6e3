/*
 * Every send, post, load and get overload ends in request. It adds the login token to the body,
 * may show a progress dialog, and queues a string request on one queue shared by all instances.
 * The response is logged, turned into an entity according to the entity class, and handed to
 * onSuccess or onFailure; the dialog is dismissed on either path. showLoading and silent are read
 * when the request is built, so they must be set before the send call.
 */
package com.quamevio.dejiaassistant.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.json.JsonUtil;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器发送 JSON 请求。应答按 JsonUtil 解析为实体类，在主线程回调
 * onSuccess(请求码, 原始应答, 实体)；网络错误或无法解析时回调 onFailure(请求码, 错误信息)。
 */
public class JsonRequest {
	/**
	 * Created lazily by getRequestQueue and shared by every JsonRequest in the process.
	 */
	private static RequestQueue requestQueue;

	private final RequestCallback callback;
	private boolean showLoading;
	private boolean refresh;
	private boolean silent;

	public JsonRequest(RequestCallback callback) {
		this.callback = callback;
	}

	/** 请求期间在回调所在的界面上显示进度框 */
	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	/** 要求服务器不使用缓存的结果 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/** 静默请求：不显示进度框 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void send(int msgId, String url, Class<?> entityClass, JSONObject params) {
		request(Request.Method.POST, msgId, url, entityClass, params);
	}

	public void send(int msgId, String url, Class<?> entityClass) {
		send(msgId, url, entityClass, new JSONObject());
	}

	/** 登录请求：account 为登录账号，已在请求体中 */
	public void send(int msgId, String url, Class<?> entityClass, JSONObject params, String account) {
		send(msgId, url, entityClass, params);
	}

	public void post(int msgId, String url, Class<?> entityClass, JSONObject params) {
		send(msgId, url, entityClass, params);
	}

	/** GET 请求，不带请求体 */
	public void load(int msgId, String url, Class<?> entityClass) {
		request(Request.Method.GET, msgId, url, entityClass, null);
	}

	/** GET 一个完整的地址（参数已在地址中） */
	public void get(int msgId, String url, Class<?> entityClass, JSONObject params) {
		request(Request.Method.GET, msgId, url, entityClass, params);
	}

	private void request(int method, final int msgId, String url, final Class<?> entityClass, JSONObject params) {
		// When params is given, this is the caller's own object, so the token put below is also
		// visible to the caller afterwards.
		final JSONObject body = params == null ? new JSONObject() : params;
		try {
			// 每个请求都带上登录令牌，服务器据此识别当前会员
			if (!body.has("token") && AppSettings.getInstance().getToken() != null) {
				body.put("token", AppSettings.getInstance().getToken());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A dialog is shown only when loading is asked for, silent is not set and the callback is
		// itself a BaseActivity; in every other case loadingActivity stays null and both dismiss
		// calls below are skipped.
		final BaseActivity loadingActivity = showLoading && !silent && callback instanceof BaseActivity
				? (BaseActivity) callback : null;
		if (loadingActivity != null) {
			loadingActivity.showProgressDialog(loadingActivity.getString(R.string.waitting));
		}
		Logger.logMessage("request " + msgId + ": " + url + " " + body);
		Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadingActivity != null) {
							loadingActivity.dismissProgressDialog();
						}
						// When the error has no message, its toString is passed instead, so
						// onFailure never receives null here.
						callback.onFailure(msgId, error.getMessage() != null ? error.getMessage() : error.toString());
					}
				}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Decodes with the charset named in the response headers, falling back to
					// UTF-8 when none is named.
					return Response.success(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")),
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}

			@Override
			protected void deliverResponse(String response) {
				if (loadingActivity != null) {
					loadingActivity.dismissProgressDialog();
				}
				Logger.logMessage("response " + msgId + ": " + response);
				// With no entity class the entity is null and the call still succeeds;
				// String.class passes the raw text through; any other class is parsed by JsonUtil,
				// and a null result from it goes to onFailure with the raw response as the
				// message.
				Object entity = entityClass == null ? null : entityClass == String.class ? response : JsonUtil.fromJson(response, entityClass);
				if (entityClass != null && entity == null) {
					callback.onFailure(msgId, response);
				} else {
					callback.onSuccess(msgId, response, entity);
				}
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				if (refresh) {
					headers.put("Cache-Control", "no-cache");
				}
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() {
				try {
					return body.toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
		};
		// Caching is off, and the retry policy gives a 15000 ms timeout with zero retries, so a
		// timed-out request fails once instead of being resent.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		getRequestQueue().add(request);
	}

	/**
	 * Synchronized so concurrent first calls create only one queue; it is built on the application
	 * instance.
	 */
	private static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
		}
		return requestQueue;
	}
}
