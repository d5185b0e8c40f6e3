/*
 * Collects the return-shipping details for an after-sales request: the logistics company, tracking
 * number, remark, up to five photos and, when needed, a return address. Intent extras choose
 * between new entry and edit mode, where SERVICE_PROCESS_OPERTYPE is "3". processType decides
 * whether an address id is required. On submit, the form is validated and a progress dialog is
 * shown. Pending photos are then compressed and uploaded one at a time through uploadCallback.
 * Each returned server path is collected in uploadedPaths, and submitLogistics sends the data once
 * no photo is left. A code 81 or 106 success posts a service_process event carrying the service
 * number, then closes the screen.
 */
package com.quamevio.dejiaassistant.myorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.CustomServiceActivity;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.adapter.GridImageAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.bean.FileImageInfo;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ImageEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于【填写物流信息界面】
 */
public class Write_WuLiu_InfoActivity extends ToolBarActivity implements TextWatcher, View.OnClickListener {

    /**
     * Its text is both the display of the chosen company and the value read on submit, so an empty
     * text blocks submission.
     */
    private TextView logisticsView;//物流信息
    private LinearLayout logisticsLayout;
    private List<String> logisticsCompanies;
    private EditText orderNoEdit;//物流单号编辑
    private EditText remarkEdit;//备注编辑
    /**
     * Trimmed remark text, refreshed on every edit of either input by onTextChanged.
     */
    private String remark;
    private String logisticsCompany;
    private Button commitButton;//提交物流信息包括物流公司、物流单号、备注
    private String title;
    /**
     * Trimmed tracking number, kept in step by onTextChanged; validation and the server calls read
     * this field, not the EditText directly.
     */
    private String orderNo;
    private Dialog loadingDialog;
    private BaseEntity baseEntity;
    private GridView gridView;

    /**
     * Server paths returned by each successful upload, in upload order. It is cleared when a new
     * selection arrives and after being passed to a submit call.
     */
    private List<String> uploadedPaths = new ArrayList<>();//已上传成功的图片路径
    private GridImageAdapter imageAdapter;
    /**
     * Grid model. The pictures come first and the "add_image" tile is always last, so its size is
     * the number of pictures plus one.
     */
    private List<FileImageInfo> imageInfos;
    private final int selectMode = 0;
    /**
     * This field is also replaced by the selector's result list.
     */
    private ArrayList<String> pendingPaths = new ArrayList<>();//待上传的图片路径,每上传成功一张就要删除一张
    /**
     * Local paths of the current selection. The grid adapter is given this same list, it is
     * offered back to the picker as default_list, and it refills pendingPaths on a retry.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Output paths of every compressed copy made during uploads; entries are only ever added.
     */
    private ArrayList<String> savedPaths = new ArrayList<>();
    private Button callServiceButton;
    private String serviceType;
    private String processType;
    private String serviceNo;
    private String serDetId;//服务单详细id
    private LinearLayout consigneeLayout;
    /**
     * An empty string means no return address yet; submit checks it with TextUtils.isEmpty for the
     * processTypes that need one.
     */
    private String addressId = "";
    private Intent intent;
    /**
     * "3" marks edit mode, which changes the title, locks the address row and makes
     * submitLogistics call the update API.
     */
    private String operType;
    String accepter;
    String mobilephone;
    String address;
    private TextView consigneeView;//收货人
    private TextView mobileView;//收货人电话
    private TextView addressView;//收货地址
    ImageView arrowImage;
    private ArrayList<ImageEntity> imageEntities = new ArrayList<ImageEntity>(6);
    private TextView toastView;

    @Override
    protected void initView() {
        setContentView(R.layout.order_activity_write_wuliu_info);
        logisticsView = findViewById(R.id.tv_choose_wuliu);
        logisticsLayout = findViewById(R.id.ll_wuliu);
        orderNoEdit = findViewById(R.id.et_wuliu_order_no);
        remarkEdit = findViewById(R.id.et_beizhu);
        consigneeLayout = findViewById(R.id.rl_consignee);
        toastView = findViewById(R.id.tv_Toast_test);

        arrowImage = $(R.id.iv_into);
        consigneeView = findViewById(R.id.consignee);
        mobileView = findViewById(R.id.consignee_num);
        addressView = findViewById(R.id.consignee_address);

        // Pre-fills the consignee views from the first cached address, if there is one;
        // onActivityResult replaces them when the user picks another.
        List<AddressEntity.AddressItem> addressList = MyApplication.getInstance().addressList;
        if (addressList != null && addressList.size() > 0) {
            AddressEntity.AddressItem addressItem = addressList.get(0);
            String accepter = addressItem.accepter;
            String mobilephone = addressItem.mobilephone;
            String consign_addr = addressItem.consign_addr;
            consigneeView.setText(accepter);
            mobileView.setText(mobilephone);
            addressView.setText(consign_addr);
        }

        commitButton = findViewById(R.id.btn_commit);
        callServiceButton = findViewById(R.id.btn_callservice);

        //控制呼叫客服按钮的显示
        CommonUtils.updateVisibility(callServiceButton);

        // Pan mode shifts the window so the focused input stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gridView = findViewById(R.id.gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageInfos = new ArrayList<>();
        // Sentinel tile that opens the image picker. Later code keeps it at the last index and
        // treats every earlier index as a real picture.
        FileImageInfo info = new FileImageInfo("add_image", "add_image");
        imageInfos.add(info);
        imageAdapter = new GridImageAdapter(this, imageInfos, selectedPaths);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Six cells means five pictures plus the add tile, so tapping the last cell only
                // reports that the limit is reached.
                if (imageInfos.size() == 6) {
                    if (position == imageInfos.size() - 1) {
                        ToastUtil.showLong(getApplicationContext(), "图片数量5张已满");
                    } else {
                        openImagePager(position);
                    }
                } else {
                    if (position == imageInfos.size() - 1) {
                        Intent intent = new Intent(Write_WuLiu_InfoActivity.this, MultiImageSelectorActivity.class);
                        intent.putExtra("show_camera", true);
                        // Matches the five-picture ceiling checked above.
                        intent.putExtra("max_select_count", 5);
                        intent.putExtra("select_count_mode", 1);
                        if (selectedPaths != null && selectedPaths.size() > 0) {
                            // Passing the current selection lets the picker start with those
                            // images ticked; its result replaces the whole selection, as handled
                            // in onActivityResult.
                            intent.putExtra("default_list", selectedPaths);
                        }
                        // Request code 0 is what onActivityResult matches to rebuild the grid.
                        startActivityForResult(intent, 0);
                    } else {
                        openImagePager(position);
                    }
                }
            }

            private void openImagePager(int position) {
                ArrayList<String> imgs = new ArrayList<>();
                // Stops before the last cell so the add tile is never shown in the pager. Because
                // pictures come first, the tapped position is also the right index into imgs.
                for (int i = 0; i < imageInfos.size() - 1; i++) {
                    imgs.add("file://" + imageInfos.get(i).filePath);
                }
                Intent intent = new Intent(Write_WuLiu_InfoActivity.this, ImagePagerActivity.class);
                intent.putStringArrayListExtra("imgs", imgs);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        intent = getIntent();
        title = intent.getStringExtra("title");
        serviceType = intent.getStringExtra("service_type");
        processType = intent.getStringExtra("process_type");
        serviceNo = intent.getStringExtra("service_no");
        serDetId = intent.getStringExtra("ser_det_id");

        operType = intent.getStringExtra("SERVICE_PROCESS_OPERTYPE");

        String name = intent.getStringExtra("LOGISTIC_NAME");//物流公司名称
        String orderNo = intent.getStringExtra("LOGISTIC_NO");//物流单号

        accepter = intent.getStringExtra("accepter");
        mobilephone = intent.getStringExtra("mobilephone");
        address = intent.getStringExtra("address");

        // ProcessTypes "0", "2", "3" and "4" need a return address, so the first cached address id
        // is taken as the default. The same four values are checked again on submit.
        if ("0".equals(processType) || "2".equals(processType) || "3".equals(processType) || "4".equals(processType)) {
            //根据流程类型显示选择地址布局
            consigneeLayout.setVisibility(View.VISIBLE);
            toastView.setVisibility(View.VISIBLE);
            //只有选择了地址才能提交物流信息
            List<AddressEntity.AddressItem> addressList = MyApplication.getInstance().addressList;
            if (addressList != null && addressList.size() > 0) {
                AddressEntity.AddressItem addressItem = addressList.get(0);
                addressId = addressItem.address_id;
            }
        } else {
            consigneeLayout.setVisibility(View.GONE);
            toastView.setVisibility(View.GONE);
        }

        // Either branch below makes the consignee row and hint visible again, whatever the
        // processType check above set.
        if ("3".equals(operType)) {
            //修改标题栏
            toolBarView.setTitle("返回", "修改物流信息", null);

            //点击修改物流信息按钮以后，必须显示收件人布局
            consigneeLayout.setVisibility(View.VISIBLE);
            toastView.setVisibility(View.VISIBLE);

            // Fills the form from the LOGISTIC_NO and LOGISTIC_NAME extras held in the locals
            // above, so an edit starts from the values already on record.
            orderNoEdit.setText(orderNo);
            logisticsView.setText(name);
            // Hiding the arrow goes with the click handler, which ignores taps on the address row
            // in edit mode.
            arrowImage.setVisibility(View.GONE);
            toastView.setText("商品寄回的地址");

            consigneeView.setText(accepter + "   " + mobilephone);
            addressView.setText(address + "");
        } else {
            toolBarView.setTitle("返回", "填写物流信息", null);
            //显示收货人信息
            consigneeLayout.setVisibility(View.VISIBLE);
            toastView.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            toastView.setText("请选择一个地址用于寄回商品");

            // Puts the cursor at the end of any existing text in both inputs.
            orderNoEdit.setSelection(orderNoEdit.getText().length());
            remarkEdit.setSelection(remarkEdit.getText().length());
        }
        bindBackClick();

    }

    @Override
    protected void bindEvent() {
        logisticsLayout.setOnClickListener(this);
        consigneeLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Submit starts disabled; only onTextChanged enables it, once both the tracking number and
        // the remark are non-empty.
        commitButton.setEnabled(false);
        callServiceButton.setOnClickListener(this);

        // Both inputs share this watcher, so an edit in either one refreshes both cached strings
        // and the button state.
        remarkEdit.addTextChangedListener(this);
        orderNoEdit.addTextChangedListener(this);

    }

    //选择了图片或地址后的处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // The selector's list becomes the upload queue, and selectedPaths takes a copy of
                // it.
                pendingPaths = data.getStringArrayListExtra("select_result");
                selectedPaths.clear();
                selectedPaths.addAll(pendingPaths);//图片的路径放进来
                // A new selection discards earlier upload results, so stale server paths are never
                // sent with the new pictures.
                uploadedPaths.clear();
                // Removes every picture but keeps the add tile, which is the last element.
                while (imageInfos.size() > 1) {
                    imageInfos.remove(0);
                }
                for (String path : selectedPaths) {
                    File file = new File(path);
                    Logger.logDebug("Write_WuLiu_InfoActivity", "entry.getKey:" + file.getName());
                    Logger.logDebug("Write_WuLiu_InfoActivity", "entry.getValue:" + file.getPath());
                    FileImageInfo info = new FileImageInfo(file.getName(), file.getPath());
                    // Inserting just before the last index keeps the add tile at the end. For
                    // example, picking a, b and c gives [a, b, c, add_image].
                    imageInfos.add(imageInfos.size() - 1, info);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
        //选择地址
        if (resultCode == 200 && requestCode == 204) {
            AddressEntity.AddressItem resultAddressEntity = (AddressEntity.AddressItem) data.getSerializableExtra("select");
            String accepter = resultAddressEntity.accepter;
            String mobilephone = resultAddressEntity.mobilephone;
            String address = resultAddressEntity.consign_addr;
            // Setting the id here is what lets a later submit pass the address check.
            addressId = resultAddressEntity.address_id;
            //绑定数据
            consigneeView.setText(accepter);
            mobileView.setText(mobilephone);
            addressView.setText(address);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**选择物流公司*/
            case R.id.ll_wuliu:
                // The company list is loaded from the string array once and reused on later taps.
                if (logisticsCompanies == null) {
                    logisticsCompanies = Arrays.asList(getResources().getStringArray(R.array.logisticstype));
                }

                DialogFactory.getInstance().showMenu(this, "请选择物流公司", logisticsCompanies, new DialogCallback() {

                    @Override
                    public void onResult(int result) {
                        // The dialog returns an index into the same list it was shown, so the
                        // index maps straight to the company name.
                        String company = logisticsCompanies.get(result);
                        logisticsView.setText(company);
                        ToastUtil.showShort(Write_WuLiu_InfoActivity.this, "选择了:" + logisticsCompanies.get(result));
                    }
                });
                break;

            case R.id.rl_consignee:
                // In edit mode the address row does nothing, so the stored address cannot be
                // changed there.
                if (!"3".equals(operType)) {
                    //跳转到地址选择页面
                    intent = new Intent(this, AddressListActivity.class).putExtra("return_data", true);
                    startActivityForResult(intent, 204);
                }

                break;

            //提交物流信息
            case R.id.btn_commit:
                logisticsCompany = logisticsView.getText().toString();
                if (TextUtils.isEmpty(logisticsCompany)) {
                    ToastUtil.showLong(this, "请选择物流公司");
                    return;
                }

                // Checks the cached trimmed tracking number, not the live EditText text.
                if (!isValidLogisticsNo(orderNo)) {
                    ToastUtil.showLong(this, "物流单号仅输入字母和数字且长度为20");
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showShort(Write_WuLiu_InfoActivity.this, R.string.network_unavailable);
                    return;
                }

                //需要寄回地址但还没有地址时，先去选择地址
                if (("0".equals(processType) || "2".equals(processType) || "3".equals(processType) || "4".equals(processType)) && TextUtils.isEmpty(addressId)) {
                    ToastUtil.showLong(this, "请新增收货地址");
                    //跳转到新增地址页面
                    intent = new Intent(this, AddressListActivity.class).putExtra("return_data", true);
                    startActivityForResult(intent, 204);

                } else {
                    //提交物流公司的信息
                    loadingDialog = DialogFactory.getInstance().showProgress(this, "请稍候...");
                    // isSubmit stays true only while this dialog is showing. Any dismissal, by a
                    // callback or by the user, sets it false, and uploadNextImage then stops
                    // starting uploads.
                    isSubmit = true;
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isSubmit = false;
                        }
                    });

                    // When the grid holds more than one cell, pictures are uploaded before the
                    // form is sent.
                    if (imageAdapter != null && imageAdapter.getCount() > 1) {
                        // After a failed send the queue is empty and uploadedPaths was already
                        // cleared, so it is refilled and every picture is uploaded again. After a
                        // failed upload, the remaining entries are kept and the upload resumes
                        // from the first of them.
                        if (pendingPaths.isEmpty()) {
                            pendingPaths.addAll(selectedPaths);
                        }
                        uploadNextImage();
                    } else {
                        submitLogistics();
                    }
                }
                break;

            case R.id.btn_callservice:
                intent = new Intent(Write_WuLiu_InfoActivity.this, CustomServiceActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 检测物流单号：只能是字母和数字，长度不超过20
     */
    public static boolean isValidLogisticsNo(String str) {
        //匹配正则的物流单号
        String regex = "[a-zA-Z0-9]{0,20}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    //提交物流信息，operType为3时是修改物流信息
    private void submitLogistics() {
        // Edit mode calls the update API without an address; new entries go through the submit API
        // together with addressId.
        if ("3".equals(operType)) {
            //修改物流信息，不提交地址
            MemberRecordApi memberRecordApi = ApiManager.getInstance().getMemberRecordApi();
            // When nothing was uploaded, null is sent instead of an empty list.
            if (uploadedPaths.isEmpty()) {
                memberRecordApi.updateServiceLogistic(this, serDetId, serviceNo, orderNo, logisticsCompany, remark, null);
            } else {
                memberRecordApi.updateServiceLogistic(this, serDetId, serviceNo, orderNo, logisticsCompany, remark, uploadedPaths);
                // Cleared right after the call, so a later attempt collects fresh server paths.
                uploadedPaths.clear();
            }

        } else {
            //填写物流信息，同时提交地址
            MemberRecordApi memberRecordApi = ApiManager.getInstance().getMemberRecordApi();
            if (uploadedPaths.isEmpty()) {
                memberRecordApi.submitServiceLogistic(this, serDetId, serviceNo, orderNo, logisticsCompany, remark, (List<String>) null, addressId);
            } else {
                memberRecordApi.submitServiceLogistic(this, serDetId, serviceNo, orderNo, logisticsCompany, remark, uploadedPaths, addressId);
                uploadedPaths.clear();
            }

        }
    }

    //上传图片
    private void uploadNextImage() {
        // Each call handles only the head of the queue. The callback removes that head and calls
        // back here, so the pictures go up one at a time in queue order.
        if (pendingPaths.size() > 0 && isSubmit) {
            String imgPath = pendingPaths.get(0);
            Logger.logDebug("Write_WuLiu_InfoActivity", "imgPath:" + imgPath);
            File imgFile = new File(imgPath);
            // The compressed copy goes to the shared image directory under the source file name,
            // so two sources with the same name write to the same output path.
            File outFile = new File(StorageDirs.getImageDir() + File.separator + imgFile.getName());
            ImageUtils.compressImage(imgFile, outFile, 720, 1080, 1024 * 1024);
            savedPaths.add(outFile.getPath());
            Logger.logDebug("Write_WuLiu_InfoActivity", "outFile.exists():" + outFile.exists());
            Logger.logDebug("Write_WuLiu_InfoActivity", "imgFile.exists():" + imgFile.exists());
            // The compressed file is uploaded when it exists, otherwise the original. When neither
            // exists, the failure callback runs directly, which shows the error and closes the
            // dialog.
            if (outFile.exists()) {
                ApiManager.getInstance().getContractApi().uploadImages(uploadCallback, "1", outFile);
            } else {
                if (imgFile.exists()) {
                    ApiManager.getInstance().getContractApi().uploadImages(uploadCallback, "1", imgFile);
                } else {
                    uploadCallback.onFailure(0, null);
                }
            }
        }
    }

    /**
     * Read by uploadNextImage before each upload and set only by the progress dialog's show and
     * dismiss handling.
     */
    private boolean isSubmit;

    UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onSuccess(int actionId, String msg, Object result) {
            Logger.logDebug("upLoadImage", "upLoadImage_返修申请" + msg);
            MapEntity mapEntity = (MapEntity) result;
            // A success reply adds the first item's pic_path to uploadedPaths and drops the head
            // of the queue. The last removal triggers submitLogistics; otherwise the next upload
            // starts.
            if (mapEntity.isSuccess()) {
                List<Map<String, String>> items = mapEntity.items;
                if (items != null && items.size() > 0) {
                    Map<String, String> map = items.get(0);
                    String pic = map.get("pic_path");
                    uploadedPaths.add(pic);
                    pendingPaths.remove(0);
                    if (pendingPaths.size() == 0) {
                        submitLogistics();
                    } else {//继续上传下一张
                        uploadNextImage();
                    }
                }
            } else {
                // A reply with isSuccess false only closes the dialog, which also clears isSubmit
                // and stops the chain.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(int actionId, String message) {
            ToastUtil.showLong(Write_WuLiu_InfoActivity.this,"上传失败");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            Logger.logDebug("onLoading", current + "/" + total);
        }
    };


    @Override
    public void onSuccess(int code, String msg, Object t) {
        super.onSuccess(code, msg, t);
        dismissProgressDialog();
        if (loadingDialog != null) {
        loadingDialog.dismiss();
        }
        // Codes 81 and 106 are handled the same way: on success an event map with fun_id
        // "service_process" and the service number is posted, and the screen closes. On failure
        // the message in the reply is shown.
        switch (code) {
            case 81:
                baseEntity = (BaseEntity) t;
                if (baseEntity.isSuccess()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("fun_id", "service_process");
                    hashMap.put("service_no", serviceNo);
                    EventBus.getDefault().post(hashMap);
                    finish();
                } else {
                    dismissProgressDialog();
                    ToastUtil.showLong(Write_WuLiu_InfoActivity.this, baseEntity.msg);
                }
                break;
            case 106:
                dismissProgressDialog();
                BaseEntity baseEntity = (BaseEntity) t;
                if (baseEntity.isSuccess()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("fun_id", "service_process");
                    hashMap.put("service_no", serviceNo);
                    EventBus.getDefault().post(hashMap);
                    finish();
                } else {
                    dismissProgressDialog();
                    ToastUtil.showLong(this, baseEntity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        dismissProgressDialog();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any failed request, whatever its code, shows the same fixed toast after both dialogs are
        // closed.
        ToastUtil.showLong(this, "加载失败");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are re-read on every change, so the button state always reflects the pair.
        // For example, a tracking number with a blank remark keeps submit disabled.
        remark = remarkEdit.getText().toString().trim();
        orderNo = orderNoEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(remark) && !TextUtils.isEmpty(orderNo)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
