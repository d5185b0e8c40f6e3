/*
 * Lists the user's delivery addresses in a list shared on MyApplication and reloads it from the
 * server each time the screen resumes. Intent extras choose the mode: whether a tap returns the
 * address, whether the row checkbox is hidden and a default is set, and whether the tap changes an
 * order's address after a payment-password check. Request 74 refills the list. Request 153 is the
 * order address change: it returns the address on success and offers password recovery on code
 * "200127". Addresses go back under "select" with result code 200, and the add icon opens
 * AddAddressActivity for request 100.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.AddressAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.VerifyCodeDialog;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

public class AddressListActivity extends ToolBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ListView listView;
	private AddressAdapter addressAdapter;
	private View emptyView;
	/**
	 * This refers to the application-wide list, so clearing and refilling it here changes the list
	 * MyApplication holds.
	 */
	private List<AddressEntity.AddressItem> addresses = MyApplication.getInstance().addressList;
	TextView tvTip;
	private boolean isSelectMode = true;
	private boolean returnData;
	private boolean isChangeAddress;
	String orderNo;
	AddressEntity.AddressItem selectedAddress;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_list);
		initTitleBar();
		listView = findView(R.id.listView);
		emptyView = findView(R.id.empty_view);
		tvTip = findView(R.id.tv_tip);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// With no extras present, this defaults to select mode on, returning data on and address
		// changing off.
		isSelectMode = intent.getBooleanExtra("isSelectAdd", true);
		returnData = intent.getBooleanExtra("return_data", true);
		isChangeAddress = intent.getBooleanExtra("isChangeAdd", false);
		if (isChangeAddress) {
			orderNo = intent.getStringExtra("order_no");
			tvTip.setVisibility(View.VISIBLE);
		} else {
			tvTip.setVisibility(View.GONE);
		}
		addressAdapter = new AddressAdapter(this);
		// The checkbox is hidden whenever select mode is on.
		addressAdapter.setHideCheckBox(isSelectMode);
		listView.setAdapter(addressAdapter);
	}

	@Override
	protected void bindEvent() {
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		toolBarView.setTitleText("返回", "收货地址", null);
		ImageView ivTitleRight = toolBarView.getIvTitleRight();
		ImageView ivTitleBack = toolBarView.getIvTitleBack();
		ivTitleRight.setVisibility(View.VISIBLE);
		ivTitleRight.setOnClickListener(this);
		ivTitleBack.setOnClickListener(this);
		ivTitleRight.setImageResource(R.drawable.icon_tianjia);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from child screens, so the list is refetched
		// each time.
		loadAddresses();
	}

	/**
	 * 加载所有地址
	 */
	private void loadAddresses() {
		showProgressDialog("正在加载...");
		ApiManager.getInstance().getMemberApi().getConsignAddresses(this);
	}

	@Override
	public void onSuccess(int method, String ret, Object obj) {
		super.onSuccess(method, ret, obj);
		switch (method) {
		case 74:
			dismissProgressDialog();
			AddressEntity entity = (AddressEntity) obj;
			refreshEmptyView();
			if (entity.isSuccess()) {
				// The list is replaced only on a successful reply; on failure the earlier contents
				// stay.
				addresses.clear();
				addresses.addAll(entity.items);
				addressAdapter.notifyDataSetChanged();
			}
			break;
		case 153:
			dismissProgressDialog();
			BaseEntity baseRes = (BaseEntity) obj;
			if (baseRes.isSuccess()) {
				ToastUtil.showShort(this, "地址修改成功");
				if(passwordDialog!=null){
					passwordDialog.dismiss();
				}
				Intent intent=new Intent();
				intent.putExtra("select", selectedAddress);
				setResult(200, intent);
				finish();
			} else {
				// For this code, the password dialog is closed and a confirm dialog appears; its
				// positive button opens VerifyMobileActivity with key_type "7".
				if("200127".equals(baseRes.ret)){
					if(passwordDialog!=null){
						passwordDialog.dismiss();
					}
					DialogFactory.getInstance().showConfirm(this, "", baseRes.msg, "取消", "找回支付密码", new DialogCallback() {

						@Override
						public void onResult(int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {  
								Intent intent = new Intent(AddressListActivity.this, VerifyMobileActivity.class);
								intent.putExtra("key_type", "7");
								startActivity(intent);
							}
						}
					});
				}else{
					ToastUtil.showShort(this, baseRes.msg);
				}
			}
			break;
		}
	}

	/**
	 * The empty view is attached only when the list is empty; after that, ListView shows or hides
	 * it from the adapter's count.
	 */
	public void refreshEmptyView() {
		if (addresses.size() == 0) {
			listView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onFailure(int method, String errMsg) {
		super.onFailure(method, errMsg);
		dismissProgressDialog();
		refreshEmptyView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the add-address screen; its result 200 triggers a reload, and onResume
		// reloads as well.
		if (requestCode == 100 && resultCode == 200) {
			loadAddresses();
		}
		// Request 101 with result 200 only redraws the rows from the current list, with no network
		// call.
		if (requestCode == 101 && resultCode == 200) {
			addressAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When return_data is false, row taps do nothing.
		if (returnData) {
			selectedAddress = addresses.get(position);
			// In change mode, no result is sent until request 153 succeeds after the password
			// dialog.
			if (isChangeAddress) {
				showPasswordDialog();
			}else{
				// The default-address request is sent asynchronously, and the screen finishes
				// without waiting for it.
				setDefaultAddress();
				Intent intent = new Intent();
				intent.putExtra("select", selectedAddress);
				setResult(200, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBack:
			onBackPressed();
			break;
		case R.id.ivTitleRight:
			Intent intent = new Intent(this, AddAddressActivity.class);
			intent.putExtra("from", "add");
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no addresses, back still returns code 200, but with an intent that carries no
		// "select" extra.
		if (addresses.size() == 0) {
			setResult(200, new Intent());
		}
		finish();
	}

	/**
	 * 设置默认地址
	 */
	public void setDefaultAddress() {
		if (isSelectMode) {
			// Despite its name, hasDefault stays true only when no address has addr_status "Y";
			// only then is the tapped address sent with status "Y".
			boolean hasDefault = true;
			for (AddressEntity.AddressItem item : addresses) {
				if ("Y".equals(item.addr_status)) {
					hasDefault = false;
					break;
				}
			}
			if (hasDefault) {
				// The reply uses its own callback: on success it marks the local item "Y", and
				// failures are ignored.
				ApiManager.getInstance().getMemberApi().editConsignAddress(new RequestCallback() {

					@Override
					public void onSuccess(int method, String ret, Object obj) {
						if (((BaseEntity) obj).isSuccess()) {
							selectedAddress.addr_status = "Y";
						}
					}

					@Override
					public void onFailure(int method, String errMsg) {
					}
				}, selectedAddress.address_id, selectedAddress.accepter, selectedAddress.province_no,
						selectedAddress.province_lv1_name, selectedAddress.province_lv2_name,
						selectedAddress.district, selectedAddress.mobilephone, selectedAddress.telephone,
						selectedAddress.post_code, selectedAddress.consign_addr, "Y", null);
			}
		}
	}
	VerifyCodeDialog passwordDialog;
	/*** 修改收货地址的话，弹出支付密码验证 **/
	private void showPasswordDialog() {
		passwordDialog = new VerifyCodeDialog(this, new VerifyCodeDialog.VerifyCodeListener() {

			@Override
			public void onConfirm(String password, String verifyCode) {
				if (NetworkUtil.isNetworkAvailable()) {
					// Dismisses any progress dialog already showing, so repeated confirms never
					// stack dialogs.
					dismissProgressDialog();
					showProgressDialog(getResources().getString(R.string.waitting), false);
					// Sends the selected address id, the order number, the entered code and
					// password, and the stored user id; the reply arrives as request 153.
					ApiManager
							.getInstance()
							.getMallApi()
							.updateAddress(AddressListActivity.this, selectedAddress.address_id, orderNo,
									verifyCode, "1",
									AppSettings.getInstance().getUserInfo().getUserId(), "12", password);
				} else {
					ToastUtil.showShort(AddressListActivity.this, R.string.network_unavailable);
				}

			}

		}, "12", true);
		passwordDialog.show();
	}
}
