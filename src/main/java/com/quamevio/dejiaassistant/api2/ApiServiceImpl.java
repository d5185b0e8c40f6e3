/*
 * Implements MemberApi by turning each call into one JsonRequest. Each method builds a path from
 * memberPath plus a fixed suffix (device gathering uses XmppAccounts.aspfUrl instead), fills a
 * JSONObject with its arguments under the server's field names, and passes the path, an integer
 * code, the reply entity class and the body to JsonRequest.send. The caller's RequestCallback goes
 * into the JsonRequest constructor, so results come back through it; every method here returns
 * void. Several methods read the logged-in member number from AppSettings instead of taking it as
 * an argument, and every password field goes through NetworkUtil.encode. The class declares no
 * fields, so calls share no state here and can be made in any order.
 */
package com.quamevio.dejiaassistant.api2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.bean.ActiveSelectProductInfo;
import com.quamevio.dejiaassistant.entity.ActiveTotalPVEntity;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.AgreementEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardStatusEntity;
import com.quamevio.dejiaassistant.entity.ChooseOrderEntity;
import com.quamevio.dejiaassistant.entity.DirectoryEntity;
import com.quamevio.dejiaassistant.entity.EShopIncomeEntity;
import com.quamevio.dejiaassistant.entity.ExpiresEntity;
import com.quamevio.dejiaassistant.entity.FamousEntity2;
import com.quamevio.dejiaassistant.entity.Get7mallSettmentEntity;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.LoginEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.MarKetEntity;
import com.quamevio.dejiaassistant.entity.MemberActivateEntity;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity;
import com.quamevio.dejiaassistant.entity.MemberDetailEntity2;
import com.quamevio.dejiaassistant.entity.MemberInfoEntity;
import com.quamevio.dejiaassistant.entity.MemberListEntity;
import com.quamevio.dejiaassistant.entity.MyPrizeInfoEntity;
import com.quamevio.dejiaassistant.entity.PVInfoEntity;
import com.quamevio.dejiaassistant.entity.PerFormanceEntity;
import com.quamevio.dejiaassistant.entity.PictureCodeEntity;
import com.quamevio.dejiaassistant.entity.PirzeHistoryInfoEntity;
import com.quamevio.dejiaassistant.entity.PrizeEntity;
import com.quamevio.dejiaassistant.entity.RankingListEntity;
import com.quamevio.dejiaassistant.entity.RefundInstructionsOrderEntity;
import com.quamevio.dejiaassistant.entity.RegisterEntity;
import com.quamevio.dejiaassistant.entity.SplashEntity;
import com.quamevio.dejiaassistant.entity.UpgradeEntity;
import com.quamevio.dejiaassistant.entity.ViewPVEntity;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.quamevio.dejiaassistant.storage.XmppAccounts;
import com.quamevio.dejiaassistant.util.DeviceUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServiceImpl implements MemberApi {

	/**
	 * Sends the login request with code 5. Unlike every other method, it passes userName to send
	 * as an extra fifth argument. Only JSONException is caught here, so any unchecked exception
	 * thrown by NetworkUtil or DeviceUtils goes up to the caller instead of being printed.
	 */
	@Override
	public void login(RequestCallback callBack, String userName,
			String password1, Context context) {
		try {
			String path = memberPath + "/login";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userName);
			// The raw password never goes into the body. Only the value returned by
			// NetworkUtil.encode is stored under log_pwd.
			object.put("log_pwd", NetworkUtil.encode(password1));
			// Device identifiers from DeviceUtils and the platform's Build.DEVICE are sent along
			// with the credentials. If a helper returns null, Android's JSONObject.put removes
			// that key instead of storing a null value.
			object.put("imei", DeviceUtils.getImei(context));
			object.put("mac", DeviceUtils.getMacAddress(context));
			object.put("udid", DeviceUtils.getUdid(context));
			object.put("brand", DeviceUtils.getBrand());
			object.put("model", DeviceUtils.getModel());
			object.put("device", Build.DEVICE);
			request.send(5, path, LoginEntity.class, object, userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Asks for the login splash screen matching the given resolution, which is sent unchanged
	 * under measure. The reply is parsed as SplashEntity under code 6.
	 */
	@Override
	public void loadSplashScreen(RequestCallback callBack, String resolution) {
		try {
			String path = memberPath + "/login_splash_screen";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("measure", resolution);
			request.send(6, path, SplashEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getUserAgreement(RequestCallback callBack,String agreementType) {
		try {
			String path = memberPath + "/login_user_agreement";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("agreement_type", agreementType);
			// TextUtils.equals handles null, so agreementType "5" selects code 243 and any other
			// value, null included, falls through to code 7. Both branches use the same path, body
			// and AgreementEntity class.
			if(TextUtils.equals(agreementType, "5")){
				request.send(243, path, AgreementEntity.class, object);
			}else{
				request.send(7, path, AgreementEntity.class, object);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Shares code 8 and MapEntity with getValidCode, which calls a different path and adds
	 * picture-code fields. The two signatures order their parameters differently: here keyType
	 * comes before mspId and languageName.
	 */
	@Override
	public void getVerificationCode(RequestCallback callBack, String userName,
			String noticeType, String noticeObj, String keyType, String mspId , String languageName) {
		try {
			String path = memberPath + "/get_verification_code";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userName);
			object.put("notice_type", noticeType);
			object.put("notice_obj", noticeObj);
			object.put("key_type", keyType);
			object.put("msp_id", mspId);
			object.put("language_name", languageName);
			request.send(8, path, MapEntity.class, object);
		} catch (Exception e) {
			// The exception message is logged through Logger before the stack trace is printed.
			// Most other methods only print the trace.
			Logger.log("L.d", e.getMessage());
			e.printStackTrace();
		}
		
	}
	/**
	 * Sends the same six fields as getVerificationCode, plus the picture-code answer under
	 * pic_code and its id under code_pic_id. In this signature keyType comes after mspId and
	 * languageName, so callers must not copy argument order from getVerificationCode.
	 */
	@Override
	public void getValidCode(RequestCallback callBack, String userName,
							 String noticeType, String noticeObj, String mspId,String languageName,
							 String keyType,String picCode,String code_pic_id) {
		try {
			String path = memberPath + "/get_valicode";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userName);
			object.put("notice_type", noticeType);
			object.put("notice_obj", noticeObj);
			object.put("key_type", keyType);
			object.put("msp_id", mspId);
			object.put("language_name", languageName);
			object.put("pic_code", picCode);
			object.put("code_pic_id", code_pic_id);
			request.send(8, path, MapEntity.class, object);
		} catch (Exception e) {
			Logger.log("L.d", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * No member number is sent. The check is keyed by noticeType, noticeObj and keyType, with
	 * keyValue under key_value, and uses code 9.
	 */
	@Override
	public void checkVerificationCode(RequestCallback callBack, String noticeType, String noticeObj , String keyType, String keyValue) {
		try {
			String path = memberPath + "/check_verification_code";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("notice_type", noticeType);
			object.put("notice_obj", noticeObj);
			object.put("key_value", keyValue);
			object.put("key_type", keyType);
			request.send(9, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

//	注册补充信息
	@Override
	public void completeRegistrationInfo(RequestCallback callBack, String phone, String checkToken, String sessionId,
			String mobile, String url, String name, String cardNumber, String paypassword) {
		try {
			String path = memberPath + "/complete_info";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// Arguments fill the body by position, not by parameter name: phone goes to no,
			// checkToken to check_code, sessionId to sessionid, mobile to mobile_tel, url to
			// nick_name, name to passwd (encoded), cardNumber to pay_pw (encoded) and paypassword
			// to msp_id.
			object.put("no", phone);
			object.put("check_code", checkToken);
			object.put("sessionid", sessionId);
			object.put("mobile_tel", mobile);
			object.put("nick_name", url);
			object.put("passwd", NetworkUtil.encode(name));
			object.put("pay_pw", NetworkUtil.encode(cardNumber));
			object.put("msp_id", paypassword);
			request.send(10, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

//	找回密码
	@Override
	public void findBackPassword(RequestCallback callBack, String userName,
			String checkCode, String email, String shenFenZh, String pwd) {
		try {
			String path = memberPath + "/findback_pwd";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userName);
			object.put("check_code", checkCode);
			// The email parameter is sent under sessionid, not as an email field.
			object.put("sessionid", email);
			// TextUtils.isEmpty is true for both null and "", so card_no is left out in either
			// case. For example, shenFenZh = "" sends only no, check_code, sessionid and log_pwd.
			if (!TextUtils.isEmpty(shenFenZh)){
				object.put("card_no",shenFenZh);
			}
			object.put("log_pwd", NetworkUtil.encode(pwd));
			request.send(11, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void listMembers(RequestCallback callBack, String memberNo,
			int pageNo, int pageSize) {
		try {
			String path = memberPath + "/list";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", memberNo);
			// pageNo and pageSize are ints, so they go in as JSON numbers. getDailySettlement, by
			// contrast, sends its paging values as JSON strings.
			object.put("page_no", pageNo);
			object.put("page_size", pageSize);
			request.send(25, path, MemberInfoEntity.class,
					object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	//待激活会员列表
	@Override
	public void listUnActiveMembers(RequestCallback callBack, String userno, int pageNo,
			int pageSize) {
		try {
			String path = memberPath + "/unActiveMember/list";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userno);
			object.put("page_no", pageNo);
			object.put("page_size", pageSize);
			// The unActiveMember endpoints each use their own code: list 202, del 203, orderList
			// 204, active 205, activeOrderList 208 and memberDetail 209.
			request.send(202, path, MemberActivateEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//待激活会员列表删除待激活会员
	@Override
	public void deleteUnActiveMember(RequestCallback callBack, String activeNo) {
		try {
			String path = memberPath + "/unActiveMember/del";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// The only field is the active number to delete. It is sent under no, the same key
			// other methods use for the caller's own member number.
			object.put("no", activeNo);
			request.send(203, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
//	待激活会员订单列表
	@Override
	public void listUnActiveMemberOrders(RequestCallback callBack, String userNo, int pageNo,
								   int pageSize, String activeNo) {
		try {
			String path = memberPath + "/unActiveMember/orderList";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// The caller's number goes under no, and the pending member's number goes separately
			// under active_no.
			object.put("no", userNo);
			object.put("page_no", pageNo);
			object.put("page_size", pageSize);
			object.put("active_no", activeNo);
			request.send(204, path, ChooseOrderEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//激活多个订单
	@Override
	public void activateUnActiveMember(RequestCallback callBack, String orderNo, String activeNO) {
		try {
			String path = memberPath + "/unActiveMember/active";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// activeNO fills no and orderNo fills order_no. orderNo is one string, so any list of
			// orders has to be encoded into it by the caller.
			object.put("no", activeNO);
			object.put("order_no", orderNo);

			request.send(205, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void registerAgent(RequestCallback callBack, String cardCode, String areaCode,
			String bindDate, String virtualArea, String beRecomPhoneNumber,
			String orderNo, String recomData, String occupation, String gender, String
			setterNo, String orderInfo, String chooseSetterNo) {
		try {
			String path = memberPath + "/agent_reg";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// Arguments fill the body by position: cardCode goes to card_no, areaCode to name,
			// bindDate to presenter_no, virtualArea to setter_no, beRecomPhoneNumber to level_pv,
			// orderNo to mem_level, recomData to order_no, occupation to anzhi_area, gender to
			// card_type, setterNo to sex, orderInfo to birthday and chooseSetterNo to
			// choose_setter_no.
			object.put("card_no", cardCode);
			object.put("name", areaCode);
			object.put("presenter_no", bindDate);
			object.put("setter_no", virtualArea);
			object.put("level_pv", beRecomPhoneNumber);
			object.put("mem_level", orderNo);
			object.put("order_no",recomData);
			object.put("anzhi_area", occupation);
			object.put("card_type", gender);
			object.put("sex", setterNo);
			object.put("birthday", orderInfo);
			object.put("choose_setter_no", chooseSetterNo);
			request.send(26, path, BaseEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void thinkAgentReg(String userNo,RequestCallback callBack, String input ,String orderNo) {
		try {
			String path = memberPath + "/agent_reg/think";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userNo);
			object.put("input", input);
			// location is written only when StringUtil.isEmpty reports orderNo as non-empty.
			// Otherwise the body holds just no and input.
			if(!StringUtil.isEmpty(orderNo)){
				object.put("location", orderNo);
			}
			request.send(28, path, MemberListEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Uses the same path and builds the same body as thinkAgentReg. The only difference is the
	 * code 173 passed to send instead of 28.
	 */
	@Override
	public void thinkAgentRegByInput(String userNo,RequestCallback callBack, String input ,String orderNo) {
		try {
			String path = memberPath + "/agent_reg/think";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", userNo);
			object.put("input", input);
			if(!StringUtil.isEmpty(orderNo)){
				object.put("location", orderNo);
			}
			request.send(173, path, MemberListEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//会员详情
	@Override
	public void getMemberDetail(RequestCallback callBack, String memberNo, boolean isMemberDetail) {
		try {

			// One flag selects three things together. True gives /info, code 29 and
			// MemberDetailEntity. False gives /unActiveMember/memberDetail, code 209 and
			// MemberDetailEntity2.
			String path = isMemberDetail ?  memberPath + "/info" :  memberPath + "/unActiveMember/memberDetail";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", memberNo);
			request.send(isMemberDetail ? 29 : 209, path,
					isMemberDetail ? MemberDetailEntity.class : MemberDetailEntity2.class , object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void getBaseInfo(RequestCallback callBack, String memberNo) {
		try {
			String path = memberPath + "/baseinfo";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// The member number is sent under input rather than no. The call passes code 29, as
			// the /info branch of getMemberDetail does, but expects a MapEntity reply.
			object.put("input", memberNo);
			request.send(29, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getAgentTotalPV(RequestCallback callBack, String setterNo, String orderNo) {
		try {
			String path = memberPath + "/agent_reg/totalPV";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// The caller's number comes from AppSettings, while setterNo fills order_no and
			// orderNo fills active_no. Any exception while reading the stored user is caught below
			// and printed, and nothing is sent.
			object.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			object.put("order_no", setterNo);
			object.put("active_no", orderNo);
			request.send(39, path, PVInfoEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Takes no member argument. The address list belongs to whichever member AppSettings holds
	 * when the call is made.
	 */
	@Override
	public void getConsignAddresses(RequestCallback callBack) {
		try {
			String path = memberPath + "/consign_addrs";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			request.send(74, path, AddressEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void addConsignAddress(RequestCallback callBack, String acceptPerson,
			String provinceId, String provinceName, String cityName, String areaName,
			String phoneNumber, String telephone, String postCode, String street,
			String number, String post_id) {
		try {
			String path = memberPath + "/consign_addr_add";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			object.put("accepter", acceptPerson);
			object.put("province_no", provinceId);
			object.put("province_lv1_name", provinceName);
			object.put("province_lv2_name", cityName);
			object.put("district", areaName);
			
			// Each optional contact field is written only when it is non-empty. For example,
			// phoneNumber "" with telephone "123" yields a telephone key and no mobilephone key.
			// accepter, the province fields, district and msp_id are always written, though a null
			// value still removes its key.
			if (!TextUtils.isEmpty(phoneNumber)) {
				object.put("mobilephone", phoneNumber);
			}
			if (!TextUtils.isEmpty(telephone)) {
				object.put("telephone", telephone);
			}
			if (!TextUtils.isEmpty(postCode)) {
				object.put("post_code", postCode);
			}
			if (!TextUtils.isEmpty(street)) {
				object.put("consign_addr", street);
			}
			if (!TextUtils.isEmpty(number)) {
				// The number argument is stored under addr_status, not in any street-number field.
				object.put("addr_status", number);
			}
			object.put("msp_id", post_id);
			
			request.send(75, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds the same body as addConsignAddress, plus address_id naming the entry to change, and
	 * sends it with code 76 to the edit path.
	 */
	@Override
	public void editConsignAddress(RequestCallback callBack, String addrId,
			String acceptPerson, String provinceId, String provinceName,
			String cityName, String areaName, String phoneNumber,
			String telephone, String postCode, String street, String number,
			String post_id) {
		try {
			String path = memberPath + "/consign_addr_edit";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			object.put("address_id", addrId);
			object.put("accepter", acceptPerson);
			object.put("province_no", provinceId);
			object.put("province_lv1_name", provinceName);
			object.put("province_lv2_name", cityName);
			object.put("district", areaName);
			
			if (!TextUtils.isEmpty(phoneNumber)) {
				object.put("mobilephone", phoneNumber);
			}
			if (!TextUtils.isEmpty(telephone)) {
				object.put("telephone", telephone);
			}
			if (!TextUtils.isEmpty(postCode)) {
				object.put("post_code", postCode);
			}
			if (!TextUtils.isEmpty(street)) {
				object.put("consign_addr", street);
			}
			if (!TextUtils.isEmpty(number)) {
				object.put("addr_status", number);
			}
			object.put("msp_id", post_id);
			
			request.send(76, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes one address, identified by address_id, for the member stored in AppSettings. Uses
	 * code 77.
	 */
	@Override
	public void deleteConsignAddress(RequestCallback callBack, String addrId) {
		try {
			String path = memberPath + "/consign_addr_delete";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			object.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			object.put("address_id", addrId);
			request.send(77, path, MapEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The reply type is String.class instead of an entity class. Only JSONException is caught.
	 */
	@Override
	public void submitFeedback(RequestCallback callback, String no, String feedback_type, String content) {
		try {
			String path = memberPath + "/feedback/advice";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
				obj.put("no", no);
				obj.put("feedback_type", feedback_type);
			obj.put("content", content);
			request.send(92, path, String.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an empty JSON body under code 100 and asks for the reply as a String.
	 */
	@Override
	public void getFeedbackQuestions(RequestCallback callback) {
		try {
			String path = memberPath + "/feedback/question";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			request.send(100, path, String.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Checks a phone number for binding with code 120. checkEmailBind does the same for an email
	 * with code 121, and both parse into BaseEntity.
	 */
	@Override
	public void checkTelBind(RequestCallback callback,
			String mobileTel) {
		try {
			String path = memberPath + "/tel_bind/check";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("mobile_tel", mobileTel);
			request.send(120, path, BaseEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkEmailBind(RequestCallback callback, String email) {
		try {
			String path = memberPath + "/email_bind/check";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("email", email);
			request.send(121, path, BaseEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkPayPassword(RequestCallback callback, String no,
			String payType, String payPassword) {
		try {
			String path = memberPath + "/check_paypwd";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", no);
			obj.put("pay_type", payType);
			// The payment password is sent only in the form returned by NetworkUtil.encode.
			// pay_type travels alongside it unchanged.
			obj.put("pay_pwd", NetworkUtil.encode(payPassword));
			request.send(128, path, BaseEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getProvinceCity(RequestCallback callback, String area_version) {
		try {
			String path = memberPath + "/province_city";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// country_code is fixed, so callers can vary only area_version.
			obj.put("country_code", "CN");
			obj.put("area_version", area_version);
			request.send(129, path, BaseEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getFamousList(RequestCallback callback, String category_id, String no) {
		try {
			String path = memberPath + "/famous";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("category_id", category_id);
			obj.put("no", no);
			request.send(130, path, FamousEntity2.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Requests one page of a famous-category ranking with code 131. page_no and page_size are ints
	 * and go in as JSON numbers.
	 */
	@Override
	public void getFamousRank(RequestCallback callback, String category_id,
			String prize, int page_no, int page_size) {
		try {
			String path = memberPath + "/famous/rank";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("category_id", category_id);
			obj.put("prize", prize);
			obj.put("page_no", page_no);
			obj.put("page_size", page_size);
			request.send(131, path, RankingListEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getCardStatus(RequestCallback callback, String no) {
		try {
			String path = memberPath + "/archives/card_status";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", no);
			request.send(132, path, CardStatusEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void searchFamous(RequestCallback callback, String input,
			String category_id) {
		try {
			String path = memberPath + "/famous/search";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("input", input);
			obj.put("category_id", category_id);
			// Search results are parsed into RankingListEntity, the same class getFamousRank uses,
			// but under code 134.
			request.send(134, path, RankingListEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getBagCoupon(RequestCallback callback, String get_type, String no, String mobile_tel, String cdkey, String coupon_no) {
		try {
			String path = memberPath + "/bag/get";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// All five coupon fields are written without checks. Any argument passed as null is
			// simply absent from the body.
			obj.put("get_type", get_type);
			obj.put("no", no);
			obj.put("mobile_tel", mobile_tel);
			obj.put("cdkey", cdkey);
			obj.put("coupon_no", coupon_no);
			request.send(135, path, BaseEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getMyPrize(RequestCallback callback, String no) {
		try {
			String path = memberPath + "/prize";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// The member number comes from the argument here. getPrizeHistory, getPerformance and
			// getAllPrizes read it from AppSettings instead.
			obj.put("no", no);
			request.send(150, path, MyPrizeInfoEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getPrizeHistory(RequestCallback callback) {
		try {
			String path = memberPath + "/prize_history";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			request.send(154, path, PirzeHistoryInfoEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getPerformance(RequestCallback callback) {
		try {
			String path = memberPath + "/performance";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			request.send(155, path, PerFormanceEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getRelatedOrders(RequestCallback callback, String userName,
			String orderType) {
		try {
			String path = memberPath + "/relate_orders";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			// userName fills order_no and orderType fills use_type. The caller's own number comes
			// from AppSettings.
			obj.put("order_no", userName);
			obj.put("use_type", orderType);
			request.send(156, path, RefundInstructionsOrderEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void endDeliver(RequestCallback callback, String ser_det_id,
			String service_no) {
		try {
			String path = memberPath + "/order/end_deliver";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// No member number is sent. The delivery is identified only by ser_det_id and
			// service_no, and the reply is a BaseEntity.
			obj.put("ser_det_id", ser_det_id);
			obj.put("service_no", service_no);
			request.send(156, path, BaseEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void confirmAmount(RequestCallback callback, String ser_det_id,
			String service_no, String confirm) {
		try {
			String path = memberPath + "/order/confirm_amount";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("ser_det_id", ser_det_id);
			obj.put("service_no", service_no);
			// The confirm argument is stored under confirm_result and is passed unchanged.
			obj.put("confirm_result", confirm);
			request.send(159, path, BaseEntity.class, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getUpgrade(RequestCallback callback, String userLevel) {
		try {
			String path = memberPath + "/upgrade";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			// userLevel is sent as next_user_level, together with the stored member number, under
			// code 164.
			obj.put("next_user_level", userLevel);
			request.send(164, path, UpgradeEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getActiveOrderList(RequestCallback callback) {
		try {
			String path = memberPath + "/unActiveMember/activeOrderList";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			// Asks for the activatable order list with code 208, parsing the reply as
			// UpgradeEntity.
			request.send(208, path, UpgradeEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getAllPrizes(RequestCallback callback) {
		try {
			String path = memberPath + "/prize_all";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			request.send(170, path, PrizeEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getLanguageChoices(RequestCallback callback) {
		try {
			String path = memberPath + "/language_choose";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// Sends an empty body with code 171. The reply is parsed as LanguageEntity.
			request.send(171, path, LanguageEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateMyInfo(RequestCallback callback) {
		try {
			String path = memberPath + "/update_myinfo";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			// The only field is the stored member number, sent under code 172.
			request.send(172, path, MapEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void findMarket(RequestCallback callback, String provinceId,
			String cityId) {
		try {
			String path = memberPath + "/find_market";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			// provinceId fills input and cityId fills find_type.
			obj.put("input", provinceId);
			obj.put("find_type", cityId);
			request.send(174, path, MarKetEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}



	@Override
	public void activateAgentReg(RequestCallback callBack, String cardNo, String name, String phoneNo, String gender,
								 String bindDate, String virtualArea, String idType, String beRecomPhoneNumber, String orderNo,
								 String choice_setter_no) {
		try {
			String path = memberPath + "/agent_reg_active";
			JsonRequest request = new JsonRequest(callBack);
			JSONObject object = new JSONObject();
			// Arguments fill the body by position: cardNo goes to card_no, name to name, phoneNo
			// to presenter_no, gender to setter_no, bindDate to combo_no, virtualArea to
			// anzhi_area, idType to card_type, beRecomPhoneNumber to sex, orderNo to birthday and
			// choice_setter_no to choose_setter_no.
			object.put("card_no", cardNo);
			object.put("name", name);
			object.put("presenter_no", phoneNo);
			object.put("setter_no", gender);
			object.put("combo_no", bindDate);
			object.put("anzhi_area", virtualArea);
			object.put("card_type", idType);
			object.put("sex", beRecomPhoneNumber);
			object.put("birthday", orderNo);
			object.put("choose_setter_no", choice_setter_no);
			request.send(207, path, BaseEntity.class, object);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getDailySettlement(RequestCallback callback, String no, String type,
								   String page_no, String page_size) {
		try {
			String path = memberPath + "/daily_7mall_settlement";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", no);
			obj.put("type", type);
			// page_no and page_size are Strings here, so they go in as JSON strings ("1" rather
			// than 1).
			obj.put("page_no", page_no);
			obj.put("page_size", page_size);
			request.send(221, path, Get7mallSettmentEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getDictionary(RequestCallback callback) {
		try {
			String path = memberPath + "/dictionary";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// Sends an empty body with code 222. The reply is parsed as DirectoryEntity.
			request.send(222, path, DirectoryEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void getShopEarnings(RequestCallback callback, int page_no, int page_size) {
		try {
			String path = memberPath + "/7mall_shop_earnings";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			obj.put("no", AppSettings.getInstance().getUserInfo().getUserNo());
			obj.put("page_no", page_no);
			obj.put("page_size", page_size);
			// Only a request for page 1 sets the refresh flag. Later pages leave the flag at
			// whatever JsonRequest starts with.
			if(page_no == 1){
				request.setRefresh(true);
			}
			request.send(227, path, EShopIncomeEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void registerNormal(RequestCallback callback, String no,
			String passwd, String noticeType, String keyType,
			String keyValue,String msuId) {
		try {
			String path = memberPath + "/normal_reg";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();
			// The no argument is sent as mobile_tel, and the password is encoded before it is
			// stored. msuId fills msp_id.
			obj.put("mobile_tel", no);
			obj.put("passwd", NetworkUtil.encode(passwd));
			obj.put("notice_type", noticeType);
			obj.put("key_type", keyType);
			obj.put("key_value", keyValue);
			obj.put("msp_id", msuId);
			request.send(228, path, RegisterEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getValidCodePic(RequestCallback callback) {
		try {
			String path = memberPath + "/get_valicode_pic";
			JsonRequest request = new JsonRequest(callback);
			// Uses the send overload with no JSON body, passing only the code, the path and
			// PictureCodeEntity.
			request.send(241, path, PictureCodeEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void gatherMemberInfo(RequestCallback callback, Context context) {
		try {
			// This is the only method whose path is based on XmppAccounts.aspfUrl rather than
			// memberPath.
			String path = XmppAccounts.aspfUrl+"/gather/member_info";
			JsonRequest request = new JsonRequest(callback);
			JSONObject obj = new JSONObject();	
			obj.put("no",AppSettings.getInstance().getUserInfo().getUserNo());
			obj.put("imei", DeviceUtils.getImei(context));
			// The location fields are read from ServerConfig statics exactly as written: longitude
			// from ratioHeight, latitude from ratioWidth, country from secondaryUrl, city from
			// tertiaryUrl and location from fallbackUrl.
			obj.put("longitude",
					ServerConfig.ratioHeight);
			obj.put("latitude", ServerConfig.ratioWidth);
			obj.put("country", ServerConfig.secondaryUrl);
			obj.put("city", ServerConfig.tertiaryUrl);
			obj.put("location", ServerConfig.fallbackUrl);

			obj.put("mac", DeviceUtils.getMacAddress(context));
			obj.put("udid",DeviceUtils.getUdid(context));
			
			obj.put("brand",DeviceUtils.getBrand());
			obj.put("model",DeviceUtils.getModel());
			obj.put("device",Build.DEVICE);
			// The gathered device data is sent with code 244, and the reply is parsed as
			// RegisterEntity.
			request.send(244, path, RegisterEntity.class, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void getExpires(RequestCallback callback) {
		// There is no try block. The body stays empty, so no JSONException can arise, and anything
		// thrown by JsonRequest reaches the caller.
		String path = memberPath + "/expires";
		JsonRequest request = new JsonRequest(callback);
		JSONObject obj = new JSONObject();
		request.send(245, path, ExpiresEntity.class, obj);
	}

	@Override
	public void getActivateTotalPV(String activeNo, ActiveSelectProductInfo info,
								   RequestCallback callback) {
		String path = memberPath + "/activate/total_pv";
		JsonRequest request = new JsonRequest(callback);
		JSONObject obj = new JSONObject();
		try {
			obj.put("active_no", activeNo);
			// Gson serializes info.items to JSON text, which is reparsed into an org.json
			// JSONArray so that items nests as an array, not a quoted string. info must be
			// non-null, because only JSONException is caught here.
			obj.put("items", new org.json.JSONArray(new com.google.gson.Gson().toJson(info.items)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// send runs even after a JSONException. A failed items conversion still sends the request,
		// carrying only whatever fields were already added.
		request.send(246, path, ActiveTotalPVEntity.class, obj);
	}

	@Override
	public void getViewPV(RequestCallback callback) {
		// Like getExpires, this builds an empty body outside any try block and sends it with code
		// 247.
		String path = memberPath + "/view_pv";
		JsonRequest request = new JsonRequest(callback);
		JSONObject obj = new JSONObject();
		request.send(247, path, ViewPVEntity.class, obj);
	}
}
