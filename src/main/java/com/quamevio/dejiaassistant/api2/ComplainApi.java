/*
 * Sends complaint requests, each posting a JSON body through a new JsonRequest to a path under
 * serveUrl, with its own response entity class and integer code. Requests made for the current
 * user add its number under "no", read from AppSettings each time a method is called. Some
 * requests set the loading flag before sending. Failures while building or sending are caught.
 * Several methods discard them without printing, and since every method is void, the callback is
 * the only way results come back.
 */
package com.quamevio.dejiaassistant.api2;

import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ComplainDetailEntity;
import com.quamevio.dejiaassistant.entity.ComplainHistoryEntity;
import com.quamevio.dejiaassistant.entity.ComplainReplysEntity;
import com.quamevio.dejiaassistant.entity.ComplainTypeEntitiy;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.XmppAccounts;
import com.quamevio.dejiaassistant.util.StringUtil;

import org.json.JSONObject;

/**
 * 投诉相关
 */
public class ComplainApi {
	/**
	 * This value is concatenated once, when the instance is created, so a later change to
	 * XmppAccounts.aspfUrl does not reach an existing ComplainApi. The field is public and
	 * non-final, so callers can also replace it.
	 */
	public String serveUrl = XmppAccounts.aspfUrl + "/serve";
	
	/**
	 * 获取投诉历史记录
	 * @param callback
	 * @param pageNo
	 * @param pageSize
	 */
	public void getComplainHistory(RequestCallback callback, int pageNo, int pageSize) {
		try {
			String mUrl = serveUrl + "/complain/history";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			// If reading the user number throws, the catch below takes the exception and no
			// request is sent.
			data.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			data.put("page_no", pageNo);
			data.put("page_size", pageSize);
			// Only the history, types, detail and replies requests set this flag; the launch,
			// close, reply and feedback requests send without it.
			req.setShowLoading(true);
			req.send(214, mUrl, ComplainHistoryEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取投诉类型列表
	 * @param callback
	 */
	public void getComplainTypes(RequestCallback callback) {
		// No put call is made here, so no checked JSONException can arise and no try block is
		// needed; the body is sent as an empty object.
		String mUrl = serveUrl + "/complain/complain_types";

		JsonRequest req = new JsonRequest(callback);

		JSONObject data = new JSONObject();
		req.setShowLoading(true);
		req.send(215, mUrl, ComplainTypeEntitiy.class, data);
	}
	
	
	/**
	 * 发起投诉
	 * @param callback
	 * @param complainTypeId 类型ID
	 * @param complainPic  图片
	 * @param complainContent  内容
	 */
	public void launchComplain(RequestCallback callback, String complainTypeId, String complainPic, String complainContent) {
		try {
			String mUrl = serveUrl + "/complain/launch";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			data.put("complain_type_id", complainTypeId);
			// complain_pic is added only when StringUtil.isEmpty reports the picture as non-empty.
			// complain_content is always put, though a null value is still dropped by put.
			if (!StringUtil.isEmpty(complainPic)) {
				data.put("complain_pic", complainPic);
			}
			data.put("complain_content", complainContent);
			// An exception before or during send falls into the empty catch, so the caller gets
			// neither a request nor a log entry.
			req.send(216, mUrl, BaseEntity.class, data);

		} catch (Exception e) {
		}
	}
	
	/**
	 * 获取投诉详细
	 * @param callback
	 * @param complainId  投诉ID
	 */
	public void getComplainDetail(RequestCallback callback, String complainId) {
		try {
			String mUrl = serveUrl + "/complain/detail";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			// The detail request carries only complain_id, without the user number.
			data.put("complain_id", complainId);
			req.setShowLoading(true);
			req.send(219, mUrl, ComplainDetailEntity.class, data);

		} catch (Exception e) {
		}
	}
	
	/**
	 * 关闭投诉
	 * @param callback
	 * @param complainId 投诉ID
	 */
	public void closeComplain(RequestCallback callback, String complainId) {
		try {
			String mUrl = serveUrl + "/complain/close";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			data.put("complain_id", complainId);
			req.send(217, mUrl, BaseEntity.class, data);

		} catch (Exception e) {
		}
	}
	
	/**
	 * 回复投诉
	 * @param callback
	 * @param complainId  投诉ID
	 * @param replyContent  回复内容
	 */
	public void replyComplain(RequestCallback callback, String complainId, String replyContent) {
		try {
			String mUrl = serveUrl + "/complain/reply";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			data.put("complain_id", complainId);
			data.put("reply_content", replyContent);
			req.send(218, mUrl, BaseEntity.class, data);

		} catch (Exception e) {
		}
	}
	
	/**
	 * 反馈投诉
	 * @param callback
	 * @param complainId   投诉id
	 * @param feedbackContent  反馈内容
	 * @param feedbackStatus  反馈状态
	 */
	public void feedbackComplain(RequestCallback callback, String complainId, String feedbackContent, int feedbackStatus) {
		try {
			String mUrl = serveUrl + "/complain/feedback";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			data.put("complain_id", complainId);
			// As with the picture in launchComplain, feedback_content is left out when it is
			// empty. complain_feedback_status is always sent as a JSON number.
			if (!StringUtil.isEmpty(feedbackContent)) {
				data.put("feedback_content", feedbackContent);
			}
			data.put("complain_feedback_status", feedbackStatus);
			req.send(248, mUrl, BaseEntity.class, data);

		} catch (Exception e) {
		}
	}
	/**
	 * Fetches one page of replies for a complaint. Like getComplainDetail, it sends no user
	 * number, and unlike the methods with empty catches, it prints any exception.
	 */
	public void findComplainReplys(RequestCallback callback, String complainId, int pageNo, int pageSize) {
		try {
			String mUrl = serveUrl + "/complain/find_replys";

			JsonRequest req = new JsonRequest(callback);

			JSONObject data = new JSONObject();
			data.put("complain_id", complainId);
			data.put("page_no", pageNo);
			data.put("page_size", pageSize);
			req.setShowLoading(true);
			req.send(220, mUrl, ComplainReplysEntity.class, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
