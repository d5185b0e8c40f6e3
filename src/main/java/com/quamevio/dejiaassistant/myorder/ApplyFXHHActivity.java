/*
 * Collects an after-sales request for one order line, either 换货 or 返修, and sends it through
 * MemberRecordApi with a quantity, a server-supplied reason, a remark, a consignee address and up
 * to five photos. initData uses the grid and count views found in initView, so it must run after
 * initView. Submitting starts a chain: uploadNextImage compresses and uploads the head of
 * pendingImages, uploadCallback stores the returned path and removes that head, and once the queue
 * is empty submitApply sends the request. The activity's own onSuccess and onFailure handle the
 * responses. On success it posts a refresh event and finishes with the service number.
 */
package com.quamevio.dejiaassistant.myorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.CustomServiceActivity;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.adapter.GridImageAdapter;
import com.quamevio.dejiaassistant.bean.FileImageInfo;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the TextWatcher for the remark field and as the click listener for every
 * tappable view, and onClick dispatches on the view id.
 */
public class ApplyFXHHActivity extends ToolBarActivity implements TextWatcher, View.OnClickListener {
    private String title;
    /**
     *
     * 临时保存返回成立售后结果
     */
    private BaseEntity response;
    private String orderNo;
    private String goodsCode;
    String combinedNo;
    private String orderType;

    private LinearLayout consigneeLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;

    private LinearLayout causeLayout;

    private TextView serviceTypeView;
    private TextView causeView;
    private EditText countInput;
    private EditText problemInput;
    private Button commitButton;
    private Button callServiceButton;
    private Dialog loadingDialog;

    private TextView reduceButton;
    private TextView addButton;
    /**
     * Parsed from the goods_Count extra; it is the upper bound the count field, the plus and minus
     * buttons and the typed-input watcher all clamp to.
     */
    private int maxCount;
    /**
     * Kept within 1..maxCount by the count watcher and the plus and minus buttons;
     * updateCountButtons reads it to enable or disable them.
     */
    private int currentCount;

    private Intent intent;
    // 申请原因
    private Dialog causeDialog;
    private String applyReason;
    private ArrayList<String> reasonNames;
    private List<Map<String, String>> reasons;
    private String remark;
    private GridView imageGrid;
    /**
     * Grid model: picked photos occupy indexes 0..size-2, and the last entry is always the
     * add_image placeholder tile.
     */
    private List<FileImageInfo> images;

    private GridImageAdapter imageAdapter;

    private final int REQUEST_SELECT_IMAGES = 0x01;

    private final int REQUEST_SELECT_ADDRESS = 2;

    /**
     * Queue drained from the front by the upload chain; after a failed upload it still holds the
     * files not yet uploaded.
     */
    private ArrayList<String> pendingImages = new ArrayList<String>();
    /**
     * Full current selection; it is handed to the picker as default_list, so a new pick returns
     * the whole set and not only additions.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    /** 上传成功上传的图片路径 */
    private List<String> uploadedPaths = new ArrayList<String>();
    /**
     * True while the submit progress dialog is up; the dialog's dismiss listener clears it, and
     * uploadNextImage stops starting new uploads once it is false.
     */
    private boolean uploading;

    /**
     * Read from the service_type extra and sent with the request unchanged.
     */
    String serviceType;
    private String serviceTypeName;
    private String serviceTypeId;

    @Override
    protected void initView() {
        setContentView(R.layout.order_activity_fanxiu_askfor);

        readIntentArgs();

        serviceType = getIntent().getStringExtra("service_type");
        serviceTypeView = findViewById(R.id.tv_change_service);
        countInput = findViewById(R.id.et_count);
        reduceButton = findViewById(R.id.btn_reduce);
        addButton = findViewById(R.id.btn_add);
        causeLayout = findViewById(R.id.ll_cause);
        causeView = findViewById(R.id.tv_choose_cause);
        problemInput = findViewById(R.id.et_problem_shuoming);
        commitButton = findViewById(R.id.btn_commit_askfor);
        callServiceButton = findViewById(R.id.btn_callservice);
        // 让planlayout不随键盘弹起而跳动
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 只允许竖屏
        imageGrid = findViewById(R.id.gridView);
        // A transparent selector, so tapping a grid tile shows no highlight.
        imageGrid.setSelector(new ColorDrawable(0x0));
        consigneeLayout = findViewById(R.id.rl_consignee);
        CommonUtils.updateVisibility(callServiceButton);
    }

    @Override
    protected void initData() {
        intent = getIntent();
        serviceTypeId = intent.getStringExtra("service_type_id");
        orderNo = intent.getStringExtra("order_no");
        goodsCodeRms = intent.getStringExtra("goods_Coderms");
        goodsCode = intent.getStringExtra("goods_Code");
        // Integer.parseInt throws NumberFormatException if goods_Count is absent or not a plain
        // integer.
        maxCount = Integer.parseInt(intent.getStringExtra("goods_Count"));
        orderType = intent.getStringExtra("order_type");
        combinedNo = intent.getStringExtra("combined_no");

        images = new ArrayList<FileImageInfo>();
        // Placeholder tile that opens the picker; every later edit to images keeps it in last
        // place.
        FileImageInfo image = new FileImageInfo("add_image", "add_image");
        images.add(image);
        // The same images and selectedImages lists are passed to the adapter, and later code edits
        // them in place and then calls notifyDataSetChanged.
        imageAdapter = new GridImageAdapter(this, images, selectedImages);
        imageGrid.setAdapter(imageAdapter);

        // Starts the quantity at maxCount, so by default the request covers the whole line.
        setupCountInput();
        nameView = findViewById(R.id.consignee);
        phoneView = findViewById(R.id.consignee_num);
        addressView = findViewById(R.id.consignee_address);
        // 如果有默认的收货人信息，则默认加载
        List<AddressEntity.AddressItem> addressList = MyApplication.getInstance().addressList;
        if (! (addressList == null || addressList.size() <= 0)) {
            AddressEntity.AddressItem address = addressList.get(0);
            String name = address.accepter;
            String phone = address.mobilephone;
            String addressDetail = address.consign_addr;
            // addressId is taken from the same entry whose name, phone and address are shown, so
            // the request matches what the user sees.
            addressId = addressList.get(0).address_id;
            nameView.setText(name);
            phoneView.setText(phone);
            addressView.setText(addressDetail);
        }

        // 更新提交按钮状态
        updateSubmitButton();
    }

    @Override
    protected void bindEvent() {
        problemInput.addTextChangedListener(this);

        serviceTypeView.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        causeLayout.setOnClickListener(this);
        // Starts disabled; only updateSubmitButton enables it, once remark, name, phone and
        // address are all non-blank.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        callServiceButton.setOnClickListener(this);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageItemClicked(position);
            }
        });

        consigneeLayout.setOnClickListener(this);
    }

    String useType;
    private String goodsCodeRms;

    /**
     * Called from initView before any view lookup; sets the toolbar title that is also returned to
     * the caller on success.
     */
    private void readIntentArgs() {

        intent = getIntent();
        title = intent.getStringExtra("title");
        useType = intent.getStringExtra("use_type");
        toolBarView.setTitles("返回", title, null);
        bindBackClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A new pick replaces the old set wholesale. uploadedPaths is cleared because paths from
        // earlier uploads belong to the previous set.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_IMAGES) {
            pendingImages = data.getStringArrayListExtra("select_result");

            // 先将已选图片清空
            selectedImages.clear();
            selectedImages.addAll(pendingImages);
            // 清空已上传的图片路径
            uploadedPaths.clear();

            // Removing from index 0 until one entry is left drops all old photos and keeps the
            // trailing placeholder, e.g. [A, B, +] becomes [+].
            while (images.size() > 1) {
                images.remove(0);
            }

            for (String selectedImage : selectedImages) {
                File selectedImageFile = new File(selectedImage);
                Logger.logDebug("ApplyFXHHActivity", "entry.getKey:" + selectedImageFile.getName());
                Logger.logDebug("ApplyFXHHActivity", "entry.getValue:" + selectedImageFile.getPath());
                FileImageInfo image = new FileImageInfo(selectedImageFile.getName(), selectedImageFile.getPath());
                // Inserting at size-1 puts each photo before the placeholder in pick order, e.g.
                // [+] with picks C, D becomes [C, D, +].
                images.add(images.size() - 1, image);
            }
            imageAdapter.notifyDataSetChanged();

        } else if (resultCode == 200 && requestCode == REQUEST_SELECT_ADDRESS) {
            // The address list reports a pick with result code 200. With a null selection the
            // placeholder text is shown and addressId keeps its old value, and the empty phone
            // then leaves submit disabled.
            AddressEntity.AddressItem address = (AddressEntity.AddressItem) data.getSerializableExtra("select");
            String name = "暂无（请去新增地址）";
            String phone = "";
            String addressDetail = "暂无（请去新增地址）";
            if (address != null) {
                name = address.accepter;
                phone = address.mobilephone;
                addressDetail = address.consign_addr;
                addressId = address.address_id;
            }
            nameView.setText(name);
            phoneView.setText(phone);
            addressView.setText(addressDetail);
            // 更新提交按钮状态
            updateSubmitButton();
        }
    }

    /**
     * Empty until an address is loaded in initData or picked from the list.
     */
    private String addressId = "";

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.rl_consignee:
            // return_data asks the address list to hand the chosen entry back, which arrives in
            // onActivityResult.
            intent = new Intent(this, AddressListActivity.class).putExtra("return_data", true);
            startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
            break;
        case R.id.tv_change_service:
        case R.id.iv_arrow_choose1: // 服务类型
            // 选择做换修与返修服务
            ArrayList<String> items = new ArrayList<String>();
            items.add("换货");
            items.add("返修");
            // which 0 sets 换货 with id "2", and which 1 sets 返修 with id "3"; any other value keeps
            // the previous name and id.
            DialogFactory.getInstance().showMenu(this, "请选择", items, new DialogCallback() {
                @Override
                public void onResult(int which) {

                    // The chosen type is what is sent and the title handed back.
                    if (which == 0) {
                        serviceTypeName = "换货";
                        serviceTypeId = "2";
                    } else if (which == 1) {
                        serviceTypeName = "返修";
                        serviceTypeId = "3";
                    }
                    serviceTypeView.setText(serviceTypeName);
                    title = serviceTypeName;
                    // Reasons depend on the service type, so reload them for the new one.
                    reasonNames = null;
                    reasons = null;
                    applyReason = null;
                    causeView.setText("");
                }
            });
            break;

        case R.id.ll_cause:
            // Reasons are fetched lazily and cached in reasonNames, where null means not loaded
            // for the current service type. The response handler fills the cache and opens the
            // dialog itself.
            if (reasonNames == null) {
                loadingDialog = DialogFactory.getInstance().showProgress(this, "请稍候...");
                ApiManager.getInstance().getMemberRecordApi().getServiceReasons(this, serviceTypeId);
            } else {
                showReasonDialog();
            }
            break;


        case R.id.btn_commit_askfor:

            // 判断原因是否为空
            if (TextUtils.isEmpty(applyReason)) {
                ToastUtil.showLong(this, "请选择原因");
                return;
            }

            // Dismissing this dialog is the cancel signal: its listener clears uploading, so
            // uploadNextImage will not start the next file.
            loadingDialog = DialogFactory.getInstance().showProgress(this, "请稍候...");
            uploading = true;
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    uploading = false;
                }
            });

            // A count of one or less is treated as no photos, since the placeholder tile is always
            // present, and the request is sent directly.
            if (imageAdapter == null || imageAdapter.getCount() <= 1) {
                // 直接调用提交方法
                submitApply();
            } else {
                // An empty queue is refilled from the full selection. After a partial failure it
                // still holds the unsent files: with picks [A, B] where A uploads and B fails,
                // uploadedPaths holds A's path and the next commit uploads only B.
                if (pendingImages.isEmpty()) {
                    pendingImages.addAll(selectedImages);
                }
                uploadNextImage();
            }
            break;

        case R.id.btn_callservice:
            intent = new Intent(this, CustomServiceActivity.class);
            startActivity(intent);
            break;

        case R.id.btn_reduce:
            if (currentCount > 1) {
                // setText below fires the count watcher, which validates the new value again and
                // refreshes the buttons.
                currentCount -= 1;
                updateCountButtons();
                countInput.setText(String.valueOf(currentCount));
                // Moves the cursor to the end of the rewritten number.
                countInput.setSelection(countInput.getText().toString().trim().length());
            }
            break;

        case R.id.btn_add:
            // The button is also disabled at maxCount by updateCountButtons; this check keeps the
            // count from passing the limit either way.
            if (currentCount < maxCount) {
                currentCount += 1;
                updateCountButtons();
                countInput.setText(String.valueOf(currentCount));
                countInput.setSelection(countInput.getText().toString().trim().length());
            }
            break;

        default:
            break;
        }
    }

    private void showReasonDialog() {

        // reasonNames was built in the same order as reasons, so the tapped index selects the
        // matching map. Its apply_reason value is what gets sent, and reason_name is only
        // displayed.
        causeDialog = DialogFactory.getInstance()
            .showMenu(this, "请选择", reasonNames, new DialogCallback() {
                @Override
                public void onResult(int which) {

                    Map<String, String> reason = reasons.get(which);
                    applyReason = reason.get("apply_reason");
                    String reasonName = reason.get("reason_name");
                    causeView.setText(reasonName);
                }
            });
    }

    /**
     * Sends the request with the trimmed count text and the current remark and addressId, and
     * passes null for photos when none were uploaded. After a send with photos, uploadedPaths is
     * cleared, so a later commit uploads the whole selection again.
     */
    private void submitApply() {

        NetworkUtil.checkText(remark);

        MemberRecordApi recordApi = ApiManager.getInstance().getMemberRecordApi();

        if (uploadedPaths.isEmpty()) {

            recordApi.applyService(this, orderNo, orderType, goodsCode, combinedNo, goodsCodeRms, serviceTypeId, countInput.getText()
                        .toString()
                        .trim(), "100",
                    applyReason, remark, null, serviceType, addressId
                    );
        } else {

            recordApi.applyService(this, orderNo, orderType, goodsCode, combinedNo, goodsCodeRms, serviceTypeId, countInput.getText()
                        .toString()
                        .trim(), "100",
                    applyReason, remark, uploadedPaths, serviceType, addressId
                    );
            uploadedPaths.clear();
        }
        if (loadingDialog != null) {
            // From here the dialog is dismissed only by the response handlers; removing the
            // listener means that dismissal no longer resets uploading.
            loadingDialog.setOnDismissListener(null);
        }
    }

    /**
     * Handles one upload at a time. On success it appends the first returned pic_path, removes the
     * queue head and either continues or submits. On any failure it dismisses the dialog, which
     * halts the chain.
     */
    UploadCallback uploadCallback = new UploadCallback() {

        @Override
        public void onSuccess(int reqId, String result, Object tag) {

            Logger.logDebug("upLoadImage", "upLoadImage_返修申请" + result);
            MapEntity entity = (MapEntity) tag;
            if (entity.isSuccess()) {
                List<Map<String, String>> items = entity.items;
                if (items != null && items.size() > 0) {
                    String path = items.get(0).get("pic_path");
                    uploadedPaths.add(path);
                    // The head is the file just uploaded, because uploadNextImage always sends
                    // pendingImages.get(0), so uploadedPaths keeps the pick order.
                    pendingImages.remove(0);
                    if (pendingImages.size() == 0) {
                        submitApply();
                    } else {
                        uploadNextImage();
                    }
                }
            } else {
                // 原图片上传失败，则怎么都不让走下一个步骤
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(int reqId, String errMsg) {

            ToastUtil.showLong(ApplyFXHHActivity.this, "上传失败");

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onLoading(long count, long current, boolean show) {

            Logger.logDebug("onLoading", current + "/" + count);
        }
    };

    private ArrayList<String> compressedImages = new ArrayList<String>();

    private void uploadNextImage() {

        // The uploading check lets the chain stop between files once the user dismisses the
        // progress dialog.
        if (pendingImages.size() > 0 && uploading) {

            String imgPath = pendingImages.get(0);
            Logger.logDebug("ApplyFXHHActivity", "imgPath:" + imgPath);
            File imgFile = new File(imgPath);

            // 上传图片之前，先在本地进行压缩处理
            File outFile = new File(StorageDirs.getImageDir() + File.separator + imgFile.getName());

            ImageUtils.compressImage(imgFile, outFile, 720, 1080, 1 * 1024 * 1024 /* =1M */);
            // 将本地处理好的图片路径添加到压缩文件列表中
            compressedImages.add(outFile.getPath());
            Logger.logDebug("ApplyFXHHActivity", "outFile.exists():" + outFile.exists());
            Logger.logDebug("ApplyFXHHActivity", "imgFile.exists():" + imgFile.exists());

            // 上传处理好的图片到服务器
            if (outFile.exists()) {
                ApiManager.getInstance().getContractApi().uploadImages(uploadCallback, "1", outFile);
            } else if (imgFile.exists()) {
                ApiManager.getInstance().getContractApi().uploadImages(
                    uploadCallback, "1", imgFile);
            } else {
                uploadCallback.onFailure(0, null);
            }
        }
    }

    private void setupCountInput() {

        // The count starts at maxCount with the field set to match; the watcher is attached after
        // this setText, so the initial value is not run through it.
        currentCount = maxCount;
        updateCountButtons();
        countInput.setText(String.valueOf(maxCount));
        countInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

                // An empty field sets the count to 1 without rewriting the text;
                // dispatchTouchEvent writes "1" back when the keyboard is hidden.
                if (s.length() == 0) {
                    currentCount = 1;
                    updateCountButtons();
                } else {
                    int count1 = 0;
                    try {
                        // Non-numeric or overflowing text fails to parse and leaves count1 at 0,
                        // which the next checks turn into "1".
                        count1 = Integer.parseInt(s.toString());
                    }
                    catch (Exception e) {
                    }
                    // Too-large values are rewritten to the maximum, and that setText re-enters
                    // this watcher with a valid value: with maxCount 3, typing 5 gives "3", and
                    // the second pass sets currentCount to 3.
                    if (count1 > maxCount) {
                        currentCount = maxCount;
                        countInput.setText(String.valueOf(currentCount));
                        countInput.setSelection(countInput.getText().toString().trim().length());
                    }
                    if (count1 < 1) {
                        currentCount = 1;
                        countInput.setText("1");
                        countInput.setSelection(countInput.getText().toString().trim().length());
                    }
                    if (count1 >= 1 && count1 <= maxCount) {
                        currentCount = count1;
                    }
                    updateCountButtons();
                }
            }

        });
    }

    /**
     * Sets each button's enabled state from currentCount. With maxCount 1 both stay disabled,
     * since the count is both at most 1 and at least the maximum.
     */
    private void updateCountButtons() {

        if (currentCount <= 1) {
            // 减按钮不可用
            reduceButton.setEnabled(false);
        } else if (currentCount > 1) {
            reduceButton.setEnabled(true);
        }

        if (currentCount >= maxCount) {
            // 增加按钮不可用
            addButton.setEnabled(false);
        } else if (currentCount < maxCount) {
            addButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(int requestId, String result, Object tag) {

        super.onSuccess(requestId, result, tag);

        Logger.logDebug("ApplyFXHHActivity", "申请售后_返修/换货result" + result);
        Logger.logDebug("ApplyFXHHActivity", "reqId=>" + requestId + "data==>" + tag);
        switch (requestId) {
        // Under this id the tag is cast to BaseEntity. On success it posts the refresh event and
        // returns data_string as service_no, along with the title, which reflects the last
        // service-type pick. On failure it shows the server's msg and stays open.
        case 84:
            response = (BaseEntity) tag;
            if (response.isSuccess()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                /** 售后申请成功，发送刷新事件 */
                EventBus.getDefault()
                    .post(new EventEntity("EVENT_KEY_REFESH", null));
                String appNo = response.data_string;
                setResult(RESULT_OK, new Intent().putExtra("service_no", appNo)
                    .putExtra("title", title));
                finish();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLong(this, response.msg);
            }
            break;

        // Under this id the tag is a MapEntity whose items become the reasons cache. The names are
        // built in the same order so showReasonDialog can index both lists.
        case 99:
            MapEntity map = (MapEntity) tag;
            if (map.isSuccess()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                this.reasons = map.items;
                reasonNames = new ArrayList<String>();
                for (int i = 0; i < reasons.size(); i++) {
                    String reasonName = reasons.get(i).get("reason_name");
                    reasonNames.add(reasonName);
                }
                showReasonDialog();
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.showLong(this, map.msg);
            }
            break;
        }
    }

    @Override
    public void onFailure(int requestId, String errMsg) {

        super.onFailure(requestId, errMsg);

        // Either id dismisses the progress dialog; the timeout toast below is shown for every
        // failed request id.
        switch (requestId) {
        case 84:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            break;

        case 99:
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            break;
        }
        ToastUtil.showLong(this, "网络超时，请重试");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On a touch down outside the focused EditText, the keyboard is hidden. If hiding
        // happened, the touch is consumed and does not reach the view under it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (KeyboardUtils.isTouchInsideEditText(v, event)) {
                return super.dispatchTouchEvent(event);
            }
            // Hide the keyboard
            if (KeyboardUtils.hideSoftInput(this, v)) {
                // 当前页面只有一个edittext，所以只要点击了这个edittext隐藏键盘，就让这个edittext恢复成原始状态的布局
                if (countInput.getText().toString().trim().length() == 0) {
                    countInput.setText("1");
                    countInput.setSelection(countInput.getText().toString().trim().length());
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void onImageItemClicked(int position) {

        // A size of six means five photos plus the placeholder. Tapping the placeholder then only
        // shows the limit message, and tapping a photo previews it.
        if (images.size() == 6) {
            if (position != images.size() - 1) {
                previewImage(position);
            } else {
                ToastUtil.showLong(getApplicationContext(), "图片数量5张已满");
            }
        } else {
            if (position == images.size() - 1) {
                // 添加图片（加号图标按钮）
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                // 是否显示相机
                intent.putExtra("show_camera", true);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", 5);
                // 设置为多选模式
                intent.putExtra("select_count_mode", 1);
                // 默认已选择图片
                if (selectedImages != null && selectedImages.size() > 0) {
                    // Passing the current selection lets the picker start with those photos
                    // already checked, so its result is the complete new set.
                    intent.putExtra("default_list", selectedImages);
                }
                // 开启图片选择界面
                startActivityForResult(intent, REQUEST_SELECT_IMAGES);
            } else {
                // 图片预览
                previewImage(position);
            }
        }
    }

    private void previewImage(int position) {

        ArrayList<String> paths = new ArrayList<String>();
        // Stops before the last entry to skip the placeholder. Photo indexes in this list match
        // grid positions, so position opens the tapped image.
        for (int i = 0; i < images.size() - 1; i++) {
            FileImageInfo entry = images.get(i);
            paths.add("file://" + entry.filePath);
        }

        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", paths);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    //---------------------------start TextWatcher函数----

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The trimmed remark is recomputed on every edit and drives the submit state; an all-space
        // remark counts as empty.
        remark = problemInput.getText().toString().trim();
        NetworkUtil.checkText(remark);
        updateSubmitButton();
    }

    //---------------------------end TextWatcher函数----

    private void updateSubmitButton() {

        // Each required value is checked in turn, and the first blank one disables the button and
        // returns; only when all are present is the button enabled.
        if (TextUtils.isEmpty(remark)) {
            commitButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(nameView.getText()
            .toString()
            .trim())) {
            commitButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(phoneView.getText()
            .toString()
            .trim())) {
            commitButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(addressView.getText()
            .toString()
            .trim())) {
            commitButton.setEnabled(false);
            return;
        }
        commitButton.setEnabled(true);
    }
}
