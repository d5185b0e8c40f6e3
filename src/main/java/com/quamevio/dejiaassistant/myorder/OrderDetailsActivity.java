/*
 * Shows one order's details for the order number and type passed in the launching intent, and lets
 * the user cancel, pay, confirm receipt, change the delivery address, view a barcode or open
 * logistics tracking. initView builds an ExpandableListView with an inflated header (buyer,
 * consignee, express, related numbers) and footer (amounts, coupons, order number, barcode).
 * initData checks the network and calls loadOrderDetail, and the onSuccess branch for request 35
 * fills those views from the first returned item. Later requests from buttons and dialogs are
 * answered in onSuccess or onFailure by request ID, and payment success opens
 * OrderSuccessActivity. EventBus refresh events and some activity results reload the order;
 * registration in initView is paired with unregistering in onDestroy.
 */
package com.quamevio.dejiaassistant.myorder;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.OrderSuccessActivity;
import com.quamevio.dejiaassistant.activity.RechargeActivity2;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.adapter.LogisticAdapter;
import com.quamevio.dejiaassistant.adapter.OrderDetailsAdapter;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 订单列表详情
 */
public class OrderDetailsActivity extends ToolBarActivity implements
        View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private ExpandableListView expandableList;// 扩展可折叠列表
    private OrderDetailsAdapter orderAdapter;// 订单详情adapter
    private LinearLayout emptyView;
    private Button goodsConfirmButton;// 确认收货

    private LinearLayout payLayout;
    private Button cancelButton;
    private Button payButton;

    /**
     * Holds the launching intent after initData, but the payment success branch reassigns it to
     * the OrderSuccessActivity intent, so it no longer carries the original extras after that.
     */
    private Intent launchIntent;// 启动intent
    /**
     * Order number and type are read once from the launching intent; loadOrderDetail always
     * requests with these, not with orderNo from the response.
     */
    private String intentOrderNo;// 订单编号
    private String intentOrderType;// 订单类型
    /**
     * Items from the latest successful detail response. Only the first is rendered, and both
     * onSuccess and onFailure use whether this list is empty to decide whether to show the empty
     * view.
     */
    private List<OrderSingleEntity.OrderSingleItem> orderItems;

    // header
    private TextView consigneeText;
    private TextView consigneeAddressText;
    private TextView orderStateTypeText;
    private TextView serviceMoneyText;// 运费
    private TextView goodsTotalAmountText;
    private TextView userIdText;
    private TextView totalText;// 支付金额
    private TextView totalPvText;// 积分金额
    private TextView userOrderAmountText;
    private TextView orderTimeText;
    private TextView sellMsgText;
    private TextView orderNoText;
    private TextView userNameText;
    private LinearLayout usedLayout;// 是否隐藏购买用户
    private View usedLineView;
    private TextView expressCompanyText;// 物流快递
    private TextView expressStatusText;
    private TextView expressNoText; // 物流编号
    private TextView expressTimeText;
    private ImageView footerStatusImage;
    private LinearLayout containerLayout;
    private RecyclerView logisticRecycler;
    /**
     * Footer thumbnail of the order-number barcode; clicking it opens the larger barcode dialog.
     */
    ImageView barcodeImage;
    private View expressView;

    private ImageView stateImage;

    private LinearLayout remarksLayout;

    /**
     * Fields below are copied from the first item of the last detail response; the click handlers,
     * payment requests and success navigation read them later, so they are null until a detail
     * response has arrived.
     */
    private OrderSingleEntity orderSingle;
    /**
     * Raw status code: "0" shows the cancel/pay bar, "4" and "5" show the confirm-receipt button.
     */
    private String orderStatus;
    private String orderStatusText;
    private String orderType;
    private String orderNo;
    private String payUrl;
    private String consignAddress;
    private String rawAmount;
    private String payPrice;
    /**
     * Kept so the payment response handler can dismiss the password dialog on success or when the
     * password is reported locked.
     */
    private PayPwdDialog payDialog;
    /**
     * "Y" lets the address area open the address list and "N" shows a notice instead; any other
     * value hides the state icon and makes address clicks do nothing.
     */
    private String canEdit;
    private ProgressBar progressBar;
    /**
     * Address returned by the address list under request code 100; after storing it the activity
     * logs it and reloads the order.
     */
    private AddressEntity.AddressItem selectedAddress;
    /**
     * Footer area whose long press copies the order number to the clipboard.
     */
    View longCopyView;
    /**
     * Current barcode dialog, kept so a new tap dismisses a dialog still showing before building
     * another.
     */
    AlertDialog barcodeDialog;

    @Override
    protected void initView() {
        // The layout is set first because every $(...) lookup below resolves against it.
        setContentView(R.layout.order_activity_orderdetails);
        initToolbar();
        // Registers for greenrobot EventBus delivery to onEvent; onDestroy unregisters, and the
        // two must stay paired or the bus keeps a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        setTheme(R.style.ActionSheetStyleiOS7);
        expandableList = $(R.id.expendlist);
        // Passing null removes the default expand/collapse arrow from the group rows.
        expandableList.setGroupIndicator(null);
        emptyView = $(R.id.empty_view);
        progressBar = $(R.id.progressbar);

        payLayout = $(R.id.ll_cancelOrpay);
        cancelButton = $(R.id.btn_cancel);
        payButton = $(R.id.btn_pay);

        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        goodsConfirmButton = $(R.id.btn_goods_confirm);
        goodsConfirmButton.setOnClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.order_activity_orderdetails_header, null);
        // Header and footer are inflated without a parent and added before setAdapter, because on
        // older platform versions ListView rejects addHeaderView once an adapter is set.
        expandableList.addHeaderView(headerView);
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.order_activity_orderdetails_footer, null);
        expandableList.addFooterView(footerView);

        // The adapter starts with no data; onSuccess later hands it the first order item through
        // updateOrder.
        orderAdapter = new OrderDetailsAdapter(this, null, expandableList);
        expandableList.setAdapter(orderAdapter);

        // 初始化头部View
        userIdText = headerView.findViewById(R.id.tv_user_id);
        userNameText = headerView.findViewById(R.id.tv_user_name);
        userOrderAmountText = (TextView) headerView
                .findViewById(R.id.tv_user_order_amount);
        stateImage = headerView.findViewById(R.id.iv_state);
        consigneeText = headerView.findViewById(R.id.consignee);
        consigneeAddressText = (TextView) headerView
                .findViewById(R.id.consignee_address);
        orderStateTypeText = (TextView) headerView
                .findViewById(R.id.tv_order_state_type);
        usedLayout = headerView.findViewById(R.id.ll_order_used);
        usedLineView = findViewById(R.id.iv_used_line);

        expressCompanyText = (TextView) headerView
                .findViewById(R.id.tv_express_company);
        expressStatusText = (TextView) headerView
                .findViewById(R.id.tv_express_status);
        expressNoText = headerView.findViewById(R.id.tv_express_no);
        expressTimeText = (TextView) headerView
                .findViewById(R.id.tv_express_time);

        logisticRecycler = headerView.findViewById(R.id.rv);
        expressView = headerView.findViewById(R.id.express_view);

        // Address-area clicks go to onClick, where canEdit decides whether the address list opens.
        headerView.findViewById(R.id.view_address).setOnClickListener(this);

        // 初始化尾部布局
        serviceMoneyText = (TextView) footerView
                .findViewById(R.id.tv_service_money);
        totalText = footerView.findViewById(R.id.tv_total);
        totalPvText = footerView.findViewById(R.id.tv_total_pv);

        orderTimeText = footerView.findViewById(R.id.tv_order_time);
        sellMsgText = footerView.findViewById(R.id.et_sell_msg);
        orderNoText = footerView.findViewById(R.id.tv_order_no);
        footerStatusImage = footerView.findViewById(R.id.iv2);
        containerLayout = (LinearLayout) footerView
                .findViewById(R.id.ll_container);

        goodsTotalAmountText = (TextView) footerView
                .findViewById(R.id.tv_goods_total_amount);
        // Footer barcode and copy area are wired later, in onSuccess, once orderNo is known.
        barcodeImage = footerView.findViewById(R.id.iv_yiweima);
        longCopyView = footerView.findViewById(R.id.view_long_copy);
    }

    @Override
    protected void initData() {
        // 从上级页面获取id
        launchIntent = getIntent();
        // Extras are copied into fields so later reloads keep working after launchIntent is
        // reassigned.
        intentOrderNo = launchIntent.getStringExtra("order_no");
        intentOrderType = launchIntent.getStringExtra("order_type");
        // Without a network no request is sent: the list, action buttons and spinner are hidden,
        // and the empty view plus a toast are shown instead.
        if (NetworkUtil.isNetworkAvailable() == false) {
            expandableList.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            goodsConfirmButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(this, R.string.network_unavailable);
            return;
        }
        loadOrderDetail();
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscriber method that greenrobot EventBus calls by name for posted EventEntity objects. The
     * refresh key reloads the order and the close key finishes the activity; the two keys are
     * checked independently.
     */
    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_REFESH".equals(event.key)) {
            loadOrderDetail();
        }
        if ("EVENT_KEY_CLOSE".equals(event.key)) {
            finish();
        }
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        toolBarView.setHeaderText("返回", "订单详情",
                "消息");
        bindBackClick();
        // The right header item starts MainActivity with current_index set to 1.
        toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
            @Override
            public void onHeaderItemClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, MainActivity.class);
                intent.putExtra("current_index", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches each response by request ID after dismissing any progress dialog shown before a
     * payment or address reload.
     */
    @Override
    public void onSuccess(int requestID, String errorNo, Object data) {
        super.onSuccess(requestID, errorNo, data);
        dismissProgressDialog();
        switch (requestID) {
            case 35: // 读取订单详情--扩展列表
                // The field is overwritten even when the cast data is null, so later code always
                // sees the latest response.
                orderSingle = (OrderSingleEntity) data;
                if (orderSingle != null) {
                    // A successful response first makes the list and both action areas visible;
                    // the status checks further down then hide whichever do not apply.
                    if (orderSingle.isSuccess()) {
                        progressBar.setVisibility(View.GONE);
                        expandableList.setVisibility(View.VISIBLE);
                        goodsConfirmButton.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                        orderItems = orderSingle.items; // 订单列表
                        // Only the first item is rendered; an empty or missing list skips this
                        // block, and the check after the outer if then shows the empty view.
                        if (orderItems != null && orderItems.size() > 0) {

                            OrderSingleEntity.OrderSingleItem orderSingleItem = orderItems
                                    .get(0);
                            String useByName = orderSingleItem.use_by_name;// 代客下单用户
                            final String consignee = orderSingleItem.consignee;// 收件人
                            String tel = orderSingleItem.tel;
                            consignAddress = orderSingleItem.consign_addr;// 配货地址
                            String freight = orderSingleItem.freight;// 运费
                            String orderDate = orderSingleItem.order_date;
                            String message = orderSingleItem.message;// 卖家留言
                            String payAmt = orderSingleItem.pay_amt;
                            rawAmount = orderSingleItem.raw_amt;// 商品总金额
                            payPrice = orderSingleItem.pay_price;// 应付金额
                            String totalPV = orderSingleItem.total_pv;// 应付积分
                            orderStatus = orderSingleItem.order_status;
                            orderStatusText = orderSingleItem.order_status_val;
                            orderType = orderSingleItem.order_type;
                            orderNo = orderSingleItem.order_no;
                            payUrl = orderSingleItem.pay_url;
                            List<OrderSingleEntity.OrderSingleItem.LogisticInfo> logistics = orderSingleItem.logistics;
                            canEdit = orderSingleItem.is_can_edit;

                            // 关联单号
                            List<OrderSingleEntity.ProcessInfo> subitems = orderSingleItem.subitems;
                            // Related service numbers: each ProcessInfo becomes one row with its
                            // type followed by its number in full-width parentheses. The container
                            // is cleared first, so a reload does not duplicate rows.
                            remarksLayout = $(R.id.ll_remarks);
                            if (subitems != null && subitems.size() > 0) {
                                remarksLayout.setVisibility(View.VISIBLE);
                                LinearLayout ll_remark = $(R.id.ll_remarks_content);
                                ll_remark.removeAllViews();
                                LayoutInflater mInflater = LayoutInflater.from(this);
                                for (int i = 0; i < subitems.size(); i++) {
                                    OrderSingleEntity.ProcessInfo processInfo = subitems.get(i);
                                    View  view = mInflater.inflate(R.layout.item_text_view, ll_remark, false);
                                    TextView remark = view.findViewById(R.id.tv_remarks);
                                    String process_type_val = processInfo.process_type_val;
                                    String process_service_no = processInfo.process_service_no;
                                    remark.setText(process_type_val + "（" + process_service_no + "）");
                                    ll_remark.addView(view);
                                }

                            }else {
                                remarksLayout.setVisibility(View.GONE);
                            }


                            // A non-empty use_by_name shows the buyer row, which may still be
                            // hidden below when the status is "0".
                            if (TextUtils.isEmpty(useByName) == true) {
                                usedLayout.setVisibility(View.GONE);
                                usedLineView.setVisibility(View.GONE);
                            } else {
                                usedLayout.setVisibility(View.VISIBLE);
                                usedLineView.setVisibility(View.VISIBLE);
                                userNameText.setText(useByName);
                            }

                            // 配送后，显示物流信息
                            if (logistics != null && logistics.size() != 0) {
                                // Logistics rows appear only for a non-empty list; a new adapter
                                // and layout manager are attached on each load, and child clicks
                                // are routed to onItemChildClick.
                                logisticRecycler.setVisibility(View.VISIBLE);
                                expressView.setVisibility(View.VISIBLE);
                                LogisticAdapter logisticAdapter = new LogisticAdapter(R.layout.ac_logistic_item, logistics);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                                logisticRecycler.setLayoutManager(layoutManager);
                                logisticRecycler.setAdapter(logisticAdapter);
                                logisticAdapter.setOnItemChildClickListener(this);
                            } else {
                                logisticRecycler.setVisibility(View.GONE);
                                expressView.setVisibility(View.GONE);
                            }

                            // Coupons come from subitems3; each row shows the name and the amount
                            // prefixed with a minus and a yuan sign, e.g. amount 5 gives "-￥5".
                            List<OrderSingleEntity.CouponItem> coupon_list = orderSingleItem.subitems3;
                            // 优惠券信息
                            if (coupon_list != null && coupon_list.size() > 0) {
                                containerLayout.removeAllViews();
                                for (int i = 0; i < coupon_list.size(); i++) {
                                    OrderSingleEntity.CouponItem couponItem = coupon_list
                                            .get(i);
                                    View view = LayoutInflater.from(this).inflate(
                                            R.layout.orderdetails_item_coupons,
                                            null);
                                    TextView couponsName = (TextView) view
                                            .findViewById(R.id.tv_coupons_name);
                                    TextView couponsAmount = (TextView) view
                                            .findViewById(R.id.tv_coupons_amount);
                                    String coupon_name = couponItem.coupon_name;
                                    String coupon_amount = couponItem.coupon_amount;
                                    couponsName.setText(coupon_name);
                                    couponsAmount.setText("-￥" + coupon_amount);
                                    containerLayout.addView(view);
                                }
                            }

                            // For status "0" the pay bar and footer status image are shown and the
                            // buyer row is hidden. For "4" or "5" the confirm button is shown and
                            // the pay bar hidden, and any other value hides both. With a null
                            // order_status neither check runs, so both stay visible as set above.
                            if (orderStatus != null) {
                                if (orderStatus.equals("0")) {
                                    usedLayout.setVisibility(View.GONE);
                                    // 待付款
                                    footerStatusImage.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.VISIBLE);
                                } else {
                                    // 其他
                                    payLayout.setVisibility(View.GONE);
                                    footerStatusImage.setVisibility(View.GONE);
                                    payLayout.setVisibility(View.GONE);
                                }
                                if (orderStatus.equals("5") || orderStatus.equals("4")) {
                                    // 显示确认收货按钮
                                    goodsConfirmButton.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.GONE);
                                } else {
                                    goodsConfirmButton.setVisibility(View.GONE);
                                }
                            }
                            orderStateTypeText.setText(orderStatusText);
                            consigneeText.setText(consignee + "-" + tel);
                            consigneeAddressText.setText(consignAddress);
                            // Freight is parsed as a double and passed through
                            // NetworkUtil.formatAmount with 2 before the yuan sign is prepended;
                            // the goods total below goes through the same steps.
                            serviceMoneyText.setText(String.valueOf("￥"
                                    + NetworkUtil.formatAmount(
                                    Double.valueOf(freight), 2)));

                            // The same Y/N values gate the address click in onClick: Y shows the
                            // edit icon, N the other icon, and anything else hides it.
                            if ("Y".equals(canEdit) || "N".equals(canEdit)) {
                                stateImage.setVisibility(View.VISIBLE);
                                if ("Y".equals(canEdit)) {
                                    stateImage.setImageResource(R.mipmap.edit_001);
                                } else {
                                    stateImage.setImageResource(R.drawable.icon_ii);
                                }
                            } else {
                                stateImage.setVisibility(View.GONE);
                            }

                            // -1 marks "no amount". If payPrice fails to parse, the value stays
                            // negative and the total is blanked, and a parsed negative price is
                            // blanked too. For payPrice "12.5" the total shows ￥ followed by
                            // formatAmount(12.5, 2).
                            double mmAmt = -1;
                            if (mmAmt < 0) {
                                try {
                                    mmAmt = Double.valueOf(payPrice);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mmAmt < 0) {
                                totalText.setText("");
                            } else {
                                totalText.setVisibility(View.VISIBLE);
                                totalText.setText("￥"
                                        + NetworkUtil.formatAmount(mmAmt, 2));
                            }
                            goodsTotalAmountText.setText(String.valueOf("￥"
                                    + NetworkUtil.formatAmount(
                                    Double.valueOf(rawAmount), 2)));
                            orderTimeText.setText(orderDate);
                            CommonUtils.setLabelText(totalPvText, totalPV);
                            // An empty seller message is shown as the literal 无.
                            if (StringUtil.isEmpty(message) == true) {
                                sellMsgText.setText("无");
                            } else {
                                sellMsgText.setText(message);
                            }
                            orderNoText.setText(orderNo);
                            // A long press copies orderNo and shows a toast. Returning false
                            // leaves the event unconsumed, so a normal click can still follow.
                            longCopyView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (!StringUtil.isEmpty(orderNo)) {
                                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        clipboardManager.setText(orderNo);
                                        ToastUtil.showShort(OrderDetailsActivity.this, "复制成功");
                                    }
                                    return false;
                                }
                            });
                            // The barcode is regenerated from orderNo on every load; when
                            // createBarcode returns null, the previous image stays.
                            Bitmap barcode = createBarcode(orderNo);
                            if (barcode != null) {
                                barcodeImage.setImageBitmap(barcode);
                            }
                            // Clicks reach onClick under iv_yiweima, which opens the enlarged
                            // barcode dialog.
                            barcodeImage.setOnClickListener(this);

                            // The raw pay_amt string is shown without number formatting, unlike
                            // the footer totals. Afterwards the first item goes to
                            // OrderDetailsAdapter.updateOrder so the list rows reflect this
                            // response.
                            userOrderAmountText.setText("￥" + payAmt);
                            // 更新ui数据
                            orderAdapter.updateOrder(orderSingleItem);
                        }
                    } else {
                        ToastUtil.showLong(this, "加载失败");
                    }
                }

                // Decided from the orderItems field, so a response whose isSuccess is false after
                // an earlier success keeps the old content and hides the empty view.
                if (orderItems != null && orderItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);// 隐藏无菜单View
                } else {
                    emptyView.setVisibility(View.VISIBLE);// 显示无菜单View
                    expandableList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }

                break;
            // On success shows a cancel-success toast and closes this screen; otherwise shows the
            // server message.
            case 62: {
                dismissProgressDialog();
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    ToastUtil.showLong(OrderDetailsActivity.this, " 取消订单成功");
                    finish();
                } else {
                    ToastUtil.showLong(this, baseEntity.msg);
                }
                break;
            }
            // On success shows 已确认 and finishes; otherwise shows a generic failure toast rather
            // than the server message.
            case 105:
                BaseEntity entity = (BaseEntity) data;
                dismissProgressDialog();
                if (entity.isSuccess()) {
                    ToastUtil.showLong(this, "已确认");
                    finish();
                } else ToastUtil.showLong(this, "加载失败");
                break;
            // Request 23 has no body of its own and falls through to the 138 branch; the pay_type
            // extra set there tells them apart, 2 for 23 and 3 for 138.
            case 23:

            case 138: {
                dismissProgressDialog();
                MapEntity baseEntity = (MapEntity) data;
                if (baseEntity.isSuccess()) {
                    List<Map<String, String>> map = baseEntity.items;
                    // Reuses launchIntent for OrderSuccessActivity, passing payPrice, orderNo and
                    // orderType from the last detail response.
                    launchIntent = new Intent(OrderDetailsActivity.this,
                            OrderSuccessActivity.class);
                    launchIntent.putExtra("pay_price", payPrice);
                    launchIntent.putExtra("pay_order_id", orderNo);
                    if (requestID == 138) {
                        launchIntent.putExtra("pay_type", 3);
                    } else if (requestID == 23) {
                        launchIntent.putExtra("pay_type", 2);
                    }
                    launchIntent.putExtra("order_type", orderType);
                    startActivity(launchIntent);
                    finish();

                    if (payDialog != null)
                        payDialog.dismiss();
                } else {
                    // Ret code 200127 closes the password dialog and offers to start
                    // VerifyMobileActivity with key_type 7 when the callback reports -1. In every
                    // failure case the server message is also toasted.
                    if ("200127".equals(baseEntity.ret)) {
                        if (payDialog != null)
                            payDialog.dismiss();
                        DialogFactory.getInstance().showConfirm(OrderDetailsActivity.this, null, "支付密码已被锁定，请3小时后再试，您可以改用快钱支付或者找回支付密码。", "取消", "找回支付密码", new DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                if (which == -1) {
                                    Intent intent = new Intent(OrderDetailsActivity.this, VerifyMobileActivity.class);
                                    intent.putExtra("key_type", "7");
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                    ToastUtil.showLong(OrderDetailsActivity.this,
                            baseEntity.msg);
                }
                break;
            }
        }
    }

    /**
     * 生成条形码
     *
     * @param orderNo
     */
    public Bitmap createBarcode(String orderNo) {
        // Encodes orderNo as a CODE_128 barcode requested at 80% by 20% of the screen width, e.g.
        // 864 by 216 on a 1080-pixel-wide screen, and copies the bit matrix into an ARGB_8888
        // bitmap. Any exception during encoding is caught and null is returned, so callers check
        // for null.
        int screenWidth = NetworkUtil.getScreenWidth(this);
        Bitmap bitmap = null;
        try {
            BitMatrix result = new MultiFormatWriter().encode(orderNo, BarcodeFormat.CODE_128,
                    (int) (screenWidth * 0.8), (int) (screenWidth * 0.2));
            // The actual size is read back from the matrix, because the writer may return
            // dimensions other than those requested.
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Row-major index: pixel (x, y) sits at y*w + x, matching the stride w passed to
                // setPixels. Set modules become opaque black and others stay 0, which is fully
                // transparent.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // 只绘制黑色模块，其余保持透明
                    if (result.get(x, y)) {
                        pixels[offset + x] = 0xFF000000;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Toasts a failure message per request ID, with none for 138 here, then applies the same
     * empty-view rule as onSuccess based on orderItems.
     */
    @Override
    public void onFailure(int requestId, String errorNo) {
        super.onFailure(requestId, errorNo);
        dismissProgressDialog();
        progressBar.setVisibility(View.GONE);
        if (35 == requestId) {
            ToastUtil.showShort(this, "加载失败");
        } else if (62 == requestId) {
            ToastUtil.showShort(this, "取消失败");
        } else if (23 == requestId) {
            ToastUtil.showShort(this, "支付失败");
        } else if (105 == requestId) {
            ToastUtil.showShort(this, "确认失败");
        }
        if (orderItems != null && orderItems.size() > 0) {
            emptyView.setVisibility(View.GONE);// 隐藏无菜单View
        } else {
            emptyView.setVisibility(View.VISIBLE);// 显示无菜单View
            expandableList.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Result code 200 with request code 100 comes back from the address list started in onClick.
     * The chosen address is read from the select extra, and the order is reloaded behind a
     * blocking progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (200 == resultCode && 100 == requestCode) { // 收货地址
            selectedAddress = (AddressEntity.AddressItem) data.getSerializableExtra("select");
            Logger.logDebug("xxx", selectedAddress.toString());
            if (NetworkUtil.isNetworkAvailable()) {
                showProgressDialog("请稍候...", false);
                loadOrderDetail();
            }

        } else if (879 == resultCode) {
            // Result code 879 from any request code also reloads, without the progress dialog.
            if (NetworkUtil.isNetworkAvailable()) {
                loadOrderDetail();
            }
        }
    }

    /**
     * 显示条形码
     */
    public void showBarcodeDialog() {

        // Shows the order number and its barcode in a dark dialog at the bottom of the screen, at
        // full screen width; a dialog already showing is dismissed first.
        if (barcodeDialog != null && barcodeDialog.isShowing() == true) {
            barcodeDialog.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.yiweima, null);
        barcodeDialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_DARK).create();
        // The dialog is shown before setContentView on its window because AlertDialog installs its
        // own layout when first shown, which would replace content set earlier.
        barcodeDialog.show();
        Window window = barcodeDialog.getWindow();
        window.setContentView(view);
        barcodeDialog.setCanceledOnTouchOutside(true);
        ImageView iywImage = view.findViewById(R.id.iv_ywm);
        TextView ywmNo = view.findViewById(R.id.ywm_no);
        // Concatenating with an empty string turns a null orderNo into the text null instead of
        // throwing.
        ywmNo.setText("" + orderNo);
        Bitmap barcode = createBarcode(orderNo);
        if (barcode != null) {
            iywImage.setImageBitmap(barcode);
        }
        // The window width is forced to the screen width after the content is set, then gravity
        // moves the window to the bottom.
        WindowManager.LayoutParams params = window.getAttributes();
        final int width = NetworkUtil.getScreenWidth(this);
        params.width = width;
        window.setAttributes(params);
        barcodeDialog.show();
        window.setGravity(Gravity.BOTTOM);
    }


    /**
     * Routes clicks from the cancel, pay and confirm buttons, the footer barcode and the header
     * address area.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel asks for confirmation and sends the cancel request with orderNo only when the
            // callback reports -1.
            case R.id.btn_cancel:// 取消订单
                DialogFactory.getInstance().showMessage(this, null, "确认取消该订单?", new DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        if (which == -1) {
                            // 取消订单
                            ApiManager.getInstance().getMemberRecordApi().cancelOrder(OrderDetailsActivity.this, orderNo);
                        }
                    }
                });
                break;
            case R.id.btn_pay:
                // 去付款
                if (CommonUtils.isUserTypeTwo()) {
                    // When CommonUtils.isUserTypeTwo() is true, the action sheet is skipped: after
                    // confirmation the user goes straight to FastPayActivity with payUrl, and this
                    // screen finishes.
                    DialogFactory.getInstance().showMessage(this, "", getString(R.string.visitor_pay_tip), new DialogCallback() {
                        @Override
                        public void onResult(int which) {
                            if (-1 == which) {
                                Intent intent = new Intent(OrderDetailsActivity.this, FastPayActivity.class);
                                intent.putExtra("title",getString(R.string.pay_kj));
                                intent.putExtra("url", payUrl);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    return;
                }
                // Position 0 opens FastPayActivity with payUrl and finishes, positions 1 and 2 ask
                // for the pay password, and position 3 opens RechargeActivity2 with rawAmount and
                // orderNo. The cancel button and other positions do nothing.
                ActionSheetDialog.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(R.array.pay_type)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheetDialog.ActionSheetListener() {
                            @Override
                            public void onItemClick(ActionSheetDialog dialog, final int position) {
                                Intent intent;
                                switch (position) {
                                    case 3:
                                        startActivity(new Intent(OrderDetailsActivity.this, RechargeActivity2.class)
                                                .putExtra("money", rawAmount)
                                                .putExtra("code", orderNo));
                                        break;
                                    case 0:
                                        intent = new Intent(OrderDetailsActivity.this, FastPayActivity.class);
                                        intent.putExtra("title",getString(R.string.pay_kj));
                                        intent.putExtra("url", payUrl);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case 1:
                                    case 2:
                                        // The dialog is stored in payDialog so onSuccess can
                                        // dismiss it. Once the password is complete, a blocking
                                        // progress dialog is shown, then position 1 calls recharge
                                        // and position 2 calls payCarByAlipay, both with rawAmount
                                        // and orderNo.
                                        payDialog = new PayPwdDialog(OrderDetailsActivity.this, new PayPwdDialog.PayPwdListener() {
                                            @Override
                                            public void onComplete(String pwd, boolean isCompleted) {
                                                if (isCompleted) {
                                                    showProgressDialog("请稍候...", false);
                                                    if (position == 1)
                                                        ApiManager.getInstance().getContractApiAlt().recharge(OrderDetailsActivity.this, rawAmount, orderNo, pwd);
                                                    else if (position == 2)
                                                        ApiManager.getInstance().getMallApi().payCarByAlipay(OrderDetailsActivity.this, AppSettings.getInstance().getUserInfo().getUserId(), orderNo, rawAmount, pwd);
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        }, true);
                                        payDialog.show();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheetDialog dialog, boolean isCancel) {
                            }
                        }).show();
                break;
            case R.id.btn_goods_confirm:// 确认收货
                // Confirm receipt sends orderNo together with the status from the last detail
                // response.
                ApiManager.getInstance().getMemberRecordApi().confirmOrder(this, orderNo, orderStatus);
                break;
            case R.id.iv_yiweima:// 点击显示条形码Dialog
                showBarcodeDialog();
                break;
            // Mirrors the canEdit icon logic: Y with a non-empty orderNo opens AddressListActivity
            // for a result under request code 100, N only shows a toast, and other values do
            // nothing.
            case R.id.view_address:
                if ("Y".equals(canEdit) || "N".equals(canEdit)) {
                    stateImage.setVisibility(View.VISIBLE);
                    if ("Y".equals(canEdit)) {
                        if (!StringUtil.isEmpty(orderNo)) {
                            Intent addListIntent = new Intent(this, AddressListActivity.class);
                            addListIntent.putExtra("return_data", true);
                            addListIntent.putExtra("isChangeAdd", true);
                            addListIntent.putExtra("order_no", orderNo);
                            startActivityForResult(addListIntent, 100);
                        }
                    } else {
                        ToastUtil.showShort(this, " 订单状态特殊，无法更改收货信息");
                    }
                }
                break;
        }
    }

    /**
     * 请求网络加载订单详情
     */
    private void loadOrderDetail() {
        // Resets the screen to a loading state with only the spinner visible, then requests the
        // order with the number and type from the launching intent; the response branch re-shows
        // whatever applies.
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        expandableList.setVisibility(View.GONE);
        payLayout.setVisibility(View.GONE);
        goodsConfirmButton.setVisibility(View.GONE);
        ApiManager.getInstance().getMemberRecordApi().getOrder(this, intentOrderNo, intentOrderType);
    }

    /**
     * Opens WuLiu_QueryActivity for the tapped logistics row, passing its name, time, status, code
     * and number plus the current orderNo; a null item is ignored.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        OrderSingleEntity.OrderSingleItem.LogisticInfo logisticItem = (OrderSingleEntity.OrderSingleItem.LogisticInfo) adapter.getItem(i);
        if(logisticItem != null){
            Intent intent = new Intent(this, WuLiu_QueryActivity.class);
            intent.putExtra("logistic_name", logisticItem.logistic_name);
            intent.putExtra("logistic_time", logisticItem.logistic_time);
            intent.putExtra("logistic_status", logisticItem.logistic_status);
            intent.putExtra("order_no", orderNo);
            intent.putExtra("logistic_code", logisticItem.logistic_code);
            intent.putExtra("logistic_no", logisticItem.logistic_no);
            startActivity(intent);
        }
    }
}
