/*
 * Implements ContractApi by turning each call into one JSON POST under contractPath. Each method
 * builds a JSONObject body, picks the reply entity class and a numeric code, and hands them to a
 * new JsonRequest tied to the caller's callback. Payment passwords go through NetworkUtil.digest
 * before they enter the body. Some methods fill the user number from AppSettings instead of taking
 * it as an argument. A JSONException while building a body is caught and printed, and in that case
 * no request is sent.
 */
package com.quamevio.dejiaassistant.api2;

import com.quamevio.dejiaassistant.api.ContractApi;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ContracInfoEntity;
import com.quamevio.dejiaassistant.entity.ContractBreakEntity;
import com.quamevio.dejiaassistant.entity.ContractDetailEntity;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.RechargeEntity;
import com.quamevio.dejiaassistant.entity.RechargeMoneyEntity;
import com.quamevio.dejiaassistant.entity.RenegeCountEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合同相关接口
 *
 */
public class ContractApiImpl implements ContractApi {

	@Override
    public void recharge(RequestCallback callback, String rechange_amount, String ref_sn, String pay_pwd) {
		try {
			String url = contractPath + "/pay";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("change_amount", rechange_amount);
			http.put("ref_sn", ref_sn);
			// Only the digest of the payment password is placed in the body, never the plain
			// value.
			http.put("pay_pwd", NetworkUtil.digest(pay_pwd));//交易密码
			http.put("pay_type", "1");//交易类型
			// The user number is taken from the logged-in user in AppSettings rather than passed
			// in, so user info must be set before this is called.
			http.put("no",AppSettings.getInstance().getUserInfo().getUserNo());
			jsonRequest.post(138, url, MapEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
    public void getSafeCode(RequestCallback callback, String account,String key_version,String vCode) {
		try {
			String url = contractPath + "/get_safecode";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", account);
			http.put("key_version", key_version);
			// Note the key rename: the vCode argument is sent as rqcode.
			http.put("rqcode", vCode);
			jsonRequest.post(139, url, MapEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadContractInfo(RequestCallback callback, String account) {
		try {
			String url = contractPath + "/info";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", account);//no为用户账户
			// Only the account goes in the body. The reply is parsed as ContracInfoEntity, spelled
			// as in the import, not as ContractInfoEntity, which the message methods use.
			jsonRequest.post(140, url, ContracInfoEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadUseDetails(RequestCallback callback, String no, String cont_change_type, int page_no, int page_size) {
		try {
			String url = contractPath + "/use_details";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//no为用户账户
			http.put("cont_change_type", cont_change_type);
			// page_no and page_size go in as JSON numbers, not strings, unlike most other fields
			// here.
			http.put("page_no", page_no);//页码
			http.put("page_size", page_size);//每页显示个数
			jsonRequest.post(141, url, ContractDetailEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
    public void applyTransfer(RequestCallback callback, String no, String trans_in_no,
			String trans_amount,String comments,String pay_type, String pay_pwd, String key_value, 
			String notice_type, String notice_obj, String key_type) {
		
		try {
			String url = contractPath + "/transfer/apply";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//用户编号
			// The parameter trans_in_no is sent under the key transin_no, without the second
			// underscore.
			http.put("transin_no", trans_in_no);//转账合同号
			http.put("trans_amount", trans_amount);//转账金额
			http.put("comments", comments);//转账备注
			http.put("pay_type", pay_type);//支付类型
			// pay_pwd is digested, while key_value and the notice fields are sent exactly as
			// given.
			http.put("pay_pwd", NetworkUtil.digest(pay_pwd));//交易密码
			http.put("key_value", key_value);
			http.put("notice_type", notice_type);//通知类型
			http.put("notice_obj", notice_obj);//通知字段
			http.put("key_type", key_type);//签名类型
			jsonRequest.post(142, url, BaseEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadAssigneeDetail(RequestCallback callback, String no, String trans_no) {
		try {
			String url = contractPath + "/transfer/assignee_detail";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//用户编号
			http.put("trans_no", trans_no);//转账协议号
			jsonRequest.post(143, url, MapEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void dealAssignee(RequestCallback callback, String no, String trans_no,
			String accept) {
		try {
			String url = contractPath + "/transfer/assignee_deal";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//用户编号
			http.put("trans_no", trans_no);//	转账协议号
			// accept is passed through as a string; this method does not check its value.
			http.put("accept", accept);//	是否接受
			jsonRequest.post(144, url, BaseEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadRenegeInfo(RequestCallback callback) {
		try {
			String url = contractPath + "/renege/info";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", AppSettings.getInstance().getUserInfo().getUserNo());//用户编号
			// agreement_type is fixed at "2" and the user number comes from AppSettings, so this
			// method takes no arguments beyond the callback.
			http.put("agreement_type", "2");//协议类型
			jsonRequest.post(145, url, ContractBreakEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void applyRenege(RequestCallback callback, String no ,String user_bank_id, String withdraw_amount, String pay_type,
			String pay_pwd ,String key_value ,String notice_type, String notice_obj ,String key_type) {
		try {
			String url = contractPath + "/renege/apply";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//	用户No
			http.put("user_bank_id", user_bank_id);//退款到银行卡信息
			// withdraw_amount stays a string as passed, so its format is whatever the caller
			// supplies.
			http.put("withdraw_amount", withdraw_amount);//退保金额
			http.put("pay_type", pay_type);//支付类型
			http.put("pay_pwd", NetworkUtil.digest(pay_pwd));//交易密码
			http.put("key_value", key_value);
			http.put("notice_type", notice_type);//通知类型
			http.put("notice_obj", notice_obj);//通知字段
			http.put("key_type", key_type);//签名类型
			jsonRequest.post(146, url, BaseEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void countRenege(RequestCallback callback, String no, String withdraw_amount) {
		try {
			String url = contractPath + "/renege/count";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", no);//用户编号
			http.put("withdraw_amount", withdraw_amount);//退保金额
			// Posts the same user number and amount keys as applyRenege, but without the payment
			// fields, and parses the reply as RenegeCountEntity.
			jsonRequest.post(147, url, RenegeCountEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadMessages(RequestCallback callback,  String user_id ,String msg_id ,String type ,int size ) {
		try {
			// Same URL and same body layout as loadSystemMessages. The only difference is the code
			// handed to JsonRequest (148 here, 149 there), so the two bodies differ only by the
			// arguments the caller supplies, such as type.
			String url = contractPath + "/get_message";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", user_id);//获取的用户ID
			http.put("msg_id", msg_id);//消息ID
			http.put("type", type);//消息类型
			// size is sent as a JSON number.
			http.put("size", size);//每页显示个数
			jsonRequest.post(148, url, ContractInfoEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void loadSystemMessages(RequestCallback callback, String user_id, String msg_id, String type, int size) {
		try {
			String url = contractPath + "/get_message";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			http.put("no", user_id);//获取的用户ID
			http.put("msg_id", msg_id);//消息ID
			http.put("type", type);//消息类型
			http.put("size", size);//每页显示个数
			jsonRequest.post(149, url, ContractInfoEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
    public void submitRecharge(RequestCallback callback,String amount) {
		try {
			String url = contractPath + "/submit";
			JsonRequest jsonRequest = new JsonRequest(callback);
			JSONObject http = new JSONObject();
			// Amount is the only caller input; the user number is read from AppSettings at call
			// time.
			http.put("no", AppSettings.getInstance().getUserInfo().getUserNo());//获取的用户ID
			http.put("amount", amount);
			jsonRequest.post(210, url, RechargeEntity.class, http);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
    public void loadRechargeAmounts(RequestCallback callback) {
		// Catches Exception rather than JSONException. The body is an empty JSONObject, so only
		// JsonRequest itself could throw here.
		try {
			String url = contractPath + "/recharge_amount";
			JsonRequest jsonRequest = new JsonRequest(callback);
			jsonRequest.post(213, url, RechargeMoneyEntity.class, new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
