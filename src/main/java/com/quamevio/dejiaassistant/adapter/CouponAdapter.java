/*
 * Shows a list of coupons, each row showing its amount or discount, its name and a receive button
 * whose text and colours follow the coupon's get_coupon_status. Tapping the button of a status-0
 * coupon shows a progress dialog and sends a getBagCoupon request with the session's user number,
 * mobile and the coupon number. When the request ends, the dialog is dismissed and the result is
 * toasted. The session user info is read once in the constructor and reused for every request. A
 * successful receive is reported through the optional CouponReceiveListener; the adapter does not
 * change the coupon's status itself, so any refresh is up to that listener.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CouponEntity;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.math.BigDecimal;
import java.util.List;

public class CouponAdapter extends BaseAdapter{
	private Context context;
	List<CouponEntity.CouponSubitemsItem> coupons;
	//用户信息
	AppSettings.UserInfo2 session;
	
	/**
	 * Holds the dialog opened by showProgress and is null when none is open, so showProgress and
	 * dismissProgress can tell whether one exists.
	 */
	private Dialog loadingDialog = null;
	private CouponReceiveListener receiveListener;
	public CouponAdapter(Context context, List<CouponEntity.CouponSubitemsItem>  coupons) {
		super();
		this.context = context;
		this.coupons = coupons;
		session = AppSettings.getInstance().getUserInfo();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view state set below must be set for each position, or a
		// reused row keeps the previous coupon's look.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_get_discount, null);
		}
		final CouponEntity.CouponSubitemsItem coupon = coupons.get(position);
		Button bt_receive = ViewCache.get(convertView, R.id.bt_receive);
		TextView tv_fuhao = ViewCache.get(convertView, R.id.tv_fuhao);
		TextView tv_coupon_name = ViewCache.get(convertView, R.id.tv_coupon_name);
		TextView tv_coupon_amount = ViewCache.get(convertView, R.id.tv_coupon_amount);
		LinearLayout ll_bg = ViewCache.get(convertView, R.id.ll_bg);
		// 优惠券类型：1金额，3折扣
		if(TextUtils.equals(coupon.coupon_type, "1")){
			//金额类型
			tv_fuhao.setVisibility(View.VISIBLE);
			tv_coupon_amount.setText(coupon.coupon_amount);
			// 折扣
		}else if(TextUtils.equals(coupon.coupon_type, "3")){
			tv_fuhao.setVisibility(View.GONE);
			BigDecimal b1,b2;
			// For the discount type, coupon_amount must be a decimal string, since the BigDecimal
			// constructor throws on anything else. Multiplying by 10 turns a fraction into the
			// usual display: "0.85" gives 8.5 and shows "8.5折".
			b1 = new BigDecimal(coupon.coupon_amount);
			b2 = new BigDecimal("10");
			tv_coupon_amount.setText(b1.multiply(b2).doubleValue()+"折");
		}else{
			// Neither "1" nor "3": no symbol and no amount, so a recycled view shows none.
			tv_fuhao.setVisibility(View.GONE);
			tv_coupon_amount.setText("");
		}
		tv_coupon_name.setText(coupon.coupon_name);
		// Statuses 1 to 3 share the gray style and differ only in text; any other value leaves the
		// button and background as they were on the recycled view.
		switch (coupon.get_coupon_status) {
		case 0:			
			bt_receive.setText("立即领取");
			bt_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_bg_2));
			bt_receive.setTextColor(context.getResources().getColor(R.color.white));
			ll_bg.setBackgroundColor(context.getResources().getColor(R.color.blue_4));
			break;
		case 1:
			bt_receive.setText("已经领取");
			ll_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_6));
			bt_receive.setTextColor(context.getResources().getColor(R.color.gray_2));
			bt_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_bg_3));
			break;
		case 2:
			bt_receive.setText("已发放完");
			ll_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_6));
			bt_receive.setTextColor(context.getResources().getColor(R.color.gray_2));
			bt_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_bg_3));
			break;
		case 3:
			bt_receive.setText("已过期");
			ll_bg.setBackgroundColor(context.getResources().getColor(R.color.bg_gray_6));
			bt_receive.setTextColor(context.getResources().getColor(R.color.gray_2));
			bt_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_bg_3));
			break;

		default:
			break;
		}
		// A new listener is attached on each bind so that a click acts on this position's coupon,
		// captured as final above.
		bt_receive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//领取
				if(coupon.get_coupon_status == 0){
					showProgress(context.getString(R.string.waitting));
					ApiManager.getInstance().getMemberApi().getBagCoupon(new RequestCallback() {
						
						@Override
						public void onSuccess(int statusCode, String msg, Object data) {
							// Both the success and failure callbacks dismiss the dialog first, so
							// it is closed whichever way the request ends.
							dismissProgress();
							BaseEntity entity = (BaseEntity) data;
							if(entity.isSuccess()){
								ToastUtil.showShort(context, "领取成功");
								if(receiveListener != null){
									receiveListener.onCouponReceived();
								}
							}else{
								ToastUtil.showShort(context, entity.msg);
							}
						}
						
						@Override
						public void onFailure(int statusCode, String errstr) {
							dismissProgress();
							ToastUtil.showShort(context, "网络错误");
						}
					}, "1", session.getUserNo(), session.getMobile(),null, coupon.coupon_no);
				}
			}
		});
		return convertView;
		
	}
	public void showProgress(String message) {
		// A new dialog is created only when none is showing, so repeated taps while a request runs
		// do not stack dialogs.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = DialogFactory.getInstance().showProgress(context, message);
		}
	}

	public void dismissProgress() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Clearing the reference lets the next showProgress create a fresh dialog.
			loadingDialog = null;
		}
	}
	
	public void setOnReceiveListener(CouponReceiveListener l) {
		this.receiveListener = l;
	}
	
	public interface CouponReceiveListener {
		void onCouponReceived();
	}
}
