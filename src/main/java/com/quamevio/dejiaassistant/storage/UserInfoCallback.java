/*
 * Wraps another RequestCallback, updating cached state before passing each result on. Status 30
 * records the sync time, stores the first profile item in AppDataCache and copies its fields into
 * the stored user info. Status 65 stores the category list. Every success, including the
 * early-return paths, reaches the delegate once through forwardSuccess. Failures are passed
 * through unchanged, and a null delegate is ignored.
 */
package com.quamevio.dejiaassistant.storage;

import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.FamousCategoryEntity;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.StringUtil;

public class UserInfoCallback implements RequestCallback {
	private RequestCallback delegate;
	public UserInfoCallback(RequestCallback cb) {
		delegate = cb;
	}
	@Override
	public void onFailure(int status, String message) {
		if (delegate != null) {
			delegate.onFailure(status, message);
		}
	}

	@Override
	public void onSuccess(int status, String token, Object obj) {
		Logger.logDebug("EngineCallBack", "EngineCallBack:" + token);
		if (status == 30) {
			//需要在此设置最后一次同步成功的时间
			AppDataCache cache = AppDataCache.getInstance();
			AppSettings.UserInfo2 ui = AppSettings.getInstance().getUserInfo();
			// The sync time is updated before the payload is checked, so even a null or empty
			// response counts as a sync.
			cache.setLastSyncTime(System.currentTimeMillis());
			
			if (obj == null) {
				forwardSuccess(status, token, null);
				return;
			}
			
			// For status 30 the payload must be a MyInfoEntity, otherwise the cast throws.
			MyInfoEntity entity = (MyInfoEntity) obj;
			if (entity.items == null || entity.items.size() == 0) {
				forwardSuccess(status, token, obj);
				return;
			}
			
			MyInfoEntity.MyInfoItem mif = entity.items.get(0);
			// Stored before the null check, so a null first item clears the cached profile.
			cache.setMyInfo(mif);
			if (mif == null) {
				forwardSuccess(status, token, obj);
				return;
			}
			
			ui.setNickName(mif.nick_name);
			ui.setMobile(mif.mobile_tel);
			ui.setEmail(mif.email);
			ui.setHeadUri(mif.user_pic);

			ui.setMall7No(mif.mall7_no);
			ui.setActiveDate(mif.active_date);
			ui.setIsActive(mif.is_active);
			
			// These two flags are overwritten only when the server sends a non-empty value, so
			// earlier settings are kept otherwise.
			if (!StringUtil.isEmpty(mif.is_show_fund)) {
				ui.setShowFund(mif.is_show_fund);
			}
			
			if (!StringUtil.isEmpty(mif.is_complain_show)) {
				ui.setComplainShow(mif.is_complain_show);
			}
			
			// Both values share one try. With mem_pv "abc" neither is set, and with mem_pv "10"
			// and user_level "x" pv becomes 10 and stage is left as it was.
			try {
				ui.setPv(Integer.parseInt(mif.mem_pv));
				ui.setStage(Integer.parseInt(mif.user_level));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (status == 65) {
			FamousCategoryEntity response = (FamousCategoryEntity) obj;
			if (response != null && response.isSuccess()) {
				// The cached list is replaced only for a successful, non-empty response. Otherwise
				// the previous list stays.
				if (response.items != null && response.items.size() > 0) {
					AppDataCache.getInstance().setFamousCategories(response.items);
				}
			}
		}
		
		forwardSuccess(status, token, obj);
		
	}
	
	private void forwardSuccess(int status, String token, Object obj) {
		if (delegate != null) {
			delegate.onSuccess(status, token, obj);
		}
	}
}
