/*
 * Shows the identity-archive screen. Based on a review-status string it shows one of three panels:
 * a waiting panel, an approved panel with the stored name, number and type, or a form for a name,
 * a document number and two photos of the document. The status comes from the launching intent or,
 * when that says "-2", from a member-status request whose first item drives refreshStatusView. In
 * the form, tapping a photo slot opens an action sheet that starts the camera or an image picker,
 * and onActivityResult passes the returned path to processPickedImage, which compresses it on a
 * worker thread and fills the slot on the UI thread. Photo paths, typed text and card-type lists
 * are kept in AppSettings so a reopened form can restore them, and an accepted submit clears the
 * photos and switches to the waiting panel.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.entity.CardStatusEntity;
import com.quamevio.dejiaassistant.entity.CardStatusEntity.CardStatusInfo;
import com.quamevio.dejiaassistant.entity.CardTypeEntity;
import com.quamevio.dejiaassistant.entity.CardTypeEntity.CardTypeInfo;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CameraUtil;
import com.quamevio.dejiaassistant.util.FileUtils;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 上传身份信息界面
 *
 */
public class ArchivesCenterActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * The waiting, approved and form panels; refreshStatusView makes at most one of them visible
     * and hides all three for an unrecognised status.
     */
    private View waitLayout;
    private View passLayout;
    private View formLayout;


    /*** 填写信息界面-START **/
    private RelativeLayout frontLayout;
    private RelativeLayout backLayout;
    private ImageView frontImgView;
    private ImageView backImgView;
    private ImageView frontAddView;
    private ImageView backAddView;
    private ImageView exampleFrontView;
    private ImageView exampleBackView;
    private Button submitButton;
    TextView frontLabel;
    TextView backLabel;
    private EditText nameEdit;
    private EditText idEdit;
    private TextView nameErrorView;
    private TextView idErrorView;
    private TextView frontErrorView;
    private TextView backErrorView;
    //照片文件缓存
    private String frontImagePath;
    private String backImagePath;
    //拍照图片
    private Uri cameraImageUri;
    DisplayImageOptions imageOptions;
    /*** 填写信息界面-END **/
    private String archivesStatus = "-2";
    private String cardName;
    private String cardNo;
    /**
     * Document type code; "1" selects the identity-card labels and samples, any other code the
     * cover and main-page ones, and initFormViews reloads it from AppSettings before submit sends
     * it.
     */
    private String cardType = "1";
    private String cardTypeVal;
    TextView cardTypeText;
    /**
     * Known document types, filled from the server reply in onSuccess or by loadCardTypes from the
     * cached JSON or from built-in defaults.
     */
    List<CardTypeInfo> cardTypes;
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Request codes for camera and album results; processPickedImage treats 1 and 3 as the front
     * side and 2 and 4 as the back side.
     */
    private final int frontCameraCode = 3;
    private final int frontAlbumCode = 1;
    private final int backCameraCode = 4;
    private final int backAlbumCode = 2;

    @Override
    protected void initView() {
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(R.style.ActionSheetStyleiOS7);
        setContentView(R.layout.activity_archives_center);
        initTitleBar();
        //档案状态
        archivesStatus = getIntent().getStringExtra("archives_card_status");
        // For an approved record the caller supplies the details shown on the approved panel, so
        // no request is made for them.
        if ("1".equals(archivesStatus)) {
            //证件号
            cardNo = getIntent().getStringExtra("card_no");
            //姓名
            cardName = getIntent().getStringExtra("card_name");
            //证件类型
            cardType = getIntent().getStringExtra("card_type");
            cardTypeVal = getIntent().getStringExtra("card_type_val");
        }
        // Only "-2" asks the server; loadCardStatus calls refreshStatusView itself once a usable
        // reply arrives.
        if ("-2".equals(archivesStatus)) {
            loadCardStatus();
        } else {
            refreshStatusView();
        }
    }

    @Override
    protected void initData() {
        // Passes this activity as the callback, so a card-type reply reaches the onSuccess below,
        // which caches the list for later form builds.
        ApiManager.getInstance().getSessionApi().getCardTypes(this);
        MyApplication.getInstance().loadCardStatus();
    }
    @Override
    protected void bindEvent() {

    }


    /**
     * Looks up the panel views on every call and switches them by status; statuses "-1" and "2"
     * both rebuild the form through initFormViews, which rebinds listeners and restores cached
     * input each time.
     */
    public void refreshStatusView() {
        waitLayout = $(R.id.ll_wait);
        passLayout = $(R.id.ll_pass);
        formLayout = $(R.id.sv_fill_in);
        cardTypeText = $(R.id.tv_idcard);
        if ("-1".equals(archivesStatus)) {
            //显示填写界面
            toolBarView.setTexts("返回", getResources().getString(R.string.archives_text_17), null);
            waitLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);

            initFormViews();
        } else if ("0".equals(archivesStatus)) {
            //待审核显示
            toolBarView.setTexts("返回", getResources().getString(R.string.archives), null);

            waitLayout.setVisibility(View.VISIBLE);
            passLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
        } else if ("1".equals(archivesStatus)) {
            //通过
            toolBarView.setTexts("返回", getResources().getString(R.string.archives), null);

            waitLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            // Shows the name, number and type label taken from the intent, or the name and number
            // copied by loadCardStatus.
            TextView nameText = $(R.id.tv_pass_name);
            TextView idcardText = $(R.id.tv_pass_card_no);
            TextView passCardText = $(R.id.tv_type_pass);
            nameText.setText(cardName);
            idcardText.setText(cardNo);
            passCardText.setText(cardTypeVal);
        } else if ("2".equals(archivesStatus)) {
            //显示填写界面
            toolBarView.setTexts("返回", getResources().getString(R.string.archives_text_17), null);

            waitLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);

            initFormViews();
        } else {
            toolBarView.setTexts("返回", getResources().getString(R.string.archives), null);

            waitLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_front_add:
            case R.id.iv_front_img:
                // A filled slot (the image view) uses the list that starts with viewing the photo,
                // an empty slot (the add view) the camera-or-album list; showImageSourceDialog
                // maps the tapped index per view id.
                if (v.getId() == R.id.iv_front_img) {
                    showImageSourceDialog(R.id.iv_front_img, R.array.upload_select_1);
                } else {
                    showImageSourceDialog(R.id.iv_front_add, R.array.img_select_type);
                }
                break;
            case R.id.iv_back_add:
            case R.id.iv_back_img:
                if (v.getId() == R.id.iv_back_img) {
                    showImageSourceDialog(R.id.iv_back_img, R.array.upload_select_1);
                } else {
                    showImageSourceDialog(R.id.iv_back_add, R.array.img_select_type);
                }
                break;
            case R.id.iv_example_front:
                // Sample images open full size; type "1" shows the identity-card samples, other
                // types the cover and main-page ones, matching refreshCardImages.
                if ("1".equals(cardType)) {
                    startActivity(new Intent(this, PhotoShowActivity.class).putExtra("PHOTO_ID", R.drawable.image_zhengjian_zhengmian));
                } else {
                    startActivity(new Intent(this, PhotoShowActivity.class).putExtra("PHOTO_ID", R.drawable.huzhao_fengmian));
                }
                break;

            case R.id.iv_example_back:
                if ("1".equals(cardType)) {
                    startActivity(new Intent(this, PhotoShowActivity.class).putExtra("PHOTO_ID", R.drawable.image_zhengjian_fanmian));
                } else {
                    startActivity(new Intent(this, PhotoShowActivity.class).putExtra("PHOTO_ID", R.drawable.huzhao_zhuye));
                }
                break;

            case R.id.bt_sub:
                final String nameText = nameEdit.getText().toString().trim();
                final String idcardText = idEdit.getText().toString().trim();
                //验证
                boolean validation = true;
                if (StringUtil.isEmpty(nameText)) {
                    nameErrorView.setVisibility(View.VISIBLE);
                    nameErrorView.setText("姓名不能为空");
                    validation = false;
                } else {
                    nameErrorView.setVisibility(View.GONE);
                }
                if (StringUtil.isEmpty(idcardText)) {
                    idErrorView.setVisibility(View.VISIBLE);
                    idErrorView.setText("证件号不能为空");
                    validation = false;
                } else if (idcardText.length() < 5) {
                    idErrorView.setVisibility(View.VISIBLE);
                    idErrorView.setText("请填写正确的证件号");
                    validation = false;
                } else {
                    idErrorView.setVisibility(View.GONE);
                }
                if (StringUtil.isEmpty(frontImagePath)) {
                    frontErrorView.setVisibility(View.VISIBLE);
                    frontErrorView.setText("图片不能为空");
                    validation = false;
                } else {
                    frontErrorView.setVisibility(View.INVISIBLE);
                }
                if (StringUtil.isEmpty(backImagePath)) {
                    backErrorView.setVisibility(View.VISIBLE);
                    backErrorView.setText("图片不能为空");
                    validation = false;
                } else {
                    backErrorView.setVisibility(View.INVISIBLE);
                }
                if (validation) {
                    showProgressDialog("正在提交...", false);

                    // The callback parses the raw JSON body: ret 0 counts as accepted, any other
                    // value shows the server's msg, and unparsable text shows a generic failure
                    // toast.
                    UploadCallback saveCardInfoCallback = new UploadCallback() {
                        //上传身份证信息接口回调
                        @Override
                        public void onSuccess(int requestCode, String result, Object entity) {
                            // The dialog is closed before parsing so every reply ends it, whatever
                            // its content.
                            dismissProgressDialog();
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                int retCode = resultObject.getInt("ret");
                                if (retCode == 0) {
                                    ToastUtil.showLong(ArchivesCenterActivity.this, "提交成功");
                                    // After acceptance the status becomes waiting, the cached
                                    // photo paths are cleared so a later form starts empty, and
                                    // the typed name and number are saved so that a rejected
                                    // record (status "2") can pre-fill them.
                                    archivesStatus = "0";
                                    AppSettings.getInstance().setCarImgFront("");
                                    AppSettings.getInstance().setCarImgBack("");
                                    AppSettings.getInstance().setFillInName(nameText);
                                    AppSettings.getInstance().setFillInCarNo(idcardText);
                                    refreshStatusView();
                                } else {
                                    String retMsg = resultObject.getString("msg");
                                    ToastUtil.showLong(ArchivesCenterActivity.this, retMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showLong(ArchivesCenterActivity.this, "提交失败");
                            }
                        }

                        @Override
                        public void onLoading(long total, long uploaded, boolean isUploading) {

                        }

                        @Override
                        public void onFailure(int requestCode, String errorMsg) {
                            // A transport failure only closes the progress dialog; the form keeps
                            // its input for another try.
                            dismissProgressDialog();
                        }
                    };

                    String memberId = AppSettings.getInstance().getUserInfo().getMemberId();

                    // Sends the trimmed text, both compressed photo paths and the current type
                    // code for the logged-in member.
                    ApiManager.getInstance().getContractApi().uploadCardPic(saveCardInfoCallback, memberId, nameText, idcardText, frontImagePath, backImagePath, cardType);
                }
                break;
        }
    }

    /**
     * Builds an action sheet from the given string array and routes the tapped index by the view
     * that opened it: for add views index 0 is camera and 1 album; for image views 0 views the
     * current photo, 1 camera and 2 album.
     */
    private void showImageSourceDialog(final int viewId, int selectArrayId) {
        ActionSheetDialog.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(selectArrayId)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheetDialog.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheetDialog actionSheetDialog, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheetDialog actionSheetDialog, int index) {
                        switch (viewId) {
                            case R.id.iv_front_add:
                                //身份证正面
                                switch (index) {
                                    case 0:
                                        launchCamera(frontCameraCode);
                                        break;
                                    case 1:
                                        launchMultiSelector(frontAlbumCode);
                                        break;
                                    default:
                                }
                                break;
                            case R.id.iv_front_img:
                                //身份证正面
                                switch (index) {
                                    case 0:
                                        startActivity(new Intent(ArchivesCenterActivity.this, PhotoShowActivity.class).putExtra("photo_uri", "file://" + frontImagePath));
                                        break;
                                    case 1:
                                        launchCamera(frontCameraCode);
                                        break;
                                    case 2:
                                        launchMultiSelector(frontAlbumCode);
                                        break;
                                    default:
                                }
                                break;
                            case R.id.iv_back_add:
                                //身份证反面
                                switch (index) {
                                    case 0:
                                        launchCamera(backCameraCode);
                                        break;
                                    case 1:
                                        launchMultiSelector(backAlbumCode);
                                        break;
                                    default:
                                }
                                break;
                            case R.id.iv_back_img:
                                //身份证反面
                                switch (index) {
                                    case 0:
                                        startActivity(new Intent(ArchivesCenterActivity.this, PhotoShowActivity.class).putExtra("photo_uri", "file://" + backImagePath));
                                        break;
                                    case 1:
                                        launchCamera(backCameraCode);
                                        break;
                                    case 2:
                                        launchMultiSelector(backAlbumCode);
                                        break;
                                    default:
                                }
                                break;
                            default:
                        }
                    }
                }).show();
    }

    /**
     * Fetches the member's review status and uses only the first returned item; a failed request,
     * an unsuccessful entity or an empty list leaves the screen as initView left it, with no panel
     * switched.
     */
    private void loadCardStatus() {
        RequestCallback cardStatusCallback = new RequestCallback() {

            @Override
            public void onSuccess(int requestCode, String result, Object entity) {
                if (entity != null) {
                    CardStatusEntity cardStatusEntity = (CardStatusEntity) entity;
                    if (cardStatusEntity.isSuccess()) {
                        if (cardStatusEntity.items != null && !cardStatusEntity.items.isEmpty()) {
                            CardStatusInfo cardStatusInfo = cardStatusEntity.items.get(0);
                            // The server status replaces the local one, and for "1" the number,
                            // name and type are copied for the approved panel.
                            archivesStatus = cardStatusInfo.archives_card_status;
                            if ("1".equals(archivesStatus)) {
                                cardNo = cardStatusInfo.card_no;
                                cardName = cardStatusInfo.name;
                                cardType = cardStatusInfo.card_type;
                            }
                            // Statuses 0, 1 and 2 clear the cached photo paths, so a rejected
                            // record ("2") reopens the form with empty slots and visible photo
                            // error tips.
                            if ("0".equals(archivesStatus)
                                    || "1".equals(archivesStatus)
                                    || "2".equals(archivesStatus)) {
                                AppSettings.getInstance().setCarImgFront("");
                                AppSettings.getInstance().setCarImgBack("");
                            }
                            if (!"-1".equals(archivesStatus)
                                    && !"0".equals(archivesStatus)) {
                                if ("1".equals(archivesStatus)) {
                                    cardNo = cardStatusInfo.card_no;
                                    cardName = cardStatusInfo.name;
                                    cardType = cardStatusInfo.card_type;
                                } else if ("2".equals(archivesStatus)) {
                                }
                            }
                            if ("0".equals(archivesStatus) || "1".equals(archivesStatus)) {
                                AppSettings.getInstance().setCarImgFront("");
                                AppSettings.getInstance().setCarImgBack("");
                            }
                            // Runs only when at least one item came back.
                            refreshStatusView();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        };
        //会员ID
        String memberId = AppSettings.getInstance().getUserInfo().getMemberId();
        ApiManager.getInstance().getMemberApi().getCardStatus(cardStatusCallback, memberId);
    }

    /**
     * Sets the default title and wires the back action; refreshStatusView later replaces the title
     * when the form is shown.
     */
    private void initTitleBar() {
        toolBarView.setTexts("返回", getResources().getString(R.string.archives), null);
        bindBackClick();
    }

    /**
     * Switches the slot labels and sample images by type code: "1" gets the identity-card front
     * and back, every other code the cover and main page.
     */
    private void refreshCardImages() {
        if ("1".equals(cardType)) {
            frontLabel.setText("身份证（正面）");
            backLabel.setText("身份证（反面）");
            exampleFrontView.setImageResource(R.drawable.image_zhengjian_zhengmian);
            exampleBackView.setImageResource(R.drawable.image_zhengjian_fanmian);
        } else {
            frontLabel.setText("封面");
            backLabel.setText("主页");
            exampleFrontView.setImageResource(R.drawable.huzhao_fengmian);
            exampleBackView.setImageResource(R.drawable.huzhao_zhuye);
        }
    }

    private void initFormViews() {
        /*** 填写信息界面-START **/
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_error)
                .showImageOnLoading(R.drawable.default_error)
                .showImageOnFail(R.drawable.default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        frontLabel = $(R.id.tv_zhengmian);//正面
        backLabel = $(R.id.tv_fanmian);//反面
        frontLayout = $(R.id.rl_img_front);
        backLayout = $(R.id.rl_img_back);
        exampleFrontView = $(R.id.iv_example_front);
        exampleBackView = $(R.id.iv_example_back);
        frontAddView = $(R.id.iv_front_add);
        frontImgView = $(R.id.iv_front_img);
        backAddView = $(R.id.iv_back_add);
        backImgView = $(R.id.iv_back_img);
        nameErrorView = $(R.id.tv_error_tip_name);
        idErrorView = $(R.id.tv_error_tip_idcard);
        frontErrorView = $(R.id.tv_error_tip_img_front);
        backErrorView = $(R.id.tv_error_tip_img_back);
        submitButton = $(R.id.bt_sub);
        nameEdit = $(R.id.et_name);
        idEdit = $(R.id.et_idcard);

        // The type code comes from AppSettings, replacing any value read from the intent or the
        // status reply.
        cardType = AppSettings.getInstance().getCardType();
        // When no list has arrived from the server, loadCardTypes fills one from the cached JSON
        // or from four built-in types.
        if (cardTypes == null) {
            loadCardTypes();
        }
        // Sets the type label from the first entry whose code matches; with no match the label
        // keeps its layout text.
        for (CardTypeInfo cardTypeInfo : cardTypes) {
            if (cardType.equals(cardTypeInfo.card_type)) {
                cardTypeText.setText(cardTypeInfo.card_type_val);
                break;
            }
        }
        refreshCardImages();
        // Slot height is half of screen width minus a 50 dp title, scaled by 10/16 in integer
        // steps: a 1080 px wide screen where 50 dp is 150 px gives 930, 930/2=465, 465/16=29,
        // 29*10=290 px.
        int titleHeight = NetworkUtil.dip2px(this, 50.0F);
        int contentHeight = NetworkUtil.getScreenWidth(this) - titleHeight;
        imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight / 2 / 16 * 10);
        // One LayoutParams instance is shared by all four photo and sample views, so they always
        // get the same height.
        frontLayout.setLayoutParams(imageLayoutParams);
        backLayout.setLayoutParams(imageLayoutParams);
        exampleFrontView.setLayoutParams(imageLayoutParams);
        exampleBackView.setLayoutParams(imageLayoutParams);

        // This activity handles every tap in onClick by view id.
        frontAddView.setOnClickListener(this);
        frontImgView.setOnClickListener(this);
        backAddView.setOnClickListener(this);
        backImgView.setOnClickListener(this);
        exampleFrontView.setOnClickListener(this);
        exampleBackView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // A rejected record pre-fills the name and number saved on the last accepted submit, when
        // they are non-empty.
        if ("2".equals(archivesStatus)) {
            String fillInName = AppSettings.getInstance().getFillInName();
            String fillInCarNo = AppSettings.getInstance().getFillInCarNo();
            if (!StringUtil.isEmpty(fillInName)) {
                nameEdit.setText(fillInName);
            }
            if (!StringUtil.isEmpty(fillInCarNo)) {
                idEdit.setText(fillInCarNo);
            }
        }

        // Photo paths saved by processPickedImage outlive the activity; each is reused only if its
        // file still exists, otherwise the stored path is cleared and the slot shows its add
        // button again, with the error tip visible for a rejected record.
        String localCardFront = AppSettings.getInstance().getCarImgFront();
        String localCardBack = AppSettings.getInstance().getCarImgBack();

        Logger.logMessage("f:"+localCardFront);
        Logger.logMessage("b:"+localCardBack);
        if (!StringUtil.isEmpty(localCardFront) && new File(localCardFront).exists()) {
            frontImagePath = localCardFront;
            frontAddView.setVisibility(View.INVISIBLE);
            frontImgView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + frontImagePath, frontImgView, imageOptions);
            frontErrorView.setVisibility(View.INVISIBLE);
        } else {
            AppSettings.getInstance().setCarImgFront("");
            frontAddView.setVisibility(View.VISIBLE);
            frontImgView.setVisibility(View.INVISIBLE);
            if ("2".equals(archivesStatus)) {
                frontErrorView.setVisibility(View.VISIBLE);
            }
        }
        if (!StringUtil.isEmpty(localCardBack) && new File(localCardBack).exists()) {
            backImagePath = localCardBack;
            backAddView.setVisibility(View.INVISIBLE);
            backImgView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + backImagePath, backImgView, imageOptions);
            backErrorView.setVisibility(View.INVISIBLE);
        } else {
            AppSettings.getInstance().setCarImgBack("");
            backAddView.setVisibility(View.VISIBLE);
            backImgView.setVisibility(View.INVISIBLE);
            if ("2".equals(archivesStatus)) {
                backErrorView.setVisibility(View.VISIBLE);
            }
        }
        /*** 填写信息界面-END **/
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the slots as they were.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case frontCameraCode:
                    // The camera writes to the URI chosen in launchCamera, so the path comes from
                    // that field, not from the returned intent.
                    String cameraPath = FileUtils.getPathFromUri(this, cameraImageUri);
                    processPickedImage(cameraPath, requestCode);
                    break;
                case frontAlbumCode:
                    // Only the first selected path is used; a missing or empty list, or an empty
                    // first path, does nothing.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null && paths.size() > 0) {
                        String albumPath = paths.get(0);
                        if (!StringUtil.isEmpty(albumPath)) {
                            processPickedImage(albumPath, requestCode);
                        }
                    }
                    break;
                case backCameraCode:
                    String cameraPath1 = FileUtils.getPathFromUri(this, cameraImageUri);
                    processPickedImage(cameraPath1, requestCode);
                    break;
                case backAlbumCode:
                    List<String> paths1 = data.getStringArrayListExtra("select_result");
                    if (paths1 != null && paths1.size() > 0) {
                        String albumPath = paths1.get(0);
                        if (!StringUtil.isEmpty(albumPath)) {
                            processPickedImage(albumPath, requestCode);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target URI if the activity is destroyed while the camera app is in
        // front, since onActivityResult reads it.
        outState.putParcelable("camera_image_uri", cameraImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
    }

    /**
     * 启动拍照
     */
    public void launchCamera(int requestCode) {
        // Requires a network connection and mounted external storage, showing a toast and starting
        // nothing otherwise.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort(this, R.string.network_unavailable);
            return;
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Names the file by the current time in milliseconds inside the image directory, and
            // stores the URI before launching because onActivityResult needs it.
            File imgFile = new File(StorageDirs.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg");
            cameraImageUri = Uri.fromFile(imgFile);
            CameraUtil.takePhoto(this, cameraImageUri, requestCode);
        } else {
            ToastUtil.showShort(this, R.string.sdcard_unavailable);
        }
    }

    private void launchMultiSelector(int requestCode) {
        // Same preconditions as launchCamera: network available and external storage mounted.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort(this, R.string.network_unavailable);
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.showShort(this, R.string.sdcard_unavailable);
            return;
        }
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        // select mode
        intent.putExtra("select_count_mode", 0);
        // The picker returns its choice as the select_result string list that onActivityResult
        // reads.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 处理选择或拍摄的图片（属于耗时操作，需放在子线程中操作）
     *
     * @param localPath 图片本地路径
     * @param mode 请求码：1、3-正面，2、4-反面
     */
    private void processPickedImage(final String localPath, final int mode) {
        // Compression runs on a worker thread; the result is applied on the UI thread through
        // runOnUiThread, posted from a second short-lived thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // 压缩图片
                File srcFile = new File(localPath);
                File dstDir = StorageDirs.getImageDir();
                // The output name is a hash of the source file name plus .jpg, so a later pick of
                // a file with the same name overwrites the earlier copy.
                File dstFile = new File(dstDir, NetworkUtil.hashName(srcFile.getName()) + ".jpg");
                //身份证图片以2M为界限
                int maxSize = 2 * 1024 * 1024;
                ImageUtils.compressImage(srcFile, dstFile, 1500, 1500, maxSize);
                final String dstPath = dstFile.getAbsolutePath();
                // If no output file exists after compression, the slot stays unchanged and no
                // message is shown.
                if (!StringUtil.isEmpty(dstPath) && new File(dstPath).exists()) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            ArchivesCenterActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Album and camera codes for the same side share one branch:
                                    // the path is stored, persisted in AppSettings for
                                    // initFormViews to restore, and displayed in the slot with its
                                    // add button and error tip hidden.
                                    switch (mode) {
                                        case frontAlbumCode:
                                        case frontCameraCode:
                                            frontImagePath = dstPath;
                                            AppSettings.getInstance().setCarImgFront(frontImagePath);
                                            frontImgView.setVisibility(View.VISIBLE);
                                            frontAddView.setVisibility(View.INVISIBLE);
                                            frontErrorView.setVisibility(View.INVISIBLE);
                                            ImageLoader.getInstance().displayImage("file://" + frontImagePath, frontImgView, imageOptions);
                                            break;
                                        case backAlbumCode:
                                        case backCameraCode:
                                            backImagePath = dstPath;
                                            AppSettings.getInstance().setCarImgBack(backImagePath);
                                            backImgView.setVisibility(View.VISIBLE);
                                            backAddView.setVisibility(View.INVISIBLE);
                                            backErrorView.setVisibility(View.INVISIBLE);
                                            ImageLoader.getInstance().displayImage("file://" + backImagePath, backImgView, imageOptions);
                                            break;
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles replies routed to this activity after the base class has seen them; code 162 carries
     * a CardTypeEntity whose non-empty list replaces cardTypes and is cached as JSON.
     */
    @Override
    public void onSuccess(int requestCode, String result, Object entity) {
        Logger.logDebug("xxx","result:"+result);
        super.onSuccess(requestCode, result, entity);

        switch (requestCode) {
            case 162:
                if (entity != null) {
                    CardTypeEntity cardTypeEntity = (CardTypeEntity) entity;
                    if (cardTypeEntity.isSuccess()) {
                        List<CardTypeInfo> cardTypeInfos = cardTypeEntity.items;
                        if (cardTypeInfos != null && !cardTypeInfos.isEmpty()) {
                            // The form's type label is only set in initFormViews, so a reply that
                            // arrives after the form is built takes effect on the next build.
                            cardTypes = cardTypeInfos;
                            // Each entry becomes an object whose keys match the CardTypeInfo field
                            // names, so loadCardTypes can read the array back with Gson; an
                            // exception stops the loop, and the entries added so far are still
                            // saved.
                            JSONArray array = new JSONArray();
                            try {
                                for (CardTypeInfo cardTypeInfo : cardTypeInfos) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("card_type", cardTypeInfo.card_type);
                                    obj.put("card_type_val", cardTypeInfo.card_type_val);
                                    array.put(obj);
                                }
                            } catch (Exception e) {

                            }
                            AppSettings.getInstance().setCardTypeInfo(array.toString());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the cached JSON array if one is stored; otherwise uses four built-in entries with
     * codes 1 to 4, of which only "1" gets its own labels and sample images in refreshCardImages.
     */
    private void loadCardTypes() {
        String info = AppSettings.getInstance().getCardTypeInfo();
        if (!StringUtil.isEmpty(info)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<CardTypeInfo>>() {
            }.getType();
            cardTypes = gson.fromJson(info, collectionType);
        } else {
            cardTypes = new ArrayList<CardTypeInfo>();
            cardTypes.add(new CardTypeInfo("1", "身份证"));
            cardTypes.add(new CardTypeInfo("2", "护照"));
            cardTypes.add(new CardTypeInfo("3", "台胞证"));
            cardTypes.add(new CardTypeInfo("4", "返乡证"));
        }
    }
}
