/*
 * Collects a new bank card's number, holder name, bank, branch and region, and sends it through
 * the member-record API. Submission is enabled only when every field is filled and the card number
 * has 16 to 19 characters. The bank names are fetched on start, or again on demand, and feed a
 * picker menu; the region comes from an address dialog. A text change in any of the five views
 * reruns updateSubmitState, which also copies the inputs into the fields that submit sends.
 * Unsubmitted input is kept in static fields on destroy and put back into the views next time,
 * until a successful add clears it.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.AddressSelectDialog;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BankSimpleEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and text watcher for every input, so one handler covers all the
 * views.
 */
public class BankAddActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	EditTextWithDel cardNoEdit;// 银行卡号
	EditTextWithDel peopleNameEdit;// 持卡人姓名
	EditTextWithDel subBankEdit;// 开户支行
	TextView bankCardText; // 开户银行名称
	TextView addressText; // 开户银行所在地
	private Button submitButton;
	/**
	 * Stays null until a bank-list response with at least one named bank arrives; the bank picker
	 * uses null to decide whether to fetch again.
	 */
	private List<String> bankNames;

	/**
	 * Filled by updateSubmitState from the views; submit and the length check read these, so they
	 * are only as fresh as the last text change.
	 */
	private String cardNo;
	private String bankName;
	private String peopleName;
	/**
	 * Set by the address dialog or by restoreDraft, never read back from addressText; the submit
	 * check requires only city among these three.
	 */
	private String province; 
	private String city;
	private String district;
	private String subBank;
	// 草稿
	public static String savedProvince;
	/**
	 * Static, so the draft outlives this activity instance and is seen by any later one in the
	 * same process; saveDraft writes these and restoreDraft reads them.
	 */
	public static String savedCity;
	public static String savedDistrict;
	public static String savedPeopleName;
	public static String savedCardNo;
	public static String savedBankName;
	public static String savedSubBank;
	// 正确提交过
	boolean submitted;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bank_add);
		submitButton = $(R.id.btn_submit);
		cardNoEdit = $(R.id.et_bank_card_no);
		peopleNameEdit = $(R.id.et_people_name);
		subBankEdit = $(R.id.et_sub_bank);
		bankCardText = $(R.id.tv_bankcard);
		addressText = $(R.id.tv_address);
	}

	@Override
	protected void initData() {
		// Starts disabled until updateSubmitState finds valid input.
		submitButton.setEnabled(false);
		if (NetworkUtil.isNetworkAvailable()) {
			// Loads the bank names up front so the picker can open without waiting for a second
			// request.
			ApiManager.getInstance().getMemberRecordApi().getBankList(this);
		} else {
			ToastUtil.showShort(this, R.string.network_unavailable);
		}
	}

	@Override
	protected void bindEvent() {
		submitButton.setEnabled(false);

		submitButton.setOnClickListener(this);
		bankCardText.setOnClickListener(this);
		addressText.setOnClickListener(this);
		cardNoEdit.addTextChangedListener(this);
		peopleNameEdit.addTextChangedListener(this);
		subBankEdit.addTextChangedListener(this);
		// The TextViews filled by dialogs are watched too, so picking a bank or a region also
		// reruns the submit check.
		bankCardText.addTextChangedListener(this);
		addressText.addTextChangedListener(this);
		AppDataCache.getInstance().loadDataWithProgress(this);
		
		// Runs after the watchers are attached, so each restored setText also reruns
		// updateSubmitState.
		restoreDraft();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			
			// Rejects numbers shorter than 16 characters with a message before any network call;
			// cardNo is the value last copied by updateSubmitState.
			if(cardNo.length()<16){
        		ToastUtil.showShort(this, "银行卡号不正确");
        		return;
        	}

			if (NetworkUtil.isNetworkAvailable()) {
				// Submission waits for the user to confirm the hint dialog; only the positive
				// button calls submit.
				DialogFactory.getInstance().showMessage(this, "", getString(R.string.hint_text_2), new DialogCallback() {

					@Override
					public void onResult(int which) {
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							submit();
							break;
						}
					}
				});
			} else {
				ToastUtil.showShort(this, R.string.network_unavailable);
			}
			break;
		case R.id.tv_address:
			// 开户行所在地
			new AddressSelectDialog(this, new AddressSelectDialog.AddressSelectListener() {

				@Override
				public void onAddressSelected(String province, String city, String district) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(province);
					buffer.append(" ").append(city);
					// Skips an empty district or the literal text "null", so province P, city C
					// and district "null" show as "P C".
					if (!TextUtils.isEmpty(district) && !"null".equals(district)) {
						buffer.append(" ").append(district);
					}
					// The fields are set before setText, because setText fires the text watcher
					// and updateSubmitState checks city.
					BankAddActivity.this.province = province;
					BankAddActivity.this.city = city;
					BankAddActivity.this.district = district;
					addressText.setText(buffer.toString());
				}
			}).show();
			break;
		case R.id.tv_bankcard:
			// With no list yet, this tap only starts a fetch; the user taps again once the names
			// arrive.
			if (bankNames == null) {
				if (NetworkUtil.isNetworkAvailable()) {
					showProgressDialog("正在获取银行信息...", false);
					ApiManager.getInstance().getMemberRecordApi().getBankList(this);
				} else {
					ToastUtil.showShort(this, R.string.network_unavailable);
				}
			} else {
				DialogFactory.getInstance().showMenu(this, "选择开户行", bankNames, new DialogCallback() {

					@Override
					public void onResult(int which) {
						// which is the chosen index into bankNames; setting the text triggers the
						// submit check.
						bankCardText.setText(bankNames.get(which));
					}
				});
			}
			break;
		default:
			break;
		}

	}

	public void submit() {
		showProgressDialog(getString(R.string.waitting), false);
		// Sends the fields captured by updateSubmitState plus province and city, with the literal
		// "0" passed as given.
		ApiManager.getInstance().getMemberRecordApi().addBank(this, cardNo, peopleName, bankName, subBank, "0", province, city);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSubmitState();
	}

	public void updateSubmitState() {
		cardNo = cardNoEdit.getText().toString();
		bankName = bankCardText.getText().toString();
		subBank = subBankEdit.getText().toString();
		peopleName = peopleNameEdit.getText().toString();

		// All four texts and city must be non-empty and the card number must be 16 to 19
		// characters long; 15 characters keeps the button disabled, 19 enables it.
		if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(bankName)// 银行卡号
				&& !TextUtils.isEmpty(subBank) && !TextUtils.isEmpty(peopleName) && !TextUtils.isEmpty(city) 
				&&( cardNo.length()==16 || cardNo.length()==19 || cardNo.length()==17 || cardNo.length()==18))
		{
				submitButton.setEnabled(true);
			}
		else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void onSuccess(int requestCode, String errormsg, Object obj) {
		super.onSuccess(requestCode, errormsg, obj);
		// Casts obj to BaseEntity; on success the draft is cleared first, so the saveDraft that
		// runs on destroy after finish won't store it again, and RESULT_OK goes back to the
		// caller.
		if (52 == requestCode) {
			dismissProgressDialog();
			boolean success = false;
			String msg = null;
			if (obj != null) {
				BaseEntity entity = (BaseEntity) obj;
				if (entity.isSuccess()) {
					clearDraft();
					setResult(RESULT_OK);
					success = true;
					finish();
				} else {
					msg = entity.msg;
				}
			}
			// Shows the server's message when one came back, otherwise a generic failure text.
			if (!success) {
				if (!TextUtils.isEmpty(msg)) {
					ToastUtil.showShort(this, msg);
				} else {
					ToastUtil.showShort(this, "添加失败");
				}
			}
		} else if (69 == requestCode) {
			dismissProgressDialog();
			BankSimpleEntity entity = (BankSimpleEntity) obj;
			if (entity.isSuccess()) {
				List<BankSimpleEntity.BankSimpleItem> list = entity.items;
				if (list != null && list.size() > 0) {
					// A new list replaces the old one and skips entries with empty names; an
					// unsuccessful or empty response leaves any earlier list as it was.
					bankNames = new ArrayList<String>();
					for (BankSimpleEntity.BankSimpleItem item : list) {
						if (!TextUtils.isEmpty(item.bank_name)) {
							bankNames.add(item.bank_name);
						}
					}
				}
			}
			if (bankNames == null || bankNames.size() == 0) {
				ToastUtil.showShort(this, "开户行获取失败,请稍后再试");
			}
		}
	}

	@Override
	public void onFailure(int requestCode, String error) {
		super.onFailure(requestCode, error);
		// Every failure dismisses the progress dialog; only the two handled codes show a message.
		dismissProgressDialog();
		if (52 == requestCode) {
			ToastUtil.showShort(this, "添加失败,请稍后再试");
		} else if (69 == requestCode) {
			ToastUtil.showShort(this, "开户行获取失败,请稍后再试");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the draft on every destroy unless a successful add already cleared it.
		saveDraft();
	}
	
	public void saveDraft() {
		if(!submitted){
			savedProvince = province;
			savedCity = city;
			savedDistrict = district;
			savedCardNo = cardNoEdit.getText().toString();
			savedPeopleName = peopleNameEdit.getText().toString();
			savedBankName = bankCardText.getText().toString();
			savedSubBank = subBankEdit.getText().toString();
		}
	}
	
	public void restoreDraft() {
		if (!StringUtil.isEmpty(savedProvince)) {
			province = savedProvince;
		}
		if (!StringUtil.isEmpty(savedCity)) {
			city = savedCity;
		}
		if (!StringUtil.isEmpty(savedDistrict)) {
			district = savedDistrict;
		}
		if (!StringUtil.isEmpty(savedProvince) || !StringUtil.isEmpty(savedCity) || !StringUtil.isEmpty(savedDistrict)) {
			// Concatenation turns a null part into the text "null", which replaceAll removes:
			// province P, city C and district null give "P C ".
			addressText.setText((province + " " + city + " " + district).replaceAll("null", ""));
		}
		if (!StringUtil.isEmpty(savedCardNo)) {
			cardNoEdit.setText(savedCardNo);
		}
		if (!StringUtil.isEmpty(savedPeopleName)) {
			peopleNameEdit.setText(savedPeopleName);
		}
		if (!StringUtil.isEmpty(savedBankName)) {
			bankCardText.setText(savedBankName);
		}
		if (!StringUtil.isEmpty(savedSubBank)) {
			subBankEdit.setText(savedSubBank);
		}
		// Needed when nothing was restored, since no setText then fires the watcher.
		updateSubmitState();
	}
	
	
	public void clearDraft() {
		// Marks the form submitted so the later saveDraft from onDestroy leaves the cleared draft
		// empty.
		submitted = true;
		savedProvince = null;
		savedCity = null;
		savedDistrict = null;
		savedPeopleName = null;
		savedCardNo = null;
		savedBankName = null;
		savedSubBank = null;
	}

}
