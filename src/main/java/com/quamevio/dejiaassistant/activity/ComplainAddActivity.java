/*
 * Lets a member write a new complaint of a type passed in by the caller, attach up to nine images
 * and submit it. On submit the images are compressed and uploaded one at a time: uploadNextImage
 * starts each upload and uploadCallback collects the returned server path and starts the next.
 * After the last upload, submitComplain sends the comma-joined paths with the text, and the
 * response comes back to this activity's own onSuccess/onFailure. A global layout listener
 * estimates the soft keyboard height, and while the keyboard is open a touch-down only hides it.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ImageGridAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ScreenUtil;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新增投诉
 */
public class ComplainAddActivity extends BaseActivity implements View.OnClickListener{
  LinearLayout rootLayout;
  ToolBarView toolBar;
  EditText inputText;
  GridView imageGrid;
  TextView submitView;
  ImageGridAdapter imageAdapter;
  /**
   * Local file paths of the chosen images. The same list is handed to imageAdapter at creation, so
   * it is changed in place (clear/addAll) rather than replaced, followed by notifyDataSetChanged.
   */
  ArrayList<String> selectedImages;
  /**
   * Server paths returned by each upload, in upload order. A new list is created at every submit
   * that has images.
   */
  ArrayList<String> uploadedPaths;
  /**
   * Position in selectedImages of the image being uploaded. Uploads run one after another, and the
   * next one starts only after the previous one succeeds.
   */
  int uploadIndex;

  String complainTypeId;
  String complainTypeName;

  ComplainAddActivity activity;
  /**
   * Keyboard height in pixels as estimated by layoutListener, or 0 when no keyboard is detected;
   * dispatchTouchEvent reads it.
   */
  public int keyboardHeight;
  int keyboardTop;
  int screenHeight;

  @Override
  protected void initView() {
    setContentView(R.layout.activity_complain_add);
    rootLayout = $(R.id.ll_root);
    toolBar = $(R.id.toolbar);
    inputText = $(R.id.et_input);
    imageGrid = $(R.id.gridview);
    submitView = $(R.id.tv_submit);
  }

  @Override
  protected void initData() {
    activity = this;
    Intent intent = getIntent();
    // Captured once and used as the reference that the visible frame's bottom is measured against.
    screenHeight = ScreenUtil.getDisplayMetrics2(this).heightPixels;
    complainTypeId = intent.getStringExtra("COMPLAIN_TYPE_ID");
    complainTypeName = intent.getStringExtra("COMPLAIN_TYPE_NAME");
    toolBar.setTextTitleCenter(complainTypeName);

    selectedImages = new ArrayList<String>();
    // The 9 here matches the selection cap of 9 used in the grid click handler.
    imageAdapter = new ImageGridAdapter(this, selectedImages, 3, 9);
    imageGrid.setAdapter(imageAdapter);
  }

  @Override
  protected void bindEvent() {
    submitView.setOnClickListener(this);
    imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With 9 images every cell is an image, so any tap previews. Otherwise a tap at position
        // == size (e.g. position 4 with 4 images) opens the selector, and any lower position
        // previews that image.
        if(selectedImages.size() == 9){
          previewImage(position);
        }else{
          if(position == selectedImages.size()){
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            // 是否显示调用相机拍照
            intent.putExtra("show_camera", true);
            intent.putExtra("max_select_count", 9);
            // 选择模式
            intent.putExtra("select_count_mode", 1);
            // The current selection is sent only when non-empty. Whatever comes back replaces the
            // whole list in onActivityResult.
            if (selectedImages != null && selectedImages.size() > 0) {
              intent.putExtra("default_list", selectedImages);
            }
            // onActivityResult does not check this request code; it acts on resultCode alone.
            startActivityForResult(intent, 1);
          }else{
            previewImage(position);
          }
        }
      }
    });
    rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean handled = true;
    // While the keyboard is open, a touch-down is consumed just to hide it and is not passed on,
    // so that tap does not reach any view. All other actions are always dispatched normally.
    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
      if(keyboardHeight > 0) {
        SoftInputHelper.hideSoftInput(inputText);
      }else{
        handled = super.dispatchTouchEvent(ev);
      }
    }else{
      handled = super.dispatchTouchEvent(ev);
    }
    return handled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(resultCode == RESULT_OK){
      ArrayList<String> results = data.getStringArrayListExtra("select_result");
      // Clearing first makes the returned list the complete selection, including images the user
      // deselected.
      selectedImages.clear();
      selectedImages.addAll(results);
      imageAdapter.notifyDataSetChanged();
    }
  }


  /**
   * Compresses the current image into a same-named copy under the image directory and uploads the
   * copy. If no copy was produced it uploads the original, and if that file is gone too it stops
   * the chain with a toast and dismisses the dialog.
   */
  private void uploadNextImage(){
    String url = selectedImages.get(uploadIndex);
    File file = new File(url);
    File newFile = new File(StorageDirs.getImageDir() + File.separator + file.getName());
    ImageUtils.compressImage(file, newFile, 720, 1080, 1*1024*1024);
    if(newFile.exists()){
      ApiManager.getInstance().getContractApi().uploadImages(uploadCallback, "1", newFile);
    }else{
      if(file.exists()){
        ApiManager.getInstance().getContractApi().uploadImages(uploadCallback, "1", file);
      }else{
        ToastUtil.showLong(activity, "上传失败");
        dismissProgressDialog();
      }
    }
  }

  /**
   * On a successful upload it takes pic_path from the first returned item and advances
   * uploadIndex. With 3 images, the third success makes uploadIndex 3 == size and triggers
   * submitComplain; before that it uploads the next image. A server-side failure only dismisses
   * the dialog, while a request failure also shows a toast.
   */
  UploadCallback uploadCallback = new UploadCallback() {
    @Override
    public void onSuccess(int seq, String message, Object data) {
      Logger.logMessage("upLoadImage" + message);
      MapEntity result = (MapEntity)data;
      if(result.isSuccess()){
        List<Map<String, String>> list = result.items;
        if(list != null && list.size() > 0){
          Map<String, String> map = list.get(0);
          String path = map.get("pic_path");
          uploadedPaths.add(path);
          uploadIndex++;
          if(uploadIndex == selectedImages.size()){
            submitComplain();
          }else{
            uploadNextImage();
          }
        }
      }else{
        dismissProgressDialog();
      }
    }

    @Override
    public void onFailure(int seq, String message) {
      ToastUtil.showLong(activity, "上传失败");
      dismissProgressDialog();
    }

    @Override
    public void onLoading(long count, long current, boolean done) {
      Logger.logDebug("onLoading", current + "/" + count);
    }
  };

  /**
   * Joins the uploaded paths with commas and drops the trailing one, so ["a","b"] becomes "a,b,"
   * and then "a,b". With no images url stays null. Passing this routes the response to this
   * activity's onSuccess/onFailure.
   */
  private void submitComplain(){
    String url = null;
    if(uploadedPaths != null && uploadedPaths.size() > 0){
      StringBuffer buffer = new StringBuffer();
      for(String path : uploadedPaths){
        buffer.append(path).append(",");
      }
      url = buffer.substring(0, buffer.length() - 1);
    }
    Logger.logMessage("请求接口信息 url:" + url + ",input:" + inputText.getText().toString());
    ApiManager.getInstance().getMemberSupport().launchComplain(this, complainTypeId, url, inputText.getText().toString());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.tv_submit:
        // The description is required; images are optional.
        if (StringUtil.isEmpty(inputText.getText().toString())) {
          ToastUtil.showShort(activity, "请填写描述信息");
          return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
          ToastUtil.showShort(this, R.string.network_isnot_available);
        }else{
          // This dialog stays up until the final submit response or an upload failure dismisses
          // it.
          showProgressDialog(getString(R.string.waitting));
          if(selectedImages.size() == 0){
            submitComplain();
          }else{
            // Resetting here lets a new submit after a failed upload start again from the first
            // image.
            uploadIndex = 0;
            uploadedPaths = new ArrayList<String>();
            uploadNextImage();
          }
        }
        break;
    }
  }

  @Override
  public void onSuccess(int seq, String message, Object data) {
    super.onSuccess(seq, message, data);
    // Responses that arrive after the activity started finishing are ignored.
    if(!isFinishing()){
      dismissProgressDialog();
      if(data != null){
        BaseEntity entity = (BaseEntity)data;
        if(entity.isSuccess()){
          ToastUtil.showShort(activity, "提交成功");
          // Tells the caller that used start(...) that a complaint was created.
          setResult(RESULT_OK);
          finish();
        }else{
          ToastUtil.showShort(activity, entity.msg);
        }
      }
    }
  }

  @Override
  public void onFailure(int seq, String message) {
    super.onFailure(seq, message);
    if(!isFinishing()) {
      ToastUtil.showShort(activity, "提交失败");
      dismissProgressDialog();
    }
  }

  @Override
  protected void onDestroy() {
    // Below API 16 only the older removal method exists. Removing the listener keeps rootLayout's
    // observer from holding this activity after destroy.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    } else {
      rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    super.onDestroy();
  }

  /**
   * Keyboard height is screenHeight minus the visible frame's bottom. For example, 1920 − 1200 =
   * 720 with r.top 60 counts as a keyboard. Any difference not above r.top, such as 0 when the
   * frame reaches the screen bottom, counts as no keyboard.
   */
  ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      Rect r = new Rect();
      rootLayout.getWindowVisibleDisplayFrame(r);
      keyboardTop = r.top;
      int nh = screenHeight - r.bottom;
      if(nh <= r.top){
        nh = 0;
      }

      if(nh != keyboardHeight){
        keyboardHeight = nh;
      }
    }
  };

  private void previewImage(int index){
    ArrayList<String> imgs = new ArrayList<String>();
    for(int i = 0; i < selectedImages.size(); i++){
      String p = "file://" + selectedImages.get(i);
      imgs.add(p);
    }

    Intent intent = new Intent(this, ImagePagerActivity.class);
    intent.putStringArrayListExtra("imgs", imgs);
    intent.putExtra("position", index);
    startActivity(intent);
  }

  /**
   * @param typeId  类型id
   * @param typeName  类型名称
   */
  public static void start(Activity context, String typeId, String typeName, int requestCode){
    Intent intent = new Intent(context, ComplainAddActivity.class);
    intent.putExtra("COMPLAIN_TYPE_NAME", typeName);
    intent.putExtra("COMPLAIN_TYPE_ID", typeId);
    context.startActivityForResult(intent, requestCode);
  }
}
