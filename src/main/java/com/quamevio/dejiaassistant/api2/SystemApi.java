/*
 * Sends system requests to paths under sysUrl, each through a new JsonRequest carrying a JSON
 * body, a response entity class and an integer code. The two message methods forward the caller's
 * no, msgId, type and size. The card-type, operator and registration methods send an empty body.
 * Exceptions are printed and never rethrown, so results reach the caller only through the
 * callback.
 */
package com.quamevio.dejiaassistant.api2;

import com.quamevio.dejiaassistant.entity.CardTypeEntity;
import com.quamevio.dejiaassistant.entity.CombineListEntity;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.entity.SystemInfoEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.XmppAccounts;

import org.json.JSONObject;

public class SystemApi {
	/**
	 * This is built once per instance from XmppAccounts.aspfUrl, so later changes to that value do
	 * not update an existing SystemApi.
	 */
	public String sysUrl = XmppAccounts.aspfUrl + "/sys";
		
	/**
	 * 获取系统消息
	 * @param callback
	 */
	public void getMessage(RequestCallback callback, String no, String msgId, String type, int size) {
		try {
			String mUrl = sysUrl + "/get_message";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", no);
			data.put("msg_id", msgId);
			data.put("type", type);
			data.put("size", size);
			req.send(157, mUrl, SystemInfoEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载更多系统消息
	 * @param callback
	 */
	public void getMessageMore(RequestCallback callback, String no, String msgId, String type, int size) {
		try {
			String mUrl = sysUrl + "/get_message";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", no);
			data.put("msg_id", msgId);
			data.put("type", type);
			data.put("size", size);
			// The body and URL match getMessage exactly; only the code passed to send differs, 158
			// instead of 157.
			req.send(158, mUrl, SystemInfoEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取卡类型
	 * @param callback
	 */
	public void getCardTypes(RequestCallback callback) {
		try {
			String mUrl = sysUrl + "/cardtype";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			// An empty JSONObject is still passed as the body rather than null.
			req.send(162, mUrl, CardTypeEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取运营商列表
	 * @param callback
	 */
	public void getOperatorList(RequestCallback callback) {
		try {
			String mUrl = sysUrl + "/operator_list";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			req.send(166, mUrl, OperatorEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取注册套餐列表
	 * @param callback
	 */
	public void requestRegData(RequestCallback callback) {
		try {
			String mUrl = sysUrl + "/reg_data";
			JsonRequest req = new JsonRequest(callback);
			// The empty body is created inline instead of in a local, with the same effect as in
			// getCardTypes.
			req.send(206, mUrl, CombineListEntity.class, new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
