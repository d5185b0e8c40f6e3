/*
 * Shows the app-wide list of delivery addresses as rows with name, phone and full address, and
 * lets the user make one the default, edit it or delete it. Each row's clicks go through one
 * listener: setting a default or deleting first calls the member API, and only changes the list
 * and redraws once the server reports success. Editing hands the row position to another screen,
 * which is expected to return a result. All rows and server updates share one list.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AddAddressActivity;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.AddressEntity.AddressItem;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.List;

@SuppressLint("InflateParams")
public class AddressAdapter extends BaseAdapter {

	/**
	 * This is the same list object held by the application, so removals and status changes made
	 * here also show up wherever that list is read.
	 */
	private List<AddressItem> addresses;
	private BaseActivity activity;
	/**
	 * When true, the default checkbox and its label are made INVISIBLE, not GONE, so rows keep the
	 * same layout in both modes.
	 */
	private boolean hideCheckBox=true;

	public AddressAdapter(BaseActivity activity) {
		addresses = MyApplication.getInstance().addressList;
		this.activity = activity;
	}
	/**
	 * Redraws straight away so visible rows pick up the new visibility.
	 */
	public void setHideCheckBox(boolean hideCheckBox){
		this.hideCheckBox=hideCheckBox;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Marks every address as not default, so that only one ends up as "Y" once the caller sets the
	 * new one.
	 */
	private void clearDefaultStatus() {
		for (AddressItem addressItem : addresses) {
			addressItem.addr_status = "N";
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_address, null);
		}
		final TextView tvAddress = ViewCache.get(convertView, R.id.tv_address);
		final TextView tvName = ViewCache.get(convertView, R.id.tv_name);
		final TextView tvPhone = ViewCache.get(convertView, R.id.tv_phone);
		TextView tvEdit = ViewCache.get(convertView, R.id.tv_edit);
		TextView tvDelete = ViewCache.get(convertView, R.id.tv_delete);
		final View rlCheck=ViewCache.get(convertView, R.id.rl_check);
		final CheckBox checkBox = ViewCache.get(convertView, R.id.checkBox);
		final TextView tvDefault=ViewCache.get(convertView, R.id.tv_defualt);
		final AddressItem address = addresses.get(position);
		// addr_status must not be null. Only the exact value "Y" shows as checked.
		checkBox.setChecked(address.addr_status.equals("Y") ? true : false);
		// Recycled views keep old padding, so every case sets it again. With a single row,
		// position 0 is also the last, but only the top padding is applied because the first
		// branch wins.
		if (position == 0) {
			convertView.setPadding(0,(int)activity.getResources().getDimension(R.dimen.d_10dp),0,0);
		} else if (position == getCount() - 1) {
			convertView.setPadding(0,0,0,(int)activity.getResources().getDimension(R.dimen.d_10dp));
		} else {
			convertView.setPadding(0,0,0,0);
		}
		// A new listener is made and attached on each bind, so a recycled view never keeps the
		// position or address of the row it showed before.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.rl_check:
					case R.id.tv_defualt:
						final boolean checked = checkBox.isChecked();
						// Tapping an address that is already default does nothing. The checkbox
						// changes only after the server confirms, not on the tap itself.
						if(!checked) {
							// 设置默认收货地址
							ApiManager.getInstance().getMemberApi().editConsignAddress(new RequestCallback() {
								@Override
								public void onSuccess(int statusCode, String message, Object bean) {
									// clearDefaultStatus must run before this address is set to
									// "Y", or the loop would reset it to "N" as well.
									if (((BaseEntity) bean).isSuccess()) {
										clearDefaultStatus();
										checkBox.setChecked(!checked);
										address.addr_status = "Y";
										notifyDataSetChanged();
									}
								}

								@Override
								public void onFailure(int statusCode, String message) {
									// Any failure, whatever its status code, is reported to the
									// user as a network problem.
									ToastUtil.showShort(activity, "请检查您的网络！");
								}
							}, address.address_id, address.accepter, address.province_no, address.province_lv1_name, address.province_lv2_name, address.district, address.mobilephone, address.telephone, address.post_code, address.consign_addr, "Y", address.msp_id);
						}
						break;
					case R.id.tv_edit:
						// The edit screen is given only the row index, which points into the
						// shared list. 101 is the request code the activity will get back in its
						// result.
						Intent intent = new Intent(activity, AddAddressActivity.class);
						intent.putExtra("from", "edit");
						intent.putExtra("position", position);
						activity.startActivityForResult(intent,101);
						break;
					case R.id.tv_delete:
						DialogFactory.getInstance().showConfirm(activity, "确认删除","是否确认删除此收货地址","取消","确定",new DialogCallback(){
							@Override
							public void onResult(int dialogResult) {
								if(dialogResult== Dialog.BUTTON_POSITIVE){
									ApiManager.getInstance().getMemberApi().deleteConsignAddress(new RequestCallback() {
										@Override
										public void onSuccess(int statusCode, String message, Object bean) {
											if (((BaseEntity) bean).isSuccess()) {
												// Removes by the captured item, not by index, so the
												// right entry goes even if rows shifted while the
												// request was in flight.
												addresses.remove(address);
												notifyDataSetChanged();
											}
										}

										@Override
										public void onFailure(int statusCode, String message) {
											ToastUtil.showShort(activity, "请检查您的网络！");
										}
									},address.address_id);
								}
							}
						});
						break;
				}
			}
		};
		rlCheck.setOnClickListener(listener);
		if(hideCheckBox){
			rlCheck.setVisibility(View.INVISIBLE);
			tvDefault.setVisibility(View.INVISIBLE);
		}else {
			rlCheck.setVisibility(View.VISIBLE);
			tvDefault.setVisibility(View.VISIBLE);
		}
		tvEdit.setOnClickListener(listener);
		tvDelete.setOnClickListener(listener);
		tvDefault.setOnClickListener(listener);
		tvAddress.setText(address.province_lv1_name + " " + address.province_lv2_name + " " + address.district + " " + address.consign_addr);
		tvName.setText(address.accepter);
		tvPhone.setText(address.mobilephone);
		return convertView;
	}
}
