/*
 * Lets the user add a new delivery address or edit an existing one, sends it through the member
 * API, and closes with result 200 once the server reports success. The intent extra "from" picks
 * the mode. With "add", the first operator entry from OperatorListActivity's static list is
 * preselected. Otherwise the item at the "position" extra of the application's address list is
 * loaded into the form. Province, city and district come from AddressSelectDialog, and the phone
 * area (mspId) comes from OperatorListActivity's result. In add mode, unsent input is kept in
 * static draft fields across instances: it is saved on destroy, restored in initData and wiped
 * after a successful add.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.AddressSelectDialog;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.List;

/**
 * Description: 添加或修改收货地址。
 *
 */

public class AddAddressActivity extends ToolBarActivity implements View.OnClickListener, ToolBarView.OnHeaderItemClickListener {
    TextView zoneView;
    /**
     * Region chosen in AddressSelectDialog or loaded from the edited item; province and city must
     * be non-empty before a save request is sent.
     */
    protected String province;
    protected String city;
    protected String district;
    private EditText nameEdit;
    private EditText addressEdit;
    private EditText phoneEdit;
    private TextView addressView;

    private Dialog loadingDialog;
    private AddressEntity.AddressItem addressItem;
    private String fromType;
    /**
     * Id of the chosen phone area, required before saving; mspName is only the label shown in
     * zoneView.
     */
    String mspId;
    String mspName;

    /**
     * True only when the "from" extra is "add"; it gates saving, restoring and clearing of the
     * drafts, so edit mode never touches them.
     */
    boolean isAddMode;

    //草稿
    public static String draftProvince;
    /**
     * The drafts are static, so they outlive this activity and are shared by every later add-mode
     * instance in the same process until clearDraft nulls them.
     */
    public static String draftCity;
    public static String draftDistrict;
    public static String draftName;
    public static String draftPhone;
    public static String draftAddressDetail;
    public static String draftMspId;
    public static String draftMspName;
    /**
     * Set by clearDraft after a successful add, so the saveDraft call in onDestroy that follows
     * finish() does not write the submitted form back into the drafts.
     */
    boolean draftCleared;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_address);
        toolBarView.setOnClickRight(this);
        nameEdit = $(R.id.et_name);
        addressEdit = $(R.id.et_address_detail);
        phoneEdit = $(R.id.et_phone);
        addressView = $(R.id.tv_address);
        zoneView = $(R.id.tv_dq);
        Intent intent = getIntent();
        fromType = intent.getStringExtra("from");
        if ("add".equals(fromType)) {
            isAddMode = true;
            toolBarView.setTitles("返回", "添加地址", "保存");
            // Default phone area is the first subitem of the first operator; the operator's zone
            // name is shown when that is its only subitem, otherwise the subitem's msp_name.
            List<OperatorEntity.OperatorItem> operatorItems = OperatorListActivity.operatorItems;
            if (operatorItems != null && !operatorItems.isEmpty()) {
                if (operatorItems.get(0).subitems != null && !operatorItems.get(0).subitems.isEmpty()) {
                    mspId = operatorItems.get(0).subitems.get(0).msp_id;
                    if (operatorItems.get(0).subitems.size() == 1) {
                        zoneView.setText("" + operatorItems.get(0).zone_name);
                    } else {
                        zoneView.setText("" + operatorItems.get(0).subitems.get(0).msp_name);
                    }

                }
            }
        } else {
            toolBarView.setTitles("返回", "修改收货地址", "保存");
            // Position defaults to 0 when the extra is absent; the item is the object held in
            // MyApplication.addressList, which onSuccess later updates in place.
            int position = intent.getIntExtra("position", 0);
            addressItem = MyApplication.getInstance().addressList.get(position);
            province = addressItem.province_lv1_name;
            city = addressItem.province_lv2_name;
            district = addressItem.district;

            nameEdit.setText(addressItem.accepter);
            addressEdit.setText(addressItem.consign_addr);
            phoneEdit.setText(addressItem.mobilephone);
            addressView.setText(addressItem.province_lv1_name + " " + addressItem.province_lv2_name + " " + addressItem.district);
            // The phone area is taken from the item only when both its id and its name are
            // present.
            if (!StringUtil.isEmpty(addressItem.msp_id) && !StringUtil.isEmpty(addressItem.choose_msp_name)) {
                mspId = addressItem.msp_id;
                mspName = addressItem.choose_msp_name;
                zoneView.setText("" + mspName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copies the form into the static drafts on every destroy; see saveDraft for when nothing
        // is copied.
        saveDraft();
    }

    @Override
    protected void initData() {
        // Relies on isAddMode, which initView sets, so it must run after initView; drafted values
        // overwrite the defaults initView chose, e.g. a drafted phone area replaces the
        // first-operator preset.
        restoreDraft();
    }


    @Override
    protected void bindEvent() {
        addressView.setOnClickListener(this);
        zoneView.setOnClickListener(this);
        AppDataCache.getInstance().loadDataWithProgress(this);
    }


    /**
     * Validates in a fixed order and stops at the first failure with a toast and no request:
     * receiver, phone present, phone of at least 4 characters, detail, province, city, then phone
     * area. Only the save button is handled.
     */
    @Override
    public void onHeaderItemClick(View view) {
        String name;
        switch (view.getId()) {
            case R.id.btnTitleRight://右边
                name = nameEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                String num = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(this, "请填写收货人！");
                    break;
                }
                if (TextUtils.isEmpty(num)) {
                    ToastUtil.showShort(this, "请填写手机号码！");
                    break;
                }
                if (num.length() < 4) {
                    ToastUtil.showShort(this, "请填写正确的手机号码！");
                    break;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.showShort(this, "请填写详细信息！");
                    break;
                }
                if (TextUtils.isEmpty(province)) {
                    ToastUtil.showShort(this, "请选择省份！");
                    break;
                }
                if (TextUtils.isEmpty(city)) {
                    ToastUtil.showShort(this, "请选择城市！");
                    break;
                }
                if (TextUtils.isEmpty(mspId)) {
                    ToastUtil.showShort(this, "请选择手机地区");
                    break;
                }
                // District is optional; an empty one is sent as a single space, and on a
                // successful edit that space is also copied into the cached item.
                if (TextUtils.isEmpty(district)) {
                    district = " ";
                }

                if ("add".equals(fromType)) {
                    ApiManager.getInstance().getMemberApi().addConsignAddress(this,
                            name, "1", province, city, district,
                            num,
                            "",
                            "",
                            address, "N", mspId);
                } else {
                    // The cached item in addressList is changed only once the server accepts
                    // the update.
                    ApiManager.getInstance().getMemberApi().editConsignAddress(this,
                            addressItem.address_id,
                            name,
                            addressItem.province_no,
                            province,
                            city,
                            district,
                            num,
                            "",
                            "",
                            address, "N", mspId);
                }
                // Shown after the request is issued; onSuccess and onFailure dismiss it if it
                // exists.
                loadingDialog = DialogFactory.getInstance().showProgress(this, "正在加载...");
                break;
            default:
                break;
        }
    }

    /**
     * Api id 75 is handled as the add reply and 76 as the edit reply; any other id only dismisses
     * the dialog. A successful reply finishes with result 200, while an unsuccessful BaseEntity
     * shows its msg and keeps the form open.
     */
    @Override
    public void onSuccess(int apiId, String message, Object result) {
        super.onSuccess(apiId, message, result);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        switch (apiId) {
            case 75:
                BaseEntity data = (BaseEntity) result;
                if (data.isSuccess()) {
                    // Cleared before finish() so the onDestroy that follows leaves the drafts
                    // empty.
                    clearDraft();
                    ToastUtil.showShort(this, "增加收货地址成功");
                    this.setResult(200);//这个表示返回成功！
                    this.finish();
                } else {
                    ToastUtil.showShort(this, data.msg);
                }
                break;
            case 76:
                BaseEntity data2 = (BaseEntity) result;
                if (data2.isSuccess()) {
                    // Writes into the object held by MyApplication.addressList, so code reading
                    // that list sees the edit without reloading.
                    addressItem.accepter = nameEdit.getText().toString().trim();
                    addressItem.mobilephone = phoneEdit.getText().toString().trim();
                    addressItem.consign_addr = addressEdit.getText().toString().trim();
                    addressItem.province_lv1_name = province;
                    addressItem.province_lv2_name = city;
                    addressItem.district = district;
                    ToastUtil.showShort(this, "修改成功");
                    this.setResult(200);//这个表示返回成功！
                    this.finish();
                } else {
                    ToastUtil.showShort(this, data2.msg);
                }
                break;
        }
    }

    /**
     * Every failed request, add or edit, shows the same network message and leaves the form and
     * drafts as they are.
     */
    @Override
    public void onFailure(int apiId, String message) {
        super.onFailure(apiId, message);
        if (loadingDialog != null)
            loadingDialog.dismiss();
        ToastUtil.showShort(this, "增加失败，请检查网络！");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 888 is matched in onActivityResult to take the chosen phone area.
            case R.id.tv_dq:
                Intent intent1 = new Intent(AddAddressActivity.this, OperatorListActivity.class);
                startActivityForResult(intent1, 888);
                break;
            case R.id.tv_address://弹出地址对话框
                new AddressSelectDialog(AddAddressActivity.this, new AddressSelectDialog.AddressSelectListener() {
                    @Override
                    public void onAddressSelected(String province, String city, String district) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(province);
                        sb.append(" ").append(city);

                        if (!TextUtils.isEmpty(district) && !"null".equals(district)) {
                            sb.append(" ").append(district);
                        }
                        AddAddressActivity.this.province = province;
                        AddAddressActivity.this.city = city;
                        AddAddressActivity.this.district = district;
                        if (!StringUtil.isEmpty(sb.toString())) {
                            addressView.setText(sb.toString());
                        }
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Only a RESULT_OK reply to request 888 that carries data is used; cancelling the operator
     * list keeps the current phone area.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 888:
                    if (data != null) {
                        mspId = data.getStringExtra("msp_id");
                        mspName = data.getStringExtra("name");
                        zoneView.setText("" + mspName);
                    }
                    break;
            }
        }
    }

    /**
     * Runs only in add mode and only if clearDraft has not run for this instance; province, city,
     * district and phone area may be copied as null.
     */
    public void saveDraft() {
        if (isAddMode && !draftCleared) {
            String name = nameEdit.getText().toString().trim();
            String address = addressEdit.getText().toString().trim();
            String phoneNum = phoneEdit.getText().toString().trim();
            draftName = name;
            draftPhone = phoneNum;
            draftAddressDetail = address;
            draftProvince = this.province;
            draftCity = this.city;
            draftDistrict = this.district;
            draftMspId = this.mspId;
            draftMspName = this.mspName;
        }
    }

    /**
     * Applies each non-empty draft value on its own, so a partial draft overrides only the fields
     * it holds; the phone area is applied only when both its id and name were saved.
     */
    public void restoreDraft() {
        if (isAddMode) {
            if (!StringUtil.isEmpty(draftProvince)) {
                this.province = draftProvince;
            }
            if (!StringUtil.isEmpty(draftCity)) {
                this.city = draftCity;
            }
            if (!StringUtil.isEmpty(draftDistrict)) {
                this.district = draftDistrict;
            }
            if (!StringUtil.isEmpty(draftProvince) || !StringUtil.isEmpty(draftCity)
                    || !StringUtil.isEmpty(draftDistrict)) {
                // Null fields concatenate as the text "null", which replaceAll strips: province P,
                // city C and a null district give "P C null", shown as "P C ".
                addressView.setText((province + " " + city + " " + district)
                        .replaceAll("null", ""));
            }
            if (!StringUtil.isEmpty(draftName)) {
                nameEdit.setText(draftName);
            }
            if (!StringUtil.isEmpty(draftPhone)) {
                phoneEdit.setText(draftPhone);
            }
            if (!StringUtil.isEmpty(draftAddressDetail)) {
                addressEdit.setText(draftAddressDetail);
            }
            if (!StringUtil.isEmpty(draftMspId) && !StringUtil.isEmpty(draftMspName)) {
                mspName = draftMspName;
                mspId = draftMspId;
                zoneView.setText("" + draftMspName);
            }
        }
    }

    /**
     * Nulls every draft and sets draftCleared; does nothing in edit mode.
     */
    public void clearDraft() {
        if (isAddMode) {
            draftCleared = true;
            draftProvince = null;
            draftCity = null;
            draftDistrict = null;
            draftName = null;
            draftAddressDetail = null;
            draftPhone = null;
            draftMspId = null;
            draftMspName = null;
        }
    }


}
