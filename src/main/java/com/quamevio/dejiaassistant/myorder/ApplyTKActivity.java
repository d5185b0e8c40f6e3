/*
 * Drives an after-sales refund request for one order item: the user picks a quantity capped at the
 * item count, picks a reason fetched from the server, writes an explanation, attaches up to five
 * images and optionally changes the return consignee. Tapping submit shows a progress dialog and
 * sets isSubmitting. If images are attached, uploadNextImage and uploadCallback upload them one at
 * a time, collecting the server paths in uploadedPaths, and submitRefund runs once the
 * pendingPaths queue is empty. Server responses come back through onSuccess, keyed by request
 * code: 84 for the refund application and 99 for the reason list. Dismissing the progress dialog
 * clears isSubmitting, which halts any remaining uploads.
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
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.bean.FileImageInfo;
import com.quamevio.dejiaassistant.callback.UploadCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请售后_退款
 */
public class ApplyTKActivity extends ToolBarActivity implements TextWatcher,View.OnClickListener{

    private TextView refundCauseView;
    private Button reduceButton,addButton,commitButton, callServiceButton;
    private EditText explainEdit,countEdit;
    private LinearLayout refundCauseLayout,consigneeLayout;
	private Dialog loadingDialog,reasonDialog;
	/**
	 * count is the chosen quantity, kept within 1..goodsCount by the text watcher and the +/-
	 * buttons; goodsCount is the upper bound read from the intent.
	 */
	private int count,goodsCount;
	private String serviceTypeId,goodsDesc,goodsCode,remark,refundReason,title,orderNo,orderType;
	String combinedNo,serviceType,useType;
	/**
	 * reasonItems holds the server maps (reason_name, apply_reason); reasonNames lists the shown
	 * names at the same indexes and stays null until the first fetch, so the list is requested
	 * only once.
	 */
	private List<Map<String,String>> reasonItems;
	private BaseEntity baseEntity;
	private ArrayList<String> reasonNames;
	
	private GridView gridView;
	/**
	 * The last entry is always the "add_image" placeholder tile, so the real images occupy indexes
	 * 0..size-2.
	 */
	private List<FileImageInfo> imageInfos;
	private GridImageAdapter imageAdapter;
	private Intent intent;
	
	private final int imageRequestCode = 1 ;

    /**
     * uploadedPaths collects the server pic_path of each uploaded image, in upload order.
     */
    private List<String> uploadedPaths = new ArrayList<String>();
    /**
     * Queue of local paths still to upload; the head is removed only after its upload succeeds.
     */
    private ArrayList<String> pendingPaths = new ArrayList<String>();
	/**
	 * Current picker selection; the same list object is handed to the adapter and sent back to the
	 * picker as default_list.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ArrayList<String> compressedPaths = new ArrayList<String>();
	/**
	 * True from the submit tap until the progress dialog is dismissed; uploadNextImage checks it
	 * before each upload.
	 */
	private boolean isSubmitting;
	/** 收货人 */
	private TextView consigneeView,consigneeNumView,consigneeAddressView;

	private String addressId = "" ;//默认为空字符串，不去空指针异常
	private final int addressRequestCode = 2;

	@Override
	protected void initView() {
		
		// initData uses the views looked up in initViews (gridView, countEdit), so this must run
		// first.
		setContentView(R.layout.order_activity_return_askfor);
		initViews();
		serviceType = getIntent().getStringExtra("service_type");
		useType = getIntent().getStringExtra("use_type");
		View llayoutt=$(R.id.linearLayout);
		// use_type "1" or "2" hides this section; any other value, including a missing extra,
		// shows it.
		if ("1".equals(useType)||"2".equals(useType)) {
			
			llayoutt.setVisibility(View.GONE);
		}else {
			
			llayoutt.setVisibility(View.VISIBLE);
			
		}
		
	}

	@Override
	protected void initData() {
		intent=getIntent();
		orderNo = intent.getStringExtra("order_no");
		goodsDesc = intent.getStringExtra("goods_Coderms");
		goodsCode = intent.getStringExtra("goods_Code");
		// goods_Count is required: a missing or non-numeric extra makes parseInt throw.
		goodsCount = Integer.parseInt( intent.getStringExtra("goods_Count"));
		orderType = intent.getStringExtra("order_type");
		combinedNo = intent.getStringExtra("combined_no");
		imageInfos = new ArrayList<FileImageInfo>();
		 FileImageInfo info = new FileImageInfo("add_image", "add_image");
		 imageInfos.add(info);
		 imageAdapter = new GridImageAdapter(this, imageInfos, selectedPaths);
		 gridView.setAdapter(imageAdapter);
		// initCount reads goodsCount, so it must come after the parse above.
		initCount();

		consigneeView = findViewById(R.id.consignee);
		consigneeNumView = findViewById(R.id.consignee_num);
		consigneeAddressView = findViewById(R.id.consignee_address);
		List<AddressEntity.AddressItem> addressList = MyApplication.getInstance().addressList;
		// Preselects the first cached address when one exists; otherwise the views keep their
		// layout text and addressId stays "".
		if(addressList != null && addressList.size() > 0) {
			AddressEntity.AddressItem addressItem = addressList.get(0);
			String address_name = addressItem.accepter;
			String address_phone = addressItem.mobilephone;
			String address = addressItem.consign_addr;
			addressId = addressList.get(0).address_id;

			consigneeView.setText(address_name);
			consigneeNumView.setText(address_phone);
			consigneeAddressView.setText(address);
		}
	}
	
	//初始化数量
		private void initCount() {
			// The quantity starts at the maximum.
			count = goodsCount;
			updateCountButtons();
			
			countEdit.setText(String.valueOf(goodsCount));
			// Clamps typed input into 1..goodsCount. Example with goodsCount 3: typing "7" sets
			// count to 3 and rewrites the text to "3", which re-enters the watcher with 3 and is
			// accepted. Non-numeric text leaves value at 0 and is rewritten to "1".
			countEdit.addTextChangedListener(new SimpleTextWatcher() {
				
				@Override
				public void onTextEdited(CharSequence s, int start, int before, int count) {
					// An empty field sets count to 1 but leaves the text empty so the user can
					// keep typing; dispatchTouchEvent fills in "1" later.
					if(s.length() == 0){
						ApplyTKActivity.this.count = 1;
						updateCountButtons();
						return;
					}
					int value=0;
					try {
						  value = Integer.parseInt(s.toString());
					} catch (Exception e) {
					}
					//判断输入框内容是否大于总数量
					if(value > goodsCount){
						ApplyTKActivity.this.count = goodsCount;
						countEdit.setText( String.valueOf(ApplyTKActivity.this.count));
						//设置选中的位置，否则光标在最前方
						countEdit.setSelection(countEdit.getText().toString().trim().length());
					}
					
					//判断输入框内容是否小于1
					if(value < 1){
						//不能为0时，默认为1
						ApplyTKActivity.this.count = 1;
						
						countEdit.setText("1");
						//设置选中的位置，否则光标在最前方
						countEdit.setSelection(countEdit.getText().toString().trim().length());
					}
					
					// Only in-range values are taken directly; out-of-range values were handled by
					// the rewrites above.
					if(value >= 1 && value <= goodsCount){
						ApplyTKActivity.this.count = value;
					}
					updateCountButtons();
				}
			});
		}
	 
	   
	   
		
	/**
	 * 初始化控件
	 */
	private void initViews() {
		intent=getIntent();
		serviceTypeId = intent.getStringExtra("service_type_id");
		title = intent.getStringExtra("title");
		toolBarView.setTexts("返回", title, null);
		bindBackClick();
		reduceButton = findViewById(R.id.btn_reduce);
		addButton = findViewById(R.id.btn_add);
		countEdit=findViewById(R.id.et_count);
		refundCauseLayout = findViewById(R.id.ll_refund_cause);//退款原因布局
		refundCauseView=findViewById(R.id.tv_refund_cause);//退款原因
		explainEdit = findViewById(R.id.et_refund_shuoming);//退款说明
		commitButton = findViewById(R.id.btn_commit_askfor);//确认提交退款
		callServiceButton=findViewById(R.id.btn_callservice_askfor);//联系客服
		// Pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		gridView = findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		consigneeLayout = findViewById(R.id.rl_consignee);

		CommonUtils.updateVisibility(callServiceButton);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker result replaces the whole selection and drops any earlier upload results.
		if (resultCode == RESULT_OK && requestCode == imageRequestCode) {
			// 获取返回数据
			pendingPaths = data.getStringArrayListExtra("select_result");

			selectedPaths.clear();
			selectedPaths.addAll(pendingPaths);
			uploadedPaths.clear();

			// Removes everything except the trailing placeholder.
			while (imageInfos.size() > 1) {
				imageInfos.remove(0);
			}

			for (String path : selectedPaths) {
				File file = new File(path);
				Logger.logDebug(ApplyTKActivity.class.getSimpleName(), "entry.getKey:" + file.getName());
				Logger.logDebug(ApplyTKActivity.class.getSimpleName(), "entry.getValue:" + file.getPath());

				FileImageInfo info = new FileImageInfo(file.getName(), file.getPath());
				// Inserts each image before the placeholder so it stays last: [add] → [a, add] →
				// [a, b, add].
				imageInfos.add(imageInfos.size() - 1, info);
				

			}
			imageAdapter.notifyDataSetChanged();

		} else if (resultCode == 200 && requestCode == addressRequestCode) {
			AddressEntity.AddressItem addressItem = (AddressEntity.AddressItem) data.getSerializableExtra("select");
			String address_name = addressItem.accepter;
			String address_phone = addressItem.mobilephone;
			String address = addressItem.consign_addr;
			addressId = addressItem.address_id;
			consigneeView.setText(address_name);
			consigneeNumView.setText(address_phone);
			consigneeAddressView.setText(address);
		}
		
	}
	   //判断按钮是否能被点击
		private void updateCountButtons() {
			// Both buttons end up disabled when goodsCount is 1.
			if (count <= 1) {
				
				reduceButton.setEnabled(false);
			} else if (count > 1) {
				reduceButton.setEnabled(true);
			}

			if (count >= goodsCount) {
				addButton.setEnabled(false);
			} else if (count < goodsCount) {
				addButton.setEnabled(true);
			}
		}

		 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_consignee://退货收货人
			// return_data asks the address list to hand back a selection instead of just showing
			// addresses.
			intent = new Intent(this,AddressListActivity.class).putExtra("return_data", true);
			startActivityForResult(intent, addressRequestCode);
			break;
		case R.id.btn_commit_askfor://确认提交

			// A reason must be chosen; a non-empty explanation is already required because the
			// commit button stays disabled without one.
			if(TextUtils.isEmpty(refundReason)){
				ToastUtil.showLong(this, "请选择原因");
				return;
			}
			// The dismiss listener is attached before any upload starts, so any dismissal, whether
			// by failure or by the user, stops the upload chain.
			loadingDialog=DialogFactory.getInstance().showProgress(this, "请稍候...");
			isSubmitting = true;
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					isSubmitting = false;
				}
			});
			// An adapter count above 1 is taken to mean images exist beyond the add tile.
			if (imageAdapter != null && imageAdapter.getCount() > 1) { // 现有图片

				// Copies the list so that popping the queue does not shrink selectedPaths, which
				// the adapter shares.
				pendingPaths = new ArrayList<String>(selectedPaths);
				uploadedPaths.clear();
				uploadNextImage();
			} else {
		
			submitRefund();
			}

			
			break;
		case R.id.ll_refund_cause://退款原因
			// Fetches reasons lazily; the code-99 response builds reasonNames and opens the
			// dialog.
			if (reasonNames==null) {
				loadingDialog=DialogFactory.getInstance().showProgress(this, "请稍候");
				ApiManager.getInstance().getMemberRecordApi().getServiceReasons(this,serviceTypeId);
			}else {
				
				showReasonDialog(reasonNames);
			}

			break;
		case R.id.btn_callservice_askfor:
			intent=new Intent(this, CustomServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_reduce:

			// setText fires the watcher with an in-range value, which sets count to the same
			// number again.
			if (count > 1) {
				count--;
				updateCountButtons();
				countEdit.setText(String.valueOf(count));
			//设置选中的位置，否则光标在最前方
				countEdit.setSelection(countEdit.getText().toString().trim().length());
			}
			break;
		case R.id.btn_add:
			if (count < goodsCount) {
				count++;
				updateCountButtons();
				countEdit.setText(String.valueOf(count));
				//设置选中的位置，否则光标在最前方
				countEdit.setSelection(countEdit.getText().toString().trim().length());
			}
			break;
		default:
			break;
		}
		
		
	}


	/**
	 * 申请退款
	 */
	private void submitRefund() {

		NetworkUtil.validateText(remark);
        MemberRecordApi memberCardApi = ApiManager.getInstance().getMemberRecordApi();
        // With no uploads a null image list is sent; otherwise the collected server paths are sent
        // and then cleared for the next attempt.
        if(uploadedPaths.isEmpty()) {
            memberCardApi.applyService(this, orderNo, orderType, goodsCode, combinedNo, goodsDesc, serviceTypeId, countEdit.getText().toString().trim(), "100", refundReason, remark, null, serviceType, addressId);
        } else {
            memberCardApi.applyService(this, orderNo, orderType, goodsCode, combinedNo, goodsDesc, serviceTypeId, countEdit.getText().toString().trim(), "100", refundReason, remark, uploadedPaths, serviceType, addressId);
            uploadedPaths.clear();
        }

		// Once the request is sent, the response handlers' dismissal no longer resets
		// isSubmitting.
		if(loadingDialog != null) {
			loadingDialog.setOnDismissListener(null);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	/**
	 * remark mirrors the explanation field, and the commit button is enabled only while it is
	 * non-empty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		remark=explainEdit.getText().toString();
		if(TextUtils.isEmpty(remark)){
			commitButton.setEnabled(false);
		}else{
			commitButton.setEnabled(true);			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}



	 /**
	  * Each success appends pic_path, pops the queue head, then either submits or uploads the next
	  * image. A response not marked successful dismisses the dialog, which ends the chain.
	  */
	 UploadCallback uploadCallback= new UploadCallback() {

			
			@Override
			public void onSuccess(int code, String msg, Object results) {
				Logger.logDebug("upLoadImage", "upLoadImage_返修申请"+msg);
				
				MapEntity mapEntity = (MapEntity) results;
				if (mapEntity.isSuccess()) {
				List<Map<String, String>> items = mapEntity.items;
				if (items != null && items.size() > 0) {
					String pic_path = items.get(0).get("pic_path");
                    uploadedPaths.add(pic_path);
                    pendingPaths.remove(0);



                    if (pendingPaths.size() == 0) {
                        submitRefund();
                    } else {
                        uploadNextImage();
                    }
				}
				}else {
					   
					   if(loadingDialog != null){
						      loadingDialog.dismiss();
					   }
				}
				
			}

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.showLong(ApplyTKActivity.this, "上传失败");
                
			     //加载框消失
			     if (loadingDialog!=null) {
					
			    	 loadingDialog.dismiss();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Logger.logDebug("onLoading", current + "/" + total);
				
			}
		};

	/**
	 * Reads the queue head without removing it, so the upload order is kept. The image is
	 * compressed into the image dir under its own name; the compressed file is preferred, then the
	 * original, and if neither exists the failure path runs.
	 */
	private void uploadNextImage() {

		if (pendingPaths.size() > 0 && isSubmitting) {

			String imgPath = pendingPaths.get(0);
			Logger.logDebug(ApplyTKActivity.class.getSimpleName(), "imgPath:" + imgPath);
			
			File imgFile = new File(imgPath);
			File outFile = new File(StorageDirs.getImageDir() + File.separator + imgFile.getName());
			ImageUtils.compressImage(imgFile, outFile, 720, 1080, 1024 * 1024);
			compressedPaths.add(outFile.getPath());
			Logger.logDebug(ApplyTKActivity.class.getSimpleName(), "outFile.exists():" + outFile.exists());
			Logger.logDebug(ApplyTKActivity.class.getSimpleName(), "imgFile.exists():" + imgFile.exists());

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
	 
	 @Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				  
				// A touch-down outside an EditText hides the keyboard. If that succeeds, the event
				// is consumed so the tap does not reach the view beneath, and an empty count field
				// is reset to "1".
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					    View v=getCurrentFocus();
					    if (!KeyboardUtils.isTouchInsideEditText(v, event)) {
					    	if (KeyboardUtils.hideSoftInput(this, v)) {
					    		//数量输入框为空时默认为1
					    		if (countEdit.getText().toString().trim().length()==0) {
					    			
					    			countEdit.setText("1");
					    			countEdit.setSelection(countEdit.getText().toString().trim().length());
									
								}
								return true;
							}
					}
				 }
				return super.dispatchTouchEvent(event);
			}
	 
	
	@Override
	public void onSuccess(int code, String msg, Object results) {
		super.onSuccess(code, msg, results);
		 Logger.logDebug("ApplyTKActivity","申请售后_退款/result"+msg);
		 switch (code) {
		// On success, dismisses the dialog, broadcasts a refresh event, returns service_no and
		// title to the caller, and finishes.
		case 84://申请退款
			 baseEntity = (BaseEntity) results;
			 if (baseEntity.isSuccess()) {
				   if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				   String service_no=baseEntity.data_string;
					EventBus.getDefault().post(new EventEntity("EVENT_KEY_REFESH", null));
					setResult(RESULT_OK,new Intent().putExtra("service_no", service_no).putExtra("title", title));
					finish();
			}else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ToastUtil.showLong(this, "加载失败");
			}
			break;
          //返修退货原因
		case 99:
			MapEntity mapEntity = (MapEntity) results;
			 if (mapEntity.isSuccess()) {
				   if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				   // reasonNames keeps the same indexes as reasonItems, which the menu callback
				   // relies on.
				   reasonItems = mapEntity.items;
				   reasonNames = new ArrayList<String>();
				   for (int i = 0; i < reasonItems.size(); i++) {
					String reaseon = reasonItems.get(i).get("reason_name");
					reasonNames.add(reaseon);
					Logger.logDebug("ApplyTKActivity", "申请售后_退款/reason_name"+reaseon);
				    }
				   showReasonDialog(reasonNames);
				}else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ToastUtil.showLong(this, "加载失败");
				}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 显示退货原因列表对话框
	 */
	private void showReasonDialog(ArrayList<String> reasonNames2) {
		// The chosen index is looked up in the reasonItems field: reason_name is displayed, and
		// apply_reason becomes the refundReason sent on submit.
		reasonDialog=DialogFactory.getInstance().showMenu(this, "请选退款原因", reasonNames2, new DialogCallback() {
			
			@Override
			public void onResult(int index) {
				Map<String, String> map = reasonItems.get(index);
				String reDesc = map.get("reason_name");
				refundReason = map.get("apply_reason");
				refundCauseView.setText(reDesc);
			}
		});
	}
	
	@Override
	public void onFailure(int code, String msg) {
		super.onFailure(code, msg);
		// Any failed request, for reasons or for the application, dismisses the progress dialog
		// and shows a timeout toast.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ToastUtil.showLong(this, "网络超时，请重试");
	}

	@Override
	protected void bindEvent() {
		refundCauseLayout.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// The commit button starts disabled until an explanation is typed.
		commitButton.setEnabled(false);
		callServiceButton.setOnClickListener(this);
		consigneeLayout.setOnClickListener(this);
		explainEdit.addTextChangedListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				handleItemClick(position);
			}

			private void handleItemClick(int position) {
				// Size 6 means five images plus the placeholder, the picker's limit; tapping the
				// placeholder then only shows a toast.
				if (imageInfos.size() == 6) {
					if (position == imageInfos.size() - 1) {
						ToastUtil.showLong(getApplicationContext(), "图片数量5张已满");
					} else {
						previewImages(position);
					}
				} else {
					if (position == imageInfos.size() - 1) {
						// 选择图片
						Intent selectImageIntent = new Intent(ApplyTKActivity.this, MultiImageSelectorActivity.class);

						// 是否显示调用相机拍照
						selectImageIntent.putExtra("show_camera", true);
						// 最大可选择图片数量
						selectImageIntent.putExtra("max_select_count", 5);
						// 选择模式
						selectImageIntent.putExtra("select_count_mode", 1);
						// 默认选择
						if (selectedPaths != null && selectedPaths.size() > 0) {
							// Passing the current selection lets the picker start from it, since
							// its result replaces the selection outright.
							selectImageIntent.putExtra("default_list",
									selectedPaths);
						}
						startActivityForResult(selectImageIntent, imageRequestCode);
					} else {
						previewImages(position);
					}
				}
			}

			private void previewImages(int position) {
				ArrayList<String> images = new ArrayList<String>();
				for (int i = 0; i < imageInfos.size() - 1; i++) {
					images.add("file://" + imageInfos.get(i).filePath);
				}
				Intent intent = new Intent(ApplyTKActivity.this, ImagePagerActivity.class);
				intent.putStringArrayListExtra("imgs", images);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});

	}
}
