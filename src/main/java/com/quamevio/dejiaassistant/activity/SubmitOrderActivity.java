/*
 * Drives an order-confirmation screen: it reads either a serialized cart or a combined-set number
 * from the launching intent, asks the mall API for a priced order, and renders products, coupons,
 * freight, the total_pv value, the delivery address and an angel-fund option. Server replies come
 * back through onSuccess keyed by a numeric method code; the confirm reply stores
 * confirmOrderItem, which buildMoneyParams turns into per-line request parameters and
 * updateOrderView turns into views. Coupon and address screens return through onActivityResult,
 * and reloadConfirmOrder then asks for a new price. Picking a payment type calls submitOrder, and
 * the submit reply opens a payment page, a password dialog or a recharge screen. fromCart decides
 * whether the cart or the immediate-purchase API calls are used at every step.
 */
package com.quamevio.dejiaassistant.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.AgreementEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CarEntity;
import com.quamevio.dejiaassistant.entity.ConfirmOrderEntity;
import com.quamevio.dejiaassistant.entity.CouponsEntity;
import com.quamevio.dejiaassistant.entity.GetMoneyParams;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.SubmitOrderEntity;
import com.quamevio.dejiaassistant.json.JsonUtil;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.quamevio.dejiaassistant.view.GiftImageSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 */
@SuppressLint("InflateParams")
public class SubmitOrderActivity extends ToolBarActivity implements View.OnClickListener {

	/**
	 * itemContainer receives section titles and product rows; couponLayout is the order-wide
	 * coupon row, which is separate from the per-product coupon rows built inside each item view.
	 */
	private LinearLayout itemContainer,couponLayout,payLayout,addressInfoLayout;
    private TextView nameText, phoneText, addressText, priceText,totalPvText;
    private TextView couponPriceText,generalCouponText;
    private TextView freightText;
    /**
     * Row, caption, check mark and reduction text of the angel-fund option; updateOrderView
     * decides whether the row is shown and whether it reacts to clicks.
     */
    LinearLayout angelFundLayout;//天使创业金的
	TextView angelFundTitleText;
	ImageView angelFundCheckImage;
	TextView angelFundReduceText;
    View addressView;
    private View emptyAddressView;
    private EditText commentEditText;
    private CarEntity carEntity;
    private List<CarEntity.CarCategoryItem> carCategories;
    List<GetMoneyParams> moneyParams;
    /**
     * Read from the application singleton when the activity is constructed; refreshAddress picks
     * the delivery address from this list.
     */
    private List<AddressEntity.AddressItem> addressList = MyApplication.getInstance().addressList;
    /**
     * Null means there is no usable delivery address; both the pay button and submitOrder refuse
     * to go on while it is null.
     */
    private AddressEntity.AddressItem selectedAddress;
    /**
     * 0 until the user chooses; 1 opens a payment web page, 2 and 3 show the password dialog and
     * call different pay requests, 5 opens the recharge screen.
     */
    private int payType = 0;
    /**
     * Holds the checked cart ids, each followed by a comma; the trailing comma is cut off before
     * the ids are sent.
     */
    private StringBuffer shoppingCarIdBuffer;
    /**
     * Comma-joined order numbers from the submit reply; used as the pay target and by
     * navigateToOrder to pick the screen shown after a cancelled payment.
     */
    private String orderNos;
    private SubmitOrderEntity submitOrderEntity;
    private PayPwdDialog payDialog;
    private Dialog loadingDialog;
    /**
     * Starts true and becomes false only when the activity is opened with a combined-set number
     * instead of a cart.
     */
    private boolean fromCart = true, isV3;
    boolean isUpgrade, isActive;
    private DisplayImageOptions imageOptions;
    /**
     * Total to pay, taken from the confirm reply or a later price reply, and sent as a string to
     * the pay requests and the success screen.
     */
    private double payPrice;
    /**
     * Current priced order; it is handed to CouponActivity as an extra and replaced by the copy
     * that screen returns.
     */
    private ConfirmOrderEntity.ConfirmOrderItem confirmOrderItem;
    /**
     * Order-wide coupon code, empty unless the first entry of subitems3 is checked; rebuilt on
     * every buildMoneyParams call.
     */
    String couponCode;
    /**
     * Set just before the success screen opens, so a later payment-dialog cancel does not also
     * redirect to the order screens.
     */
    private boolean orderPaid;
    private String userId;
    /**
     * Section titles inflated once and reused; checking getParent before adding keeps each title
     * in the container at most once per rebuild.
     */
    private View hotTitleView,featuredTitleView,pendingTitleView,repeatTitleView;
    private WebView agreementWebView;
    /**
     * order_type of the first sub-order in the submit reply, forwarded to the success and
     * order-detail screens.
     */
    private String orderType;
    /**
     * Toggled by the angel-fund row and sent as "Y" or "N" with every price and submit request.
     */
    boolean angelFundChecked = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_submit_order);
        toolBarView.setupTitles("返回", "确认订单", null);
        // Applied after setContentView, so it affects views and dialogs created later rather than
        // the layout already inflated.
        setTheme(R.style.ActionSheetStyleiOS7);

        nameText = findView(R.id.tv_name);
        phoneText = findView(R.id.tv_phone);
        addressText = findView(R.id.tv_address);
        priceText = findView(R.id.tv_price);
        totalPvText = findView(R.id.tv_total_pv);
        couponPriceText = findView(R.id.tv_coupon_price);
        freightText = findView(R.id.tv_freight);
        itemContainer = findView(R.id.ll_container);
        addressView = findView(R.id.ll_address);
        couponLayout = findView(R.id.ll_coupon);
        commentEditText = findView(R.id.et_comment);
        payLayout = findView(R.id.ll_pay);
        addressInfoLayout = findView(R.id.ll_address_info);
        emptyAddressView = findView(R.id.view_empty_address);
        generalCouponText = findView(R.id.tv_tongyong_coupon);
		angelFundLayout = findView(R.id.ll_ts);//天使创业金
		angelFundCheckImage = findView(R.id.iv_check);
		angelFundReduceText = findView(R.id.tv_ts_jian);
		angelFundTitleText = findView(R.id.tv_title_ts);
        agreementWebView = findView(R.id.webView);

        //各种商品类型(用于自动添加)
        hotTitleView = LayoutInflater.from(this).inflate(R.layout.item_submit_title, null);
        ((TextView) hotTitleView.findViewById(R.id.tv_title)).setText("热门单品");
        featuredTitleView = LayoutInflater.from(this).inflate(R.layout.item_submit_title, null);
        ((TextView) featuredTitleView.findViewById(R.id.tv_title)).setText("精选套装");
        pendingTitleView = LayoutInflater.from(this).inflate(R.layout.item_submit_title, null);
        ((TextView) pendingTitleView.findViewById(R.id.tv_title)).setText("辅消商品");
        repeatTitleView = LayoutInflater.from(this).inflate(R.layout.item_submit_title, null);
        ((TextView) repeatTitleView.findViewById(R.id.tv_title)).setText("重消商品");

        // The points description label gets its text from CommonUtils with no extra data passed.
        TextView pvDesc = findViewById(R.id.tv_pv_desc);
        CommonUtils.setLabelText(pvDesc, null);
    }

    @Override
    protected void initData() {
        imageOptions = MyApplication.getInstance().getBgImageOptions();

        userId = AppSettings.getInstance().getUserInfo().getUserId();

        //展示协议
        if (CommonUtils.isUserTypeOne()) {
            // The agreement page is shown only for this user type; JavaScript is enabled and a
            // plain WebViewClient keeps link navigation inside the view.
            agreementWebView.setVisibility(View.VISIBLE);
            agreementWebView.getSettings().setJavaScriptEnabled(true);
            agreementWebView.setWebViewClient(new WebViewClient());
            // Asking the parent not to intercept lets the embedded web view scroll by itself
            // inside the scrolling page; returning false still lets the WebView handle the touch
            // as usual.
            agreementWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    ((WebView) v).requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // The reply is delivered to onSuccess, where the branch that casts to AgreementEntity
            // loads the first agreement_url into the web view.
            ApiManager.getInstance().getMemberApi().getUserAgreement(this, "5");
        }

        // 获取上一页参数
        Intent intent = getIntent();
        String carEntityStr = intent.getStringExtra("carEntity");
        isUpgrade = intent.getBooleanExtra("is_upgrade", false);
        isActive = intent.getBooleanExtra("is_active", false);
        isV3 = intent.getBooleanExtra("is_v3", false);

        // A serialized cart in the intent selects the cart path; otherwise the combined-set extras
        // are read.
        if(carEntityStr != null) {
            fromCart = true;
            carEntity = JsonUtil.fromJson(carEntityStr, CarEntity.class);
            carCategories = carEntity.items;

            // Collects the shopping_car_id of every checked item across all categories; for
            // example, checked ids 11 and 15 give "11,15,", and the substring below sends "11,15".
            shoppingCarIdBuffer = new StringBuffer();
            for (int i = 0; i < carCategories.size(); i++) {
                List<CarEntity.CarItem> carItems = carCategories.get(i).subitems;
                for (int j = 0; j < carItems.size(); j++) {
                    CarEntity.CarItem carItem = carItems.get(j);
                    if (carItem.isCheck) {
                        shoppingCarIdBuffer.append(carItem.shopping_car_id).append(",");
                    }
                }
            }

            // With no checked item no request is made and no progress dialog is shown, so the page
            // stays empty.
            if (shoppingCarIdBuffer.length() > 0) {
                loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "请稍候");
                // region_type：升级 2，激活 3，其余 1
                String regionType = isUpgrade?"2":(isActive?"3":"1");
                ApiManager.getInstance().getMallApi().confirmCar(this, shoppingCarIdBuffer.substring(0, shoppingCarIdBuffer.length() - 1), regionType);
            }
        } else {
            String combinedItemNo = intent.getStringExtra("combinedItemNo");//组合套装编号
            String count = intent.getStringExtra("count");//套装数量

            // An empty set number sends nothing and leaves fromCart true.
            if (!StringUtil.isEmpty(combinedItemNo)) {
                fromCart = false;
                loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "请稍候");
                // Unlike the cart path, an upgrade on v3 maps to "4"; for example is_upgrade false
                // with is_active true gives "3", and is_upgrade true with is_v3 true gives "4".
                String regionType = isUpgrade?(isV3?"4":"2"):(isActive?"3":"1");
                ApiManager.getInstance().getMallApi().confirmImmediate(this, combinedItemNo, null, "4", count, regionType);
            }
        }
    }

    @Override
    protected void bindEvent() {
        // The angel-fund row is not bound here; updateOrderView attaches its listener only when
        // the option is usable.
        addressView.setOnClickListener(SubmitOrderActivity.this);
        couponLayout.setOnClickListener(SubmitOrderActivity.this);
        payLayout.setOnClickListener(SubmitOrderActivity.this);
    }

    /**
     * 添加 普通商品 到 listView
     *
     * @param carItems
     */
    private void addProductItems(List<ConfirmOrderEntity.ProductItem> carItems) {
        // One row is built per plain product, and a category title is inserted before the first
        // row of categories "2", "3" and "1" while that title is still detached.
        for (int k = 0; k < carItems.size(); k++) {
            // Captured for the click listener so CouponActivity knows which product line's coupons
            // to edit.
            final int position = k;
            final ConfirmOrderEntity.ProductItem item = carItems.get(k);
            View view = LayoutInflater.from(this).inflate(R.layout.item_submit_order, null);

            TextView titleText = view.findViewById(R.id.tv_title);
            TextView ruleText = view.findViewById(R.id.tv_rule);
            TextView priceText = view.findViewById(R.id.tv_price);
            TextView countText = view.findViewById(R.id.tv_count);
            ImageView image = view.findViewById(R.id.iv_image);
            LinearLayout couponLayout = view.findViewById(R.id.ll_coupon);

            // The leading "-" is a placeholder character that GiftImageSpan draws over (range 0 to
            // 1), putting the gift badge in front of the name.
            if ("Y".equals(item.is_gift)) {
                SpannableString spannText = new SpannableString("-" + item.goods_name);
                spannText.setSpan(new GiftImageSpan(this, R.mipmap.image_zengpin), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.setText(spannText);
            } else {
                titleText.setText(item.goods_name);
            }
            ruleText.setText("规格：" + item.attr_item_name);
            priceText.setText("￥" + item.goods_price);
            countText.setText("X" + item.goods_count);
            if ("Y".equals(item.can_use_coupon)) {
                couponLayout.setVisibility(View.VISIBLE);
                couponLayout.removeAllViews();
                View couponView = LayoutInflater.from(this).inflate(R.layout.coupon_item, couponLayout, false);
                TextView couponNameText = couponView.findViewById(R.id.tv_coupon_name);
                TextView couponPriceText = couponView.findViewById(R.id.tv_coupon_price);
                //优惠券提示
                if (item.subitems != null && item.subitems.size() > 0) {
                    CouponsEntity.CouponsItem couponsItem = item.subitems.get(0);
                    couponNameText.setText("已选择"+1+"张优惠券");
                    // Type "1" is shown as its fixed amount, e.g. coupon_amount "10" shows "-
                    // ￥10".
                    if (TextUtils.equals(couponsItem.coupon_type, "1")) {
                        couponPriceText.setText("- ￥" + couponsItem.coupon_amount);
                    } else if (TextUtils.equals(couponsItem.coupon_type, "3")) {
                        BigDecimal goodsCount = new BigDecimal(item.goods_count);
                        BigDecimal goodsPrice = new BigDecimal(item.goods_price);
                        BigDecimal discountBase = new BigDecimal("1");
                        BigDecimal couponAmount = new BigDecimal(couponsItem.coupon_amount);
                        BigDecimal result = new BigDecimal(Double.toString(discountBase.subtract(couponAmount).doubleValue()));
                        BigDecimal goodsTotalPrice = goodsCount.multiply(goodsPrice).multiply(result);
                        // Rounded half-up to two places and then turned back into a double, so
                        // trailing zeros drop: 80 shows "- ￥80.0" and 33.3333 shows "- ￥33.33".
                        couponPriceText.setText("- ￥" + new BigDecimal(goodsTotalPrice.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    }
                } else {
                    //如果未选择，优惠券为空则不做展示
                    couponNameText.setText("优惠券");
                    couponPriceText.setText("");
                }
                couponLayout.addView(couponView);

                // Opens the coupon picker for this line with request 102; onActivityResult takes
                // the updated order when the result code is 201.
                couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SubmitOrderActivity.this, CouponActivity.class);
                        intent.putExtra("confirmOrderItem", confirmOrderItem);
                        intent.putExtra("position", position);
                        intent.putExtra("type", "typeSingle");
                        if (fromCart) {
                            intent.putExtra("isCarEnter", "isCarEnter");
                        }
                        startActivityForResult(intent, 102);
                    }
                });
            } else {
                View couponView = LayoutInflater.from(this).inflate(R.layout.coupon_item, couponLayout, false);
                TextView couponNameText = couponView.findViewById(R.id.tv_coupon_name);
                TextView couponPriceText = couponView.findViewById(R.id.tv_coupon_price);
                couponNameText.setText("优惠券");
                couponPriceText.setText("暂无可用优惠券");
                couponLayout.addView(couponView);
            }

            // 设置商品分类title
            if ("2".equals(item.goods_category) && repeatTitleView.getParent() == null) {
                itemContainer.addView(repeatTitleView);
            }else if ("3".equals(item.goods_category) && pendingTitleView.getParent() == null) {
                itemContainer.addView(pendingTitleView);
            }else if ("1".equals(item.goods_category) && hotTitleView.getParent() == null) {
                itemContainer.addView(hotTitleView);
            }

            // Added after any title, so the title sits above the first row of its group.
            itemContainer.addView(view);

            // 载入商品图片
            if (item.goods_pic != null && item.goods_pic.size() > 0)
                ImageLoader.getInstance().displayImage(item.goods_pic.get(0), image, imageOptions);
        }
    }

    /**
     * 添加 组合套装 到 listView
     *
     * @param carItems
     */
    @SuppressWarnings("deprecation")
	private void addCombinedItems(List<ConfirmOrderEntity.ProductsItem> carItems) {
        // Builds rows for combined sets; every set row goes under the single featured title.
        for (int k = 0; k < carItems.size(); k++) {
            final int position = k;
            final ConfirmOrderEntity.ProductsItem item = carItems.get(k);
            View view = LayoutInflater.from(this).inflate(R.layout.item_submit_order, null);

            TextView titleText = view.findViewById(R.id.tv_title);
            TextView ruleText = view.findViewById(R.id.tv_rule);
            TextView priceText = view.findViewById(R.id.tv_price);
            TextView countText = view.findViewById(R.id.tv_count);
            ImageView image = view.findViewById(R.id.iv_image);
            LinearLayout couponLayout = view.findViewById(R.id.ll_coupon);

            if ("Y".equals(item.is_gift)) {
                SpannableString spannText = new SpannableString("-" + item.combined_name);
                spannText.setSpan(new GiftImageSpan(this, R.mipmap.image_zengpin), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleText.setText(spannText);
            } else {
                titleText.setText(item.combined_name);
            }
            // INVISIBLE rather than GONE keeps the row height the same as plain product rows.
            ruleText.setVisibility(View.INVISIBLE);

            priceText.setText("￥" + item.combined_price);
            countText.setText("X" + item.combined_count);

            if ("Y".equals(item.can_use_coupon)) {
                couponLayout.setVisibility(View.VISIBLE);
                couponLayout.removeAllViews();

                // All selected coupons for the set are summed into one displayed reduction.
                if (item.subitems != null && item.subitems.size() > 0) {

                    double couponPrice = 0.0;
                    View couponView = LayoutInflater.from(this).inflate(R.layout.coupon_item, couponLayout, false);
                    TextView couponNameText = couponView.findViewById(R.id.tv_coupon_name);
                    TextView couponPriceText = couponView.findViewById(R.id.tv_coupon_price);
                    for (CouponsEntity.CouponsItem couponsItem: item.subitems) {
                        // Fixed-amount coupons add their amount directly, e.g. 10 and 5 sum to 15.
                        if (TextUtils.equals(couponsItem.coupon_type, "1")) {
                            couponPrice += Double.parseDouble(couponsItem.coupon_amount);
                        } else if (TextUtils.equals(couponsItem.coupon_type, "3")) {
                            BigDecimal goodsPrice = new BigDecimal(item.combined_price);
                            BigDecimal discountBase = new BigDecimal("1");
                            BigDecimal couponAmount = new BigDecimal(couponsItem.coupon_amount);
                            BigDecimal result = new BigDecimal(Double.toString(discountBase.subtract(couponAmount).doubleValue()));
                            BigDecimal goodsTotalPrice = goodsPrice.multiply(result);

                            couponPrice += goodsTotalPrice.doubleValue();
                        }
                    }

                    //优惠券提示
                    couponNameText.setText("已选择"+item.subitems.size()+"张优惠券");
                    // The sum is rounded half-up to two places, so 195 shows "- ￥195.0".
                    couponPriceText.setText("- ￥" + new BigDecimal(couponPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

                    couponLayout.addView(couponView);
                }else {
                    View couponView = LayoutInflater.from(this).inflate(R.layout.coupon_item, couponLayout, false);
                    TextView couponNameText = couponView.findViewById(R.id.tv_coupon_name);
                    TextView couponPriceText = couponView.findViewById(R.id.tv_coupon_price);
                    couponNameText.setText("优惠券");
                    couponPriceText.setText("");
                    couponLayout.addView(couponView);
                }

                // Same picker as plain products, but with type "typeCombine" and request 103 so
                // the result can be told apart.
                couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(SubmitOrderActivity.this, CouponActivity.class);
                        intent.putExtra("confirmOrderItem", confirmOrderItem);

                        intent.putExtra("position", position);
                        intent.putExtra("type", "typeCombine");
                        if (fromCart) {
                            intent.putExtra("isCarEnter", "isCarEnter");
                        }
                        startActivityForResult(intent, 103);
                    }
                });
            } else {
                couponLayout.removeAllViews();
                View couponView = LayoutInflater.from(this).inflate(R.layout.coupon_item, couponLayout, false);
                TextView couponNameText = couponView.findViewById(R.id.tv_coupon_name);
                TextView couponPriceText = couponView.findViewById(R.id.tv_coupon_price);
                couponNameText.setText("优惠券");
                couponPriceText.setText("暂无可用优惠券");
                // Grey text marks the set as having no usable coupon.
                couponPriceText.setTextColor(Color.parseColor("#CACACA"));
                couponLayout.addView(couponView);
            }
            // 设置商品分类title
            if (featuredTitleView.getParent() == null) {
                itemContainer.addView(featuredTitleView);
            }

            itemContainer.addView(view);

            // 载入商品图片
            if (item.combined_pic != null && item.combined_pic.size() > 0)
                ImageLoader.getInstance().displayImage(item.combined_pic.get(0), image, imageOptions);
        }
    }

    /**
     * 关闭键盘事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText the keyboard is hidden, and if hideSoftInput
        // reports it did so the event is consumed, so the tap that closes the keyboard does not
        // also press a button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isTouchInsideEditText(v, event))
                return super.dispatchTouchEvent(event);

            if (KeyboardUtils.hideSoftInput(this, v)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onFailure(int method, String msg) {
        super.onFailure(method, msg);
        // Each request in this class is preceded by showing loadingDialog, so closing it here ends
        // the wait spinner.
        loadingDialog.dismiss();
        ToastUtil.showShort(this, R.string.net_error);
    }

    @Override
    public void onSuccess(int method, String msg, Object obj) {
        // The whole dispatch is wrapped so a cast or parse error only prints a stack trace and
        // leaves the screen as it was.
        try {
            super.onSuccess(method, msg, obj);
            // The spinner is closed before dispatching, whatever the method code.
            loadingDialog.dismiss();

            switch (method) {
                // Price reply: replaces payPrice with the first item's pay_price and writes the
                // same string back into confirmOrderItem, so later submit and pay calls use the
                // new total.
                case 21: //新获取会员价格
                case 107: {
                    MapEntity mapEntity = (MapEntity) obj;
                    if (mapEntity.isSuccess()) {
                        List<Map<String, String>> itemList = mapEntity.items;
                        if (itemList != null && itemList.size() > 0) {
                            try {
                                // Reset then add equals a plain assignment; if pay_price does not
                                // parse, payPrice stays 0.0, the price text is not updated and a
                                // toast asks to retry.
                                payPrice = 0.00;

                                Map<String, String> itemMap = itemList.get(0);
                                payPrice += Double.valueOf(itemMap.get("pay_price"));

                                confirmOrderItem.pay_price = itemMap.get("pay_price");
                                priceText.setText("￥" + payPrice);

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showShort(this, "金额有误，请重试");
                            }
                        }
                    }
                }
                break;

                case 22:
                case 104: {
                    // Submit reply: result code 2000 is set for the calling screen once an order
                    // exists, and the comment box stops taking focus so the sent remark cannot
                    // change.
                    submitOrderEntity = (SubmitOrderEntity) obj;
                    if (submitOrderEntity.isSuccess()) {
                        //不允许再次进行编辑
                        commentEditText.setFocusable(false);
                        setResult(2000);

                        // The order numbers of the first item's sub-orders are joined and
                        // orderType comes from the first sub-order.
                        List<SubmitOrderEntity.SubmitSubItem> orderList = submitOrderEntity.items.get(0).subitems;

                        try {
                            // For sub-orders "A1" and "A2" this gives "A1,A2"; if the list is null
                            // or empty, the substring call throws, the exception is swallowed, and
                            // orderNos keeps its earlier value.
                            StringBuffer orderBuffer = new StringBuffer();
                            if (orderList != null) {
                                for (int i = 0; i < orderList.size(); i++) {
                                    SubmitOrderEntity.SubmitSubItem subItem = orderList.get(i);
                                    orderBuffer.append(subItem.order_no).append(",");
                                    if (i == 0)
                                        orderType = subItem.order_type;
                                }
                            }
                            orderNos = orderBuffer.substring(0, orderBuffer.length() - 1);
                        } catch (Exception e) {
                        }

                        // Quick pay opens the server's pay_url in a separate page.
                        if (payType == 1) {// 快捷支付
                            Intent jumpIntent = new Intent(SubmitOrderActivity.this, FastPayActivity.class);
                            jumpIntent.putExtra("title", getString(R.string.pay_kj));
                            jumpIntent.putExtra("url", submitOrderEntity.items.get(0).pay_url);
                            startActivity(jumpIntent);
                        } else if (payType == 2 || payType == 3) {// 输入支付密码后支付
                            payDialog = new PayPwdDialog(SubmitOrderActivity.this, new PayPwdDialog.PayPwdListener() {
                                @Override
                                public void onComplete(String payPwd, boolean isCash) {
                                    if(isCash) {
                                        loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "正在支付...");
                                        if (payType == 2) {
                                            ApiManager.getInstance().getMallApi().payCarByAlipay(SubmitOrderActivity.this,
                                                    AppSettings.getInstance().getUserInfo().getUserId(), orderNos, String.valueOf(payPrice), payPwd);
                                        } else if (payType == 3) {
                                            ApiManager.getInstance().getContractApiAlt().recharge(SubmitOrderActivity.this,
                                                    String.valueOf(payPrice), orderNos, payPwd);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            }, true);
                            // Cancelling the password dialog leaves the order unpaid and goes to
                            // the order screens through navigateToOrder.
                            payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    navigateToOrder();
                                }
                            });
                            payDialog.show();
                        } else if (payType == 5){//充值
                            Intent intent = new Intent(this, RechargeActivity2.class);
                            startActivity(intent.putExtra("money", String.valueOf(payPrice)).putExtra("code", orderNos));
                        }
                    } else {
                        ToastUtil.showShort(SubmitOrderActivity.this, submitOrderEntity.msg);
                    }
                }
                break;

                // Pay reply: on success the result screen gets amount, order numbers, pay type and
                // order type; orderPaid is set before finish so a cancel callback cannot redirect
                // again.
                case 23:// 支付订单
                case 138: {
                    BaseEntity baseEntity = (BaseEntity) obj;
                    if (baseEntity.isSuccess()) {
                        Intent intent = new Intent(SubmitOrderActivity.this, OrderSuccessActivity.class);
                        intent.putExtra("pay_price", String.valueOf(payPrice));
                        intent.putExtra("pay_order_id", orderNos);
                        intent.putExtra("pay_type", payType);
                        intent.putExtra("order_type", orderType);
                        orderPaid = true;
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(SubmitOrderActivity.this, baseEntity.msg);
                    }
                }
                break;

                case 95://新获取会员可用优惠券
                case 103: {// 获取订单信息
                    // Confirm reply: the first item becomes confirmOrderItem, and params are built
                    // before the view so couponCode and moneyParams match it before any reload or
                    // submit.
                    ConfirmOrderEntity confirmOrderEntity = (ConfirmOrderEntity) obj;
                    if (confirmOrderEntity.isSuccess()) {
                        confirmOrderItem = confirmOrderEntity.items.get(0);
                        //先设置优惠券
                        buildMoneyParams();
                        updateOrderView(false);
                    } else {
                        ToastUtil.showShort(SubmitOrderActivity.this, confirmOrderEntity.msg);
                    }
                }
                break;

                case 243: {
                    // Loads only the first agreement's URL; an empty list leaves the web view
                    // blank.
                    AgreementEntity entity = (AgreementEntity) obj;
                    if (entity.isSuccess()) {
                        List<AgreementEntity.AgreementItem> items = entity.items;
                        if (items != null && items.size() > 0) {
                            String url = items.get(0).agreement_url;
                            agreementWebView.loadUrl(url);
                        }
                    } else {
                        ToastUtil.showShort(SubmitOrderActivity.this, entity.msg);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {

        // Dismissing the pay dialog before finishing keeps its window from outliving the activity.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }

        super.finish();
    }

    /**
     * 取消支付
     */
    private void navigateToOrder() {
        try {
            // Runs only while unpaid; with orderNos still null the split throws, is caught, and
            // the page stays open.
            if (!orderPaid) {
                String[] ordernoArray = orderNos.split(",");
                // Two or more order numbers open the order list, one opens that order's details;
                // for example "A1,A2" goes to the list and "A1" to the details of A1 with
                // orderType.
                if (ordernoArray.length >= 2 && !StringUtil.isEmpty(ordernoArray[1])) {
                    startActivity(new Intent(SubmitOrderActivity.this, MyOrderActivity.class));
                } else {
                    Intent intent = new Intent(SubmitOrderActivity.this, OrderDetailsActivity.class);
                    intent.putExtra("order_no", ordernoArray[0]);
                    intent.putExtra("order_type", orderType);
                    startActivity(intent);
                }
                // The confirm page closes after redirecting so the created order is not submitted
                // again from it.
                finish();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isrefresh false re-selects the address from the list, true only toggles the address views;
     * every call in this class passes false.
     */
    private void updateOrderView(boolean isrefresh) {
        try {
            // A non-empty title from the server replaces the default set section title.
            if (!TextUtils.isEmpty(confirmOrderItem.title)) {//套装
                ((TextView) featuredTitleView.findViewById(R.id.tv_title)).setText(confirmOrderItem.title);
            }
            // A pay_price or freight that does not parse throws to the outer catch, leaving every
            // view after that point unchanged.
            payPrice = Double.valueOf(confirmOrderItem.pay_price);
            priceText.setText("￥" + payPrice);
            double freight = Double.valueOf(confirmOrderItem.freight);
            // Zero freight shows "免运费", any other value shows the parsed number, e.g. "8" becomes
            // "8.0".
            if (freight == 0) {
                freightText.setText("免运费");
            } else {
                freightText.setText(String.valueOf(freight));
            }
            if(confirmOrderItem != null){
                totalPvText.setText(confirmOrderItem.total_pv);
            }

            if (!isrefresh) {
                refreshAddress();
            } else {
                if (selectedAddress == null) {
                    addressInfoLayout.setVisibility(View.GONE);
                    emptyAddressView.setVisibility(View.VISIBLE);
                } else {
                    addressInfoLayout.setVisibility(View.VISIBLE);
                    emptyAddressView.setVisibility(View.GONE);
                }
            }
            List<ConfirmOrderEntity.ProductItem> commonItems = confirmOrderItem.subitems1;
            List<ConfirmOrderEntity.ProductsItem> combineItems = confirmOrderItem.subitems2;
            // Clearing the container also detaches the title views, which is why their getParent
            // checks let them be added again during this rebuild.
            itemContainer.removeAllViews();
            addProductItems(commonItems);
            addCombinedItems(combineItems);

            // Only the first order-wide coupon is considered; the row hides when the server sends
            // none.
            List<CouponsEntity.CouponsItem> couponsItems = confirmOrderItem.subitems3;
            if (couponsItems != null && couponsItems.size() > 0) {
                couponLayout.setVisibility(View.VISIBLE);
                CouponsEntity.CouponsItem couponsItem = couponsItems.get(0);
                if (couponsItem.isCheck) {
                    showCouponAmount(couponsItem);
                    generalCouponText.setText(""+couponsItem.coupon_name);

                } else {
                    showCouponAmount((CouponsEntity.CouponsItem) null);
                    generalCouponText.setText("优惠券");
                }
            } else {
                couponLayout.setVisibility(View.GONE);
            }
			/**
			 * 天使创业金
			 */
			if ("0".equals(confirmOrderItem.angel_fund_use)) {// 0-可用
				angelFundLayout.setVisibility(View.VISIBLE);
				angelFundLayout.setOnClickListener(this);
				angelFundCheckImage.setVisibility(View.VISIBLE);
				angelFundTitleText.setText("" + confirmOrderItem.angel_fund_info);
			}else if ("1".equals(confirmOrderItem.angel_fund_use)) {// 1-不可用
				angelFundLayout.setVisibility(View.VISIBLE);
				angelFundLayout.setOnClickListener(null);
				angelFundCheckImage.setVisibility(View.GONE);
				angelFundTitleText.setText("" + confirmOrderItem.angel_fund_info);
			}else {
				angelFundLayout.setVisibility(View.GONE);
				angelFundLayout.setOnClickListener(null);
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null clears the order-wide reduction text; otherwise it shows the coupon amount, e.g.
     * "-￥20".
     */
    private void showCouponAmount(CouponsEntity.CouponsItem couponsItem) {
        if (couponsItem != null) {
            couponPriceText.setText("-￥" + couponsItem.coupon_amount);
        } else {

            couponPriceText.setText("");
        }
    }

    /**
     * With no selection, the first address whose addr_status is "Y" is chosen; existChecked then
     * confirms the chosen address_id is still in the list.
     */
    private void refreshAddress() {
        boolean existChecked = false;
        for (AddressEntity.AddressItem item : addressList) {
            if (selectedAddress == null && "Y".equals(item.addr_status)) {
                selectedAddress = item;
            }
            if (selectedAddress != null && item.address_id.equals(selectedAddress.address_id))
                existChecked = true;
        }

        // A selection missing from the list is dropped; for example, if address 7 was deleted in
        // the address screen it is not found and the empty-address view shows.
        if (addressList == null || addressList.isEmpty() || !existChecked)
            selectedAddress = null;
        if (selectedAddress == null) {
            addressInfoLayout.setVisibility(View.GONE);
            emptyAddressView.setVisibility(View.VISIBLE);
        } else {
            addressInfoLayout.setVisibility(View.VISIBLE);
            emptyAddressView.setVisibility(View.GONE);
        }

        if (selectedAddress != null) {
            // Province, city, district and street are joined with single spaces.
            addressText.setText( selectedAddress.province_lv1_name + " " + selectedAddress.province_lv2_name + " " + selectedAddress.district + " " + selectedAddress.consign_addr);
            nameText.setText(selectedAddress.accepter);
            phoneText.setText(selectedAddress.mobilephone);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_pay:
                if (selectedAddress == null) {
                    ToastUtil.showShort(this, "您还没填写地址...");
                } else {
                    // User type "2" skips the pay-type sheet: confirming the dialog fixes payType
                    // to 1 and submits at once.
                    if (AppSettings.getInstance().getUserType().equals("2")) {// 游客
                        DialogFactory.getInstance().showMessage(SubmitOrderActivity.this, "", getString(R.string.visitor_pay_tip), new DialogCallback() {
                            @Override
                            public void onResult(int choice) {
                                if (DialogInterface.BUTTON_POSITIVE == choice) {
                                    payType = 1;
                                    submitOrder();
                                }
                            }
                        });
                    } else {
                        showPayTypeDialog();
                    }
                }
                break;
            case R.id.ll_address:
                Intent intent = new Intent(this, AddressListActivity.class);
                // return_data asks the address list to return a pick; request 100 is handled in
                // onActivityResult.
                startActivityForResult(intent.putExtra("return_data", true), 100);
                break;
            case R.id.ll_coupon:
                // Opens the coupon picker for the order-wide coupon with type "typeOpen" and
                // request 101.
                Intent intent2 = new Intent(this, CouponActivity.class);
                intent2.putExtra("confirmOrderItem", confirmOrderItem);
                intent2.putExtra("type", "typeOpen");
                if (fromCart) {
                    intent2.putExtra("isCarEnter", "isCarEnter");
                }
                startActivityForResult(intent2, 101);
                break;
			/**
			 * 天使创业金
			 */
			case R.id.ll_ts://天使创业金
				// An angel_fund_amount that does not parse falls back to 0, so the reduction text
				// reads "天使创业金：-0.0".
				double tsAmount = 0;
				try {
					tsAmount = Double.parseDouble(confirmOrderItem.angel_fund_amount);
				}catch (Exception e){

				}
				if (angelFundChecked) {
					angelFundCheckImage.setImageResource(R.drawable.car_check_n);
					angelFundChecked = false;
					angelFundReduceText.setVisibility(View.GONE);

				}else {
					angelFundCheckImage.setImageResource(R.drawable.car_check);
					angelFundChecked = true;
					angelFundReduceText.setVisibility(View.VISIBLE);
					angelFundReduceText.setText(String.format("天使创业金：-%s",tsAmount));
				}
				// The toggle changes the "Y"/"N" flag sent with the price request, so the total is
				// fetched again.
				reloadConfirmOrder();
				break;
            default:
                break;
        }
    }

    private void showPayTypeDialog() {
        ActionSheetDialog.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(R.array.pay_type).setCancelableOnTouchOutside(true).setListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheetDialog actionSheet, int index) {
                // Maps sheet rows to payType: row 0 → 1, row 1 → 3, row 2 → 2, row 3 → 5; this
                // must match the order of R.array.pay_type, and any other index keeps the earlier
                // payType but still submits.
                switch (index) {
                    case 0:
                        payType = 1;
                        break;
                    case 1:
                        payType = 3;
                        break;
                    case 2:
                        payType = 2;
                        break;
                    case 3:
                        payType = 5;
                        break;
                }
                submitOrder();
            }

            @Override
            public void onDismiss(ActionSheetDialog actionSheet, boolean isCancel) {
            }
        }).show();
    }

    /**
     * 点击提交产品订单
     */
    private void submitOrder() {
        try {
            if (selectedAddress != null) {
                // The cart submit sends user id and the order-wide couponCode; the set submit
                // sends upgrade and active flags instead, and both use the moneyParams from the
                // last buildMoneyParams.
                if (fromCart) {// 购物车进入
                    loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "正在提交订单...");
                    ApiManager.getInstance().getMallApi().submitCar(this, userId, selectedAddress.address_id,
                            commentEditText.getText().toString(), couponCode, moneyParams, angelFundChecked?"Y":"N");// 提交订单
                } else {// 套装进入
                    loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "正在提交订单...");
                    ApiManager.getInstance().getMallApi().submitImmediate(this, selectedAddress.address_id,
                            commentEditText.getText().toString(), moneyParams, isUpgrade?"Y":"N", isActive?"Y":"N",angelFundChecked?"Y":"N");
                }
            } else {
                ToastUtil.showShort(this, "您还没填写地址...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 carries the picked address; any other code keeps the old selection.
        if (requestCode == 100 && resultCode == 200) {
            selectedAddress = (AddressEntity.AddressItem) data.getSerializableExtra("select");
        }
        // Refreshed on every return from the address screen, including cancels, so an address
        // deleted there is dropped.
        if (requestCode == 100) {
            refreshAddress();
        }
        // Result 201 from any coupon request carries a changed copy of the order, which replaces
        // the current one and triggers a new price request.
        if ((requestCode == 101 || requestCode == 102 || requestCode == 103) && resultCode == 201) {
            //优惠券的状态是影响计算的，那就在这里回调。
            confirmOrderItem = (ConfirmOrderEntity.ConfirmOrderItem) data.getSerializableExtra("confirmOrderItem");
            reloadConfirmOrder();
        }
    }

    /**
     * Rebuilds params from the current order, requests a new price, and redraws at once from local
     * data; the server total arrives later through onSuccess.
     */
    private void reloadConfirmOrder() {
        buildMoneyParams();
        loadingDialog = DialogFactory.getInstance().showProgress(SubmitOrderActivity.this, "请稍候");
        if (fromCart) {
            ApiManager.getInstance().getMallApi().requestCarGetMoney(this, couponCode, moneyParams, angelFundChecked?"Y":"N");
        } else {
            // 获取上一页参数
            Intent intent = getIntent();
            String combinedItemNo = intent.getStringExtra("combinedItemNo");//组合套装编号
            String count = intent.getStringExtra("count");//套装数量
            // The set path re-reads the intent extras and sends all selected coupon codes
            // flattened by collectCouponCodes instead of moneyParams.
            if (!StringUtil.isEmpty(combinedItemNo)) {
                ApiManager.getInstance().getMallApi().requestImmediateGetMoney(this, combinedItemNo, count, "4", collectCouponCodes(), angelFundChecked?"Y":"N");
            }
        }
        updateOrderView(false);
    }

    private void buildMoneyParams() {
        // Set orders have no cart ids, so goods_code and combined_no are written into
        // shopping_car_id; this changes the items themselves, not copies.
        if (!fromCart) {// 套装
            if (confirmOrderItem.subitems1 != null && !confirmOrderItem.subitems1.isEmpty()) {
                for (ConfirmOrderEntity.ProductItem item : confirmOrderItem.subitems1) {
                    item.shopping_car_id = item.goods_code;
                }
            }
            if (confirmOrderItem.subitems2 != null && !confirmOrderItem.subitems2.isEmpty()) {
                for (ConfirmOrderEntity.ProductsItem item : confirmOrderItem.subitems2) {
                    item.shopping_car_id = item.combined_no;
                }
            }
        }

        // Reset on each build so an unchecked order-wide coupon is not sent again.
        couponCode = "";
        if (confirmOrderItem.subitems3 != null && confirmOrderItem.subitems3.size() > 0) {
            CouponsEntity.CouponsItem couponsItem = confirmOrderItem.subitems3.get(0);
            if (couponsItem.isCheck) {
                couponCode = couponsItem.coupon_code;
            }
        }

        // One entry per line: plain products take goods_category as order_type, sets always use
        // "4", and freight is always "0".
        moneyParams = new ArrayList<>();
        if (confirmOrderItem.subitems1 != null) {
            for (int i = 0; i < confirmOrderItem.subitems1.size(); i++) {
                ConfirmOrderEntity.ProductItem item = confirmOrderItem.subitems1.get(i);
                GetMoneyParams bean = new GetMoneyParams();
                bean.shopping_car_id = item.shopping_car_id;
                bean.order_type = item.goods_category;
                bean.freight = "0";
                bean.goods_count = item.goods_count;

                // For line S9 with coupons C1 and C2, coupon_code becomes "C1,C2" and
                // shopping_coupon "S9:C1,S9:C2"; a line with no coupons gets an empty coupon_code
                // and "S9:".
                StringBuilder code = new StringBuilder();
                StringBuilder shoppingCoupon = new StringBuilder();

                List<CouponsEntity.CouponsItem> couponsItems = item.subitems;
                if (couponsItems!=null && couponsItems.size()>0) {
                    for (int j = 0;j<couponsItems.size(); j++){
                        CouponsEntity.CouponsItem couponsItem = couponsItems.get(j);
                        code.append(couponsItem.coupon_code);
                        shoppingCoupon.append(item.shopping_car_id);
                        shoppingCoupon.append(":");
                        shoppingCoupon.append(couponsItem.coupon_code);
                        if (j!=couponsItems.size()-1){
                            code.append(",");
                            shoppingCoupon.append(",");
                        }
                    }
                } else {
                    shoppingCoupon.append(item.shopping_car_id);
                    shoppingCoupon.append(":");
                }

                bean.coupon_code = code.toString();
                bean.shopping_coupon = shoppingCoupon.toString();

                moneyParams.add(bean);
            }
        }

        if (confirmOrderItem.subitems2 != null) {
            for (int i = 0; i < confirmOrderItem.subitems2.size(); i++) {
                ConfirmOrderEntity.ProductsItem item = confirmOrderItem.subitems2.get(i);
                GetMoneyParams bean = new GetMoneyParams();
                bean.shopping_car_id = item.shopping_car_id;
                bean.order_type = "4";
                bean.freight = "0";
                bean.goods_count = item.combined_count;

                StringBuilder code = new StringBuilder();
                StringBuilder shoppingCoupon = new StringBuilder();

                List<CouponsEntity.CouponsItem> couponsItems = item.subitems;
                if (couponsItems!=null && couponsItems.size()>0) {
                    for (int j = 0;j<couponsItems.size(); j++){
                        CouponsEntity.CouponsItem couponsItem = couponsItems.get(j);
                        code.append(couponsItem.coupon_code);
                        shoppingCoupon.append(item.shopping_car_id);
                        shoppingCoupon.append(":");
                        shoppingCoupon.append(couponsItem.coupon_code);
                        if (j!=couponsItems.size()-1){
                            code.append(",");
                            shoppingCoupon.append(",");
                        }
                    }
                } else {
                    shoppingCoupon.append(item.shopping_car_id);
                    shoppingCoupon.append(":");
                }

                bean.coupon_code = code.toString();
                bean.shopping_coupon = shoppingCoupon.toString();

                moneyParams.add(bean);
            }
        }
    }

    /**
     * Gathers coupon codes from plain products then sets, in list order; codes C1, C2 and C3 give
     * "C1,C2,C3".
     */
    private String collectCouponCodes() {
        StringBuilder stringBuilder = new StringBuilder();

        for (ConfirmOrderEntity.ProductItem item : confirmOrderItem.subitems1) {
            if (item.subitems != null && item.subitems.size() >0) {
                for (CouponsEntity.CouponsItem coupon : item.subitems) {
                    stringBuilder.append(coupon.coupon_code).append(",");
                }
            }
        }

        for (ConfirmOrderEntity.ProductsItem item : confirmOrderItem.subitems2) {
            if (item.subitems != null && item.subitems.size() >0) {
                for (CouponsEntity.CouponsItem coupon : item.subitems) {
                    stringBuilder.append(coupon.coupon_code).append(",");
                }
            }
        }

        // With no coupons the result is an empty string; otherwise the trailing comma is removed.
        if (stringBuilder.length() == 0) return "";
        else return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }
}
