/*
 * Wraps the server's common endpoints. Small JSON calls go through JsonRequest, which is given a
 * numeric code and an entity class for the reply. The two upload methods instead build multipart
 * requests with xUtils HttpUtils and relay failure, success and progress to an UploadCallback. The
 * uploads and the signed URL read the token and user number from AppSettings at call time, so a
 * user must be logged in before they are used. HttpUtils sends in the background, so the upload
 * methods return before any callback fires.
 */
package com.quamevio.dejiaassistant.api2;

import com.quamevio.dejiaassistant.entity.AesBaseEntity;
import com.quamevio.dejiaassistant.entity.AesInfoEntity;
import com.quamevio.dejiaassistant.entity.DirectoryEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.json.JsonUtil;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.quamevio.dejiaassistant.storage.XmppAccounts;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 通用接口
 *
 */
public class CommonApi {
	/**
	 * Built once per instance from ServerConfig.serviceUrl. If serviceUrl changes later, only
	 * CommonApi objects created afterwards see the new base, giving for example
	 * "<serviceUrl>/common/aes/base".
	 */
	public String commonUrl = ServerConfig.serviceUrl + "/common";

	/**
	 * 远程图片AES配置信息
	 * @param callback
	 */
	public void loadAesBase(RequestCallback callback){
		// Posts an empty JSON object as the body. Any exception while creating or sending the
		// request is only printed, and this method does not call the callback itself.
		try {
			String url = commonUrl + "/aes/base";
			new JsonRequest(callback).post(151, url, AesBaseEntity.class, new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 远程图片AES配置信息
	 * @param callback
	 */
	public void loadAesInfo(RequestCallback callback){
		try {
			String url = commonUrl + "/aes/info";
			new JsonRequest(callback).post(152, url, AesInfoEntity.class, new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传图片
	 * @param callback
	 * @param module
	 * @param files
	 */
	public void uploadImages(final UploadCallback callback, String module, File... files){
		// There is no try block here, so anything thrown while reading AppSettings reaches the
		// caller before a request is sent.
		String url = commonUrl + "/upload_img";
		RequestParams params = new RequestParams();
		// The module filter is sent only when non-empty; the other four query values are always
		// added.
		if(StringUtil.isNotEmpty(module))
			params.addQueryStringParameter("module", module);
		params.addQueryStringParameter("pic_type","0");
		params.addQueryStringParameter("token", AppSettings.getInstance().getToken());
		params.addQueryStringParameter("app_type", "1");//app类型
		params.addQueryStringParameter("login_code", AppSettings.getInstance().getUserInfo().getUserNo());//登录用户代码
		// Each file is added under the same field name "pic", so three files give three "pic"
		// parts. With no files the POST still goes out carrying only the query string.
		for(int i = 0; i < files.length; i++)
			params.addBodyParameter("pic", files[i]);
		HttpUtils httpUtils = new HttpUtils();
		// 1000 * 120 = 120000 ms, i.e. two minutes.
		httpUtils.configTimeout(1000 * 120);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Only the message string reaches the caller; the HttpException itself is
					// dropped. Both outcomes report code 93 to the callback.
					callback.onFailure(93, arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The caller gets both the raw response text and the same text parsed into a
					// MapEntity.
					callback.onSuccess(93, arg0.result, JsonUtil.fromJson(arg0.result, MapEntity.class));
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					callback.onLoading(total, current, isUploading);
				}
			});
	}
	
	/**
	 * 上传身份证图片
	 * @param callback
	 * @param no
	 * @param name
	 * @param card_no
	 * @param file1path 正面图片路径
	 * @param file2path 背面图片路径
	 * @param cardType
	 */
public void uploadCardPic(final UploadCallback callback, String no,String name, String card_no, String file1path, String file2path,String cardType){
	// 应用URL
		String url = commonUrl + "/upload_card_pic";
		// Unlike uploadImages, every field here goes in the multipart body rather than the query
		// string, including the token and login code.
		RequestParams params = new RequestParams();
		params.addBodyParameter("no", no);//用户ID
		params.addBodyParameter("name", name);
		params.addBodyParameter("card_no", card_no);//身份证号码
		params.addBodyParameter("card_type", cardType);//证件类型
		params.addBodyParameter("app_type", "1");//app类型
		params.addBodyParameter("login_code", AppSettings.getInstance().getUserInfo().getUserNo());//登录用户代码
		params.addBodyParameter("sys_area_code", AppSettings.getInstance().getAreaCode());//领域代码
		params.addBodyParameter("token", AppSettings.getInstance().getToken());
		params.addBodyParameter("country", "CN");
		params.addBodyParameter("language", "zh_CN");
		params.addBodyParameter("version", "1.0");

		// 上传多个文件
		File file1 = new File(file1path);
		// new File does not check the paths, so a missing image is not caught at this point.
		File file2 = new File(file2path);
			params.addBodyParameter("card_pic_front", file1);
			params.addBodyParameter("card_pic_back", file2);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(1000*120);
			// This block only logs. It sits in its own try block, so a failure here prints a stack
			// trace and the upload still goes ahead. The name and card number are logged only as
			// set or not set, never as values.
			try {
				for(NameValuePair nameValuePair : params.getQueryStringParams()){
					Logger.logMessage("nameValuePair getName:" + nameValuePair.getName());
					Logger.logMessage("nameValuePair getValue:" + nameValuePair.getValue());
				}
				
				Logger.logMessage("no:" + no);//用户ID
				Logger.logMessage("name set:" + StringUtil.isNotEmpty(name));
				Logger.logMessage("card_no set:" + StringUtil.isNotEmpty(card_no));//身份证号码
				Logger.logMessage("login_code:" + AppSettings.getInstance().getUserInfo().getUserNo());//登录用户代码
				Logger.logMessage("sys_area_code:" + AppSettings.getInstance().getAreaCode());//领域代码
				for(int i = 0, size = params.getHeaders().size(); i < size; i++){
					RequestParams.HeaderItem headerItem = params.getHeaders().get(i);
					Header header = headerItem.header;
					Logger.logMessage("headerItem = " + header.getName() + " : " + header.getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// The callback is told before the failure is logged, with the same code 133
					// that is used on success.
					callback.onFailure(133, arg1);
					Logger.logMessage("msg: " + arg1);
					Logger.logMessage("返回码: " + arg0.getExceptionCode());
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					callback.onSuccess(133, arg0.result, JsonUtil.fromJson(arg0.result, MapEntity.class));
					Logger.logMessage("result: " + arg0.result);
				}
				@Override
				public void onLoading(long total, long current,	boolean isUploading) {
					callback.onLoading(total, current, isUploading);
					Logger.logMessage("上传中：" + current + " / " + total);
				}

			});
}
	
	/**
	 * 请求带签名的地址
	 * @param callback
	 */
	public void loadSignedUrl(RequestCallback callback) {
		try {
			JsonRequest jsonRequest = new JsonRequest(callback);
			// The signature is the digest of "userid=<user no>&token=<token>" followed by a fixed
			// suffix. The same user number and token are repeated in the URL below, so both must
			// come from the same AppSettings state.
			String secret = "userid=" + AppSettings.getInstance().getUserInfo().getUserNo() + "&token=" + AppSettings.getInstance().getToken() + "SIGN_SALT_PLACEHOLDER";
			String sign = NetworkUtil.digest(secret);

			String url = ServerConfig.offlineMsgUrl + "?userid=" + AppSettings.getInstance().getUserInfo().getUserNo() + "&token=" + AppSettings.getInstance().getToken() + "&sign=" + sign;

			jsonRequest.get(211, url, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会员字典信息
	 * @param callback
	 */
	public void loadMemberDictionary(RequestCallback callback){
		// Targets XmppAccounts.aspfUrl rather than commonUrl. It has no try block, so exceptions
		// reach the caller.
		new JsonRequest(callback).load(240, XmppAccounts.aspfUrl + "/member" + "/dictionary", DirectoryEntity.class);
	}


}
