/*
 * Shows the progress of one after-sales service request. The title and data string come from the
 * launching intent. initData shows a loading dialog and asks the member-record API for the service
 * detail of that data string. onSuccess, for request code 82, parses the JSON result and fills the
 * header fields from the first status item and the goods block from that item's first goods entry.
 * A failed result or a network failure closes the dialog and shows a toast. The buttons open the
 * logistics form, which gets the same data string and title, the order details screen or the apply
 * screen.
 */
package com.quamevio.dejiaassistant.myorder;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.ServiceStatusEntity;
import com.quamevio.dejiaassistant.entity.ServiceStatusEntity.GoodsItem;
import com.quamevio.dejiaassistant.entity.ServiceStatusEntity.LogisticItem;
import com.quamevio.dejiaassistant.entity.ServiceStatusEntity.ServiceStatusItem;
import com.quamevio.dejiaassistant.json.JsonUtil;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 售后服务进度
 */
public class FanXiu_ExchangeGoods_ProgressActivity extends ToolBarActivity
		implements View.OnClickListener {

	/**
	 * Holds the launching intent after bindViews, then is replaced by each outgoing intent built
	 * in onClick.
	 */
	private Intent intent;

	// 步骤顺序
	private TextView step1Time, step2Time, step3Time, step4Time;

	private TextView orderDetailsButton;
	private TextView cancelBackgoodsButton;

	// 申请时间，售后单号，服务类型，产生原因，退回金额，退货地址
	private TextView askForTimeText, afterOrderText, serviceTypeText,
			changeCauseText, refundAmountText, backAddress, goodsName,
			specText, amountText;

	/**
	 * Set from the first goods entry in onSuccess and shown in two fields.
	 */
	private String goodsCount;

	/**
	 * Created in initData and dismissed on every outcome of the detail request, including
	 * onFailure.
	 */
	private Dialog loadingDialog;
	private Button writeWuliuButton;

	private String title;
	/**
	 * Identifies the service request: it is the argument of the detail call and is forwarded to
	 * the logistics form.
	 */
	private String dataString;
	private ServiceStatusEntity statusEntity;
	/**
	 * Built in initData; it must exist before onSuccess passes it to ImageLoader.
	 */
	private DisplayImageOptions displayOptions;
	private ImageView headImage;

	@Override
	protected void initView() {
		setContentView(R.layout.order_activity_fanxiu_progress);
		bindViews();

	}

	private void bindViews() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		// getStringExtra returns null when the extra is absent, so the title and data string are
		// both null then.
		dataString = intent.getStringExtra("data_string");

		toolBarView.setHeaderText("返回", title, null);
		bindBackClick();

		headImage = findViewById(R.id.civ_head);
		goodsName = findViewById(R.id.tv_goods_name);
		specText = findViewById(R.id.tv_guige);
		amountText = findViewById(R.id.tv_amount);

		step1Time = findViewById(R.id.step1_time);
		step2Time = findViewById(R.id.step2_time);
		backAddress = findViewById(R.id.back_address);

		step3Time = findViewById(R.id.step3_time);
		writeWuliuButton = findViewById(R.id.btn_write_wuliu_info);
		// Listeners are registered here because bindEvent is left empty in this class.
		writeWuliuButton.setOnClickListener(this);
		step4Time = findViewById(R.id.step4_time);

		afterOrderText = findViewById(R.id.tv_after_order);
		askForTimeText = findViewById(R.id.tv_askfor_time);
		serviceTypeText = findViewById(R.id.tv_service_type);
		changeCauseText = findViewById(R.id.tv_change_cause);
		refundAmountText = findViewById(R.id.tv_refund_amount);

		orderDetailsButton = findViewById(R.id.btn_order_details);
		cancelBackgoodsButton = findViewById(R.id.btn_cancel_backgoods);

		cancelBackgoodsButton.setOnClickListener(this);
		orderDetailsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_write_wuliu_info:
			// 填写物流信息
			intent = new Intent(this, Write_WuLiu_InfoActivity.class);
			// Forwarding both extras lets the logistics form refer to the same service request and
			// keep the same header title.
			intent.putExtra("data_string", dataString);
			intent.putExtra("title", title);
			startActivity(intent);
			break;

		case R.id.btn_order_details:
			// 跳转订单详情页面
			intent = new Intent(this, OrderDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_cancel_backgoods:
			// 放弃退换货
			intent = new Intent(this, ApplyFXHHActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {

		// Images are cached in memory and on disk, and the empty drawable stands in while loading,
		// on failure and for an empty URI.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.showImageOnLoading(R.drawable.ic_empty).build();
		loadingDialog = DialogFactory.getInstance().showProgress(this,
				"正在加载中...");
		// This activity is the first argument; the reply comes back through onSuccess or
		// onFailure.
		ApiManager.getInstance().getMemberRecordApi()
				.getServiceDetail(this, dataString);
	}

	@Override

	public void onSuccess(int requestCode, String result, Object data) {
		super.onSuccess(requestCode, result, data);
		Logger.logDebug("FanXiu_ExchangeGoods_ProgressActivity", "售后服务进度_data====>"
				+ data);
		Logger.logDebug("FanXiu_ExchangeGoods_ProgressActivity", "售后服务进度_result====>"
				+ result);
		switch (requestCode) {
		// Only code 82 is handled; any other code gets only the base-class handling and the two
		// debug logs.
		case 82:
			// 售后服务进度查询
			statusEntity = JsonUtil.fromJson(result, ServiceStatusEntity.class);
			if (statusEntity.isSuccess()) {

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				List<ServiceStatusItem> item1 = statusEntity.items;
				// Only the first status item is read; a null or empty list closes the dialog but
				// leaves every field as the layout set it.
				if (item1 != null && item1.size() > 0) {
					ServiceStatusItem serviceStatusItem = item1.get(0);
					String apply_reason = serviceStatusItem.apply_reason;
					String apply_time = serviceStatusItem.apply_time;
					String apply_type = serviceStatusItem.apply_type;
					String service_no = serviceStatusItem.service_no;

					askForTimeText.setText(apply_time);
					serviceTypeText.setText(apply_type);
					changeCauseText.setText(apply_reason);
					afterOrderText.setText(service_no);

					List<LogisticItem> subitems1 = serviceStatusItem.subitems1;
					if (subitems1 != null && subitems1.size() > 0) {
						LogisticItem serviceStatusItem1 = subitems1.get(0);
						String content = serviceStatusItem1.content;
						String logistic_code = serviceStatusItem1.logistic_code;
						String logistic_name = serviceStatusItem1.logistic_name;
						String logistic_no = serviceStatusItem1.logistic_no;
						String oper_type = serviceStatusItem1.oper_type;
						String process_time = serviceStatusItem1.process_time;
						String refer_amount = serviceStatusItem1.refer_amount;
						String title = serviceStatusItem1.title;
					}
					List<GoodsItem> subitems2 = serviceStatusItem.subitems2;
					if (subitems2 != null && subitems2.size() > 0) {
						GoodsItem serviceStatusItem2 = subitems2.get(0);
						String attr_item_name = serviceStatusItem2.attr_item_name;
						String goods_code = serviceStatusItem2.goods_code;
						String goods_coderms = serviceStatusItem2.goods_coderms;
						this.goodsCount = serviceStatusItem2.goods_count;
						String goods_name = serviceStatusItem2.goods_name;
						List<String> goods_pic = serviceStatusItem2.goods_pic;

						if (goods_pic != null && goods_pic.size() > 0
								&& goods_pic.get(0) != null
								&& (goods_pic.get(0).contains("http://")
										|| goods_pic.get(0).contains("https://"))) {
							ImageLoader.getInstance().displayImage(
									goods_pic.get(0), headImage, displayOptions);
						}

						// Name, spec and count come from the first goods entry; the count fills
						// both the amount field and the refund-amount field.
						goodsName.setText(goods_name);
						specText.setText(attr_item_name);
						amountText.setText(goodsCount);
						refundAmountText.setText(goodsCount);
					}
				}
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// On an unsuccessful result, the message from the parsed entity is shown as a long
				// toast.
				ToastUtil.showLong(this, statusEntity.msg);

			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void bindEvent() {

	}

	@Override
	public void onFailure(int requestCode, String error) {
		super.onFailure(requestCode, error);
		// Any failed request closes the loading dialog and shows a fixed network-error toast.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		ToastUtil.showLong(this, "网络错误");
	}

}
