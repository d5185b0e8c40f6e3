/*
 * Shows one ordered item with its image, name, spec and quantity, and offers only the after-sales
 * options that the "apply_service" extra allows. The base activity's initView, initData and
 * bindEvent hooks find the views, read the caller's extras and attach the click handlers. Each
 * option starts a follow-up screen for a result and passes on the order and goods fields. Refunds
 * for use types "1" and "2" first go through an instructions screen with request 45. A successful
 * result sets result 879 for the caller, posts a refresh event, and then either chains into the
 * refund form or opens the process details and finishes.
 */
package com.quamevio.dejiaassistant.myorder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 申请售后
 */
public class ApplyServiceActivity extends ToolBarActivity implements
		android.view.View.OnClickListener {
	private String goodsName;
	private String goodsCoderms;
	private String goodsCode;
	private String attrItemName;
	private String goodsCount;
	private String orderNo;
	private String orderType;
	private String useType;
	private String combinedNo;
	private TextView goodsNameView;
	private TextView specView;
	private TextView amountView;
	private View repairLayout;
	private View exchangeLayout;
	private View refundLayout;
	/**
	 * Comma-separated option codes from the caller: "0" is repair, "2" is exchange and "3" is
	 * refund; an empty value, "-1" or "1" alone hides every option.
	 */
	private String applyService;
	private DisplayImageOptions imageOptions;
	private ImageView goodsImage;
	String serviceType;
	boolean needRefresh;//列表是否需要更新

	@Override
	protected void initView() {
		setContentView(R.layout.order_activity_afterservice);
		trackPageView();
		goodsImage = findView(R.id.civ_head);
		goodsNameView = findViewById(R.id.tv_goods_name);
		specView = findViewById(R.id.tv_guige);
		amountView = findViewById(R.id.tv_amount);

		repairLayout = findView(R.id.ll_weixiu);
		exchangeLayout = findView(R.id.ll_huanhuo);
		refundLayout = findView(R.id.ll_tuikuan);
	}

	@Override
	protected void initData() {
		// The empty-image placeholder is used for a missing URL, a failed load and while loading,
		// and images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.showImageOnLoading(R.drawable.ic_empty).build();
		Intent intent = getIntent();
		ArrayList<String> picList= intent.getStringArrayListExtra("pic");
		goodsName = intent.getStringExtra("name");
		goodsCoderms = intent.getStringExtra("coderms");
		goodsCount = intent.getStringExtra("count");
		goodsCode = intent.getStringExtra("code");
		attrItemName = intent.getStringExtra("attr_item_name");
		orderNo = intent.getStringExtra("order_no");
		combinedNo = intent.getStringExtra("combined_no");
		applyService = intent.getStringExtra("apply_service");
		orderType = intent.getStringExtra("order_type");
		useType = intent.getStringExtra("use_type");
		serviceType = intent.getStringExtra("service_type");

		// 设置图片
		if(picList!=null&&picList.size()>0){
			ImageLoader.getInstance().displayImage(picList.get(0), goodsImage,
					imageOptions);
		}
		// 设置文字信息
		goodsNameView.setText("" + goodsName);
		specView.setText(NetworkUtil.formatSpec("" + attrItemName));
		amountView.setText("×" + goodsCount);
		// 控制售后服务显示
		exchangeLayout.setVisibility(View.GONE);
		refundLayout.setVisibility(View.GONE);
		repairLayout.setVisibility(View.GONE);

		if (!StringUtil.isEmpty(applyService)
				&& !"-1".equals(applyService)
				&& !"1".equals(applyService)) {
			try {
				// For example, "0,3" splits into "0" and "3", which shows repair and refund while
				// exchange stays hidden; unknown codes are ignored.
				String[] ary = applyService.split(",");

				for (String item : ary) {// 类型
					if ("0".equals(item)) {// 返修
						repairLayout.setVisibility(View.VISIBLE);
					} else if ("2".equals(item)) {// 换货
						exchangeLayout.setVisibility(View.VISIBLE);
					} else if ("3".equals(item)) {// 退款
						refundLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void bindEvent() {
		repairLayout.setOnClickListener(this);
		exchangeLayout.setOnClickListener(this);
		refundLayout.setOnClickListener(this);
	}

	private void trackPageView() {
		// Sets the toolbar's back label and title, with no third text.
		toolBarView.setTexts("返回", "申请售后", null);
		bindBackClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled child screen leaves this screen and
		// its result unchanged.
		if (Activity.RESULT_OK == resultCode) {
			needRefresh =true;
			// The result is set right away and again in onStop, so the caller gets 879 whether
			// this screen finishes here or later.
			setResult(879,null);
			EventBus.getDefault().post(new EventEntity("EVENT_KEY_REFESH",null));
			// 45: 退款说明页返回
			if (45 == requestCode) {
				// The instructions screen was accepted, so the refund form opens with the same
				// fields as a direct refund, except that service_type is fixed to "1" instead of
				// the caller's value.
				Intent intent = new Intent(this, ApplyTKActivity.class);
				if (!StringUtil.isEmpty(combinedNo)) {
					intent.putExtra("combined_no", combinedNo);
				}
				intent.putExtra("order_no", orderNo);
				intent.putExtra("goods_Coderms", goodsCoderms);
				intent.putExtra("goods_Code", goodsCode);
				intent.putExtra("goods_Count", goodsCount);
				intent.putExtra("title", "退款");
				intent.putExtra("service_type_id", "1");
				intent.putExtra("order_type", orderType);
				intent.putExtra("use_type", useType);
				intent.putExtra("service_type", "1");
				startActivityForResult(intent, 112);
			} else {
				// Results for requests 111 and 112 must carry "title" and "service_no" in data,
				// because data is read here without a null check.
				String titile=data.getStringExtra("title");
				Intent mIntent = new Intent(this, ServiceProcessDetailsActivity.class);

				mIntent.putExtra("title", titile);
				mIntent.putExtra("service_no",data.getStringExtra("service_no"));
				startActivity(mIntent);
				finish();
			}
		}
	}
	@Override
	protected void onStop() {
		// needRefresh becomes true only after a successful child result, so a visit without one
		// leaves the caller's result unset.
		if(needRefresh){
			setResult(879,null);
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_weixiu:// 返修
		case R.id.ll_huanhuo:// 换货
			// Repair and exchange share one form; only the title and service_type_id differ, with
			// "3" for repair and "2" for exchange.
			Intent intent = new Intent(this, ApplyFXHHActivity.class);
			if (!StringUtil.isEmpty(combinedNo)) {
				intent.putExtra("combined_no", combinedNo);
			}
			intent.putExtra("order_no", orderNo);
			intent.putExtra("goods_Coderms", goodsCoderms);
			intent.putExtra("goods_Code", goodsCode);
			intent.putExtra("goods_Count", goodsCount);
			if (v.getId() == R.id.ll_weixiu) {// 返修
				intent.putExtra("title", "返修");
				intent.putExtra("service_type_id", "3");
			} else if (v.getId() == R.id.ll_huanhuo) {// 换货
				intent.putExtra("title", "换货");
				intent.putExtra("service_type_id", "2");
			}
			intent.putExtra("order_type", orderType);
			intent.putExtra("use_type", useType);
			intent.putExtra("service_type", serviceType);
			startActivityForResult(intent, 111);
			break;

		case R.id.ll_tuikuan:// 退款
			// Use types "1" and "2" must pass through the refund instructions screen (request 45)
			// before the refund form; other types go straight to the form with request 112.
			if ("1".equals(useType) || "2".equals(useType)) {
				Intent intentRefund = new Intent(this,
						RefundInstructionsActivity.class);
				intentRefund.putExtra("order_no", orderNo);
				intentRefund.putExtra("use_type", useType);
				startActivityForResult(intentRefund, 45);
			} else {
				Intent mIntent = new Intent(this, ApplyTKActivity.class);
				if (!StringUtil.isEmpty(combinedNo)) {
					mIntent.putExtra("combined_no", combinedNo);
				}
				mIntent.putExtra("order_no", orderNo);
				mIntent.putExtra("goods_Coderms", goodsCoderms);
				mIntent.putExtra("goods_Code", goodsCode);
				mIntent.putExtra("goods_Count", goodsCount);
				mIntent.putExtra("title", "退款");
				mIntent.putExtra("service_type_id", "1");
				mIntent.putExtra("order_type", orderType);
				mIntent.putExtra("use_type", useType);
				mIntent.putExtra("service_type", serviceType);
				startActivityForResult(mIntent, 112);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(int method, String url, Object object) {
		super.onSuccess(method, url, object);
	}

	@Override
	public void onFailure(int method, String url) {
		// Hides any progress dialog and shows a long network-error toast; onSuccess adds nothing
		// to the base handling.
		super.onFailure(method, url);
		dismissProgressDialog();
		ToastUtil.showLong(this, "网络错误");
	}

}
