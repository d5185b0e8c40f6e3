/*
 * Shows one after-sales service record, chosen by the intent extra "service_no", and lets the user
 * cancel or close it after a confirmation dialog. The record is loaded through the member record
 * API on every onStart, and again when an EventBus map event names this same service. All
 * responses come back through onSuccess or onFailure and are told apart by request code. The
 * detail response fills the header views from its first status item, gives the sorted timeline to
 * the adapter, and sets processStatus and the button. onClick reads processStatus to choose
 * between the close request and the cancel request.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ServiceProcessAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.ServiceProcessCombined;
import com.quamevio.dejiaassistant.bean.ServiceProcessGoods;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessDetailEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessDetailEntity.ServiceStatusItem;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 售后进度
 */
public class ServiceProcessDetailsActivity extends BaseActivity implements View.OnClickListener{
	ListView listView;
	TextView emptyView,goodsNameView,goodsSpecView,
	goodsCountView,orderNoView,askTimeView,applyReasonView,applyTypeView,applyCountView;
	ImageView goodsImage;
	Button closeButton;
	
    /**
     * Created in initData and refilled on each detail response, which also passes it the service
     * number and the apply and process types.
     */
    ServiceProcessAdapter adapter;
	
	/**
	 * Read once from the intent in initData. Every detail, cancel and close request sends it, and
	 * push events are matched against it.
	 */
	String serviceNo;
    /**
     * Copied from the last detail response. onClick treats "9" as close and any other value as
     * cancel, including null before any response.
     */
    private String processStatus;

    /*
     * life
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread gets events for as
        // long as the activity exists.
        EventBus.getDefault().register(this);
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service_process);
        listView=$(R.id.listview);
        emptyView=$(R.id.tv_empty);
        goodsNameView=$(R.id.tv_goods_name);
        goodsSpecView=$(R.id.tv_goods_specification);
        goodsCountView=$(R.id.tv_goods_count);
        orderNoView=$(R.id.tv_order_no);
        askTimeView=$(R.id.tv_askfor_time);
        applyReasonView=$(R.id.tv_apply_reason);
        applyTypeView=$(R.id.tv_apply_type);
        applyCountView=$(R.id.tv_apply_count);
        goodsImage=$(R.id.iv_goods);
        closeButton=$(R.id.btn_close);
    }

    @Override
    protected void initData() {
        adapter =new ServiceProcessAdapter(this);
        listView.setAdapter(adapter);
        // The ListView shows emptyView whenever the adapter reports no rows.
        listView.setEmptyView(emptyView);
        
        serviceNo = getIntent().getStringExtra("service_no");
        // Stays hidden until a detail response decides its visibility and label.
        closeButton.setVisibility(View.GONE);
    }

    @Override
    protected void bindEvent() {
    	closeButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //加载数据
        if (NetworkUtil.isNetworkAvailable()) {
           showProgressDialog(getString(R.string.waitting));
           ApiManager.getInstance().getMemberRecordApi().getServiceDetail(this,serviceNo);
        } else {
            ToastUtil.showShort(this, R.string.network_unavailable);
        }
    }
    
    /**
     * EventBus calls this on the main thread for posted HashMap events. Only a map whose "fun_id"
     * is "service_process" and whose "service_no" equals serviceNo triggers a reload; every other
     * map is only logged.
     */
    public void onEventMainThread(HashMap<String, String> map) {
    	Logger.logMessage("onEventMainThread:" +map);
    	if (map!=null) {
    		String funID = map.get("fun_id");
			if ("service_process".equals(funID)) {// push
				
				//加载数据
				String service_no = map.get("service_no");

				if (serviceNo.equals(service_no) ) {
					Logger.logMessage("onEventMainThread getServiceView");
					showProgressDialog(getString(R.string.waitting));
					ApiManager.getInstance().getMemberRecordApi().getServiceDetail(this,serviceNo);
				}
			}
		}
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        // The progress dialog is dismissed for every failure. Only codes 67 and 68 get a toast
        // here; other codes rely on the superclass handling.
        dismissProgressDialog();
        if (67 == requestCode) {
        	ToastUtil.showShort(this, "\u53d6\u6d88\u5931\u8d25");
        } else if (68 == requestCode) {
        	ToastUtil.showShort(this, "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        dismissProgressDialog();
        // Any exception while filling the views, such as a null subitems1 passed to sort, is
        // caught below, which hides the button and shows a toast. Views that were already set keep
        // their new values.
        if (82 == requestCode) {
            // A null result, an unsuccessful entity or an empty item list leaves every view and
            // processStatus unchanged.
            if (result != null) {
            	try {
            		// deal with data
            		ServiceProcessDetailEntity data =(ServiceProcessDetailEntity) result;
                	if (data.isSuccess()) {
                		List<ServiceStatusItem> items =data.items;
                		if (items != null && items.size() > 0) {
                			// Only the first status item is shown; any further items are ignored.
                			ServiceStatusItem item=items.get(0);
                			List<ServiceProcessGoods> subitems2=item.subitems2;
                			List<ServiceProcessCombined> subitems3 =item.subitems3;
                			String goodsIconUrl=null;
                			// Goods data wins when both lists are present, and the combined data
                			// is used only when subitems2 is null or empty. If neither list has
                			// entries, the name and count views keep their earlier text and no
                			// image is loaded.
                			if (subitems2!=null &&subitems2.size()>0) {
                				ServiceProcessGoods goodsData = subitems2.get(0);
                				//商品
                				goodsNameView.setText(goodsData.goods_name);
                				// The combined branch never sets the spec view, so it keeps
                				// whatever text it had before.
                				goodsSpecView.setText(NetworkUtil.formatAttrName(goodsData.attr_item_name));
                				// goodsCountView gets a prefix sign before the count, while
                				// applyCountView gets the bare value.
                				goodsCountView.setText("\u00d7"+goodsData.apply_count);
                				applyCountView.setText(goodsData.apply_count);
                				if (goodsData.goods_pic!=null && goodsData.goods_pic.size()>0) {
                					goodsIconUrl = goodsData.goods_pic.get(0);
								}
							}else if (subitems3!=null &&subitems3.size()>0) {
								//套餐
								ServiceProcessCombined combinedData = subitems3.get(0);
								goodsNameView.setText(combinedData.combined_name);
								goodsCountView.setText("\u00d7"+combinedData.combined_count);
								applyCountView.setText(combinedData.combined_count);
								if (combinedData.combined_pic!=null && combinedData.combined_pic.size()>0) {
                					goodsIconUrl = combinedData.combined_pic.get(0);
								}
							}
                			// goodsImage changes only when a URL was found; otherwise it keeps its
                			// current picture.
                			if (!TextUtils.isEmpty(goodsIconUrl)) {
                				ImageLoader.getInstance().displayImage(goodsIconUrl,goodsImage,MyApplication.getInstance().getBgImageOptions());
							}
                			
                			orderNoView.setText(item.service_no);
                			// String concatenation turns these values into text, so a null value
                			// is shown as the word null.
                			applyReasonView.setText(""+item.apply_type_val);
                			applyTypeView.setText(""+item.process_type_val);
                			askTimeView.setText(item.apply_time);
                			
                			//list
                			Collections.sort(item.subitems1);
                			adapter.setData(item.subitems1 ,item);
                			
                			//set service_no,apply_type,process_type
                			adapter.setServiceInfo(item.service_no, item.apply_type, item.process_type);
                			
                			//cancel,process_status 0/1/2
                			if("0".equals(item.process_status)
                					||"1".equals(item.process_status)
                					||"2".equals(item.process_status)) {
                				closeButton.setVisibility(View.VISIBLE);
                				closeButton.setText("\u53d6\u6d88\u552e\u540e");
                			}else if ("9".equals(item.process_status)) {
                				//close,process_status 9
                				closeButton.setVisibility(View.VISIBLE);
                				closeButton.setText("\u5173\u95ed\u552e\u540e");
							}else {
								closeButton.setVisibility(View.GONE);
							}
                			
                			// Set only after the button is updated. If an exception is thrown
                			// above, processStatus keeps its previous value.
                			processStatus=item.process_status;
						}
                	}
				} catch (Exception e) {
					Logger.logMessage("getServiceDetail:" + e);
					closeButton.setVisibility(View.GONE);
					ToastUtil.showShort(this, "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}
            }
        } else if (67 == requestCode) {
            // On success, code 67 sets result 879, posts the refresh event and finishes. On
            // failure it shows the server message and the screen stays open.
            BaseEntity data = (BaseEntity) result;
            if (data.isSuccess()) {
                ToastUtil.showShort(this, "\u552e\u540e\u5df2\u53d6\u6d88");
                setResult(879,null);
                EventBus.getDefault().post(
                        new EventEntity("EVENT_KEY_REFESH", null));
                this.finish();
            } else {
                ToastUtil.showShort(this, data.msg);
            }
        } else if (68 == requestCode) {
            // Same flow as code 67, except that no refresh event is posted.
            BaseEntity data = (BaseEntity) result;
            if (data.isSuccess()) {
                ToastUtil.showShort(this, "\u552e\u540e\u5df2\u5173\u95ed");
                setResult(879,null);
                this.finish();
            } else {
                ToastUtil.showShort(this, data.msg);
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// Both dialogs are built the same way; only the message text and the API call made on
			// confirmation differ.
			if ("9".equals(processStatus)) {
				// close service
				DialogFactory.getInstance().showMessage(
						ServiceProcessDetailsActivity.this, "",
						"\u786e\u5b9a\u5173\u95ed\u552e\u540e\uff1f", new DialogCallback() {
							@Override
							public void onResult(int which) {
								// Only the positive button sends a request. Any other button just
								// dismisses the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// The network is checked when the user confirms, not when the
									// dialog opens.
									if (NetworkUtil.isNetworkAvailable()) {
										showProgressDialog(getString(R.string.waitting));
										ApiManager.getInstance()
												.getMemberRecordApi()
												.closeService(ServiceProcessDetailsActivity.this,
														serviceNo);
									
									} else {
										ToastUtil
												.showShort(
														ServiceProcessDetailsActivity.this,
														R.string.network_unavailable);
									}
								}
							}
						});
			}else {
				// cancel service
				DialogFactory.getInstance().showMessage(
					ServiceProcessDetailsActivity.this, "","\u786e\u5b9a\u53d6\u6d88\u552e\u540e\uff1f",
					new DialogCallback() {
						@Override
						public void onResult(int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// As in the close branch, the progress dialog appears only once
								// the request is actually sent.
								if (NetworkUtil.isNetworkAvailable()) {
									showProgressDialog(getString(R.string.waitting));
									ApiManager.getInstance().getMemberRecordApi()
											.cancelService(ServiceProcessDetailsActivity.this,
													serviceNo);
								} else {
									ToastUtil.showShort(
											ServiceProcessDetailsActivity.this,
											R.string.network_unavailable);
								}
							}
						}
					});
			}
			break;

		default:
			break;
		}
	}
	
}
