/*
 * Shows the progress of one after-sales return request and links onward to the logistics form,
 * order details and after-sales application screens. initView takes a title and an opaque
 * data_string from the starting intent and binds the views. initData shows a loading dialog and
 * sends data_string to getServiceDetail, passing this activity as the callback. onSuccess or
 * onFailure closes the dialog. A code-82 reply is parsed into a ServiceStatusEntity whose first
 * service item and first goods item fill the text views and the header image.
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
import com.quamevio.dejiaassistant.json.JsonUtil;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 退货进度
 */
public class Return_MoneyOrGoods_ProgressActivity extends ToolBarActivity implements View.OnClickListener {

    private Dialog loadingDialog;
    private TextView orderDetailsButton;
    private TextView cancelBackGoodsButton;
    private String title;
    private TextView amountView;
    private TextView backAddressView;
    /**
     * Quantity from the first goods item of the last reply; it is written into both the amount
     * view and the refund-number view.
     */
    private String goodsCount;
    private TextView goodsNameView;
    /**
     * Parsed reply kept from the last code-82 callback; it is replaced on every such reply.
     */
    private ServiceStatusEntity serviceStatus;
    private TextView refundNumView;
    private DisplayImageOptions imageOptions;
    private ImageView headImage;
    private TextView specView;
    private Button writeLogisticButton;
    /**
     * Raw string handed in by the caller. It is sent unchanged as the service-detail request
     * argument and forwarded to the logistics form, so it is set in initView before initData uses
     * it.
     */
    private String dataString;

    /**
     * Shared by every click branch; each click overwrites it before startActivity, so it never
     * carries extras from an earlier click.
     */
    private Intent intent;
    private TextView afterOrderView;
    private TextView askForTimeView;
    private TextView processTypeView;
    private TextView refundCauseView;
    private TextView step1TimeView;
    private TextView step2TimeView;
    private TextView step3TimeView;
    private TextView step4TimeView;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");//传递过来的字符串信息
        dataString = intent.getStringExtra("data_string");

        // The layout must be set before bindViews, because every findViewById call there searches
        // this content view.
        setContentView(R.layout.order_activity_return_progress);

        // 绑定组件
        bindViews();
    }

    private void bindViews() {
        // Uses the title read in initView, so bindViews must run after that read.
        toolBarView.setTitle("返回", title, null);

        //绑定标题栏
        bindBackClick();

        //顶部部分
        headImage = findViewById(R.id.civ_head);
        goodsNameView = findViewById(R.id.tv_goods_name);
        specView = findViewById(R.id.tv_guige);
        amountView = findViewById(R.id.tv_amount);

        //底部部分
        TextView returnProgressTitle = findViewById(R.id.step1);

        //退货进度时间
        step1TimeView = findViewById(R.id.step1_time);
        step2TimeView = findViewById(R.id.step2_time);
        backAddressView = findViewById(R.id.back_address);
        step3TimeView = findViewById(R.id.step3_time);
        writeLogisticButton = findViewById(R.id.btn_write_wuliu_info);
        // This activity is the single listener for all three buttons; onClick tells them apart by
        // view id.
        writeLogisticButton.setOnClickListener(this);
        step4TimeView = findViewById(R.id.step4_time);

        //底部信息的订单状态信息
        afterOrderView = findViewById(R.id.tv_after_order);
        askForTimeView = findViewById(R.id.tv_askfor_time);
        refundCauseView = findViewById(R.id.tv_refund_cause);
        processTypeView = findViewById(R.id.tv_process_type);
        refundNumView = findViewById(R.id.tv_refund_num);

        //操作按钮
        orderDetailsButton = findViewById(R.id.btn_order_details);
        cancelBackGoodsButton = findViewById(R.id.btn_cancel_backgoods);
        cancelBackGoodsButton.setOnClickListener(this);
        orderDetailsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_write_wuliu_info:
                //填写物流信息;
                intent = new Intent(this, Write_WuLiu_InfoActivity.class);
                // Only the logistics form gets the request string and title; the other two screens
                // start with no extras.
                intent.putExtra("data_string", dataString);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
            case R.id.btn_order_details:
                //跳转到订单详情界面
                intent = new Intent(this, OrderDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_cancel_backgoods:
                //跳转到申请售后界面
                intent = new Intent(this, ApplyTKActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void initData() {
        //初始化DisplayImageOptions
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnLoading(R.drawable.ic_empty).build();

        //显示dialog
        loadingDialog = DialogFactory.getInstance().showProgress(this, "正在加载中...");

        // The reply comes back through onSuccess or onFailure below, both of which close the
        // dialog created just above.
        ApiManager.getInstance().getMemberRecordApi().getServiceDetail(this, dataString);

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        super.onSuccess(code, msg, data);
        Logger.logDebug("Return_MoneyOrGoods_ProgressActivity", "售后服务进度_data====>" + data);
        // Every reply closes the dialog; only code 82 fills the page.
        //关闭加载框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (code) {
            case 82:
                // The entity is built from the msg string, not from the data object, so msg must
                // hold the reply JSON for code 82.
                serviceStatus = JsonUtil.fromJson(msg, ServiceStatusEntity.class);
                if (serviceStatus.isSuccess()) {
                    //关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    List<ServiceStatusEntity.ServiceStatusItem> serviceStatusItems = serviceStatus.items;
                    // When the list is null or empty, the views keep whatever the layout shows;
                    // only the first item is ever displayed.
                    if (serviceStatusItems != null && serviceStatusItems.size() > 0) {
                        ServiceStatusEntity.ServiceStatusItem serviceStatusItem = serviceStatusItems.get(0);
                        String apply_reason = serviceStatusItem.apply_reason;//申请原因
                        String apply_time = serviceStatusItem.apply_time;//申请时间
                        String apply_type = serviceStatusItem.apply_type;//申请类型
                        String service_no = serviceStatusItem.service_no;//服务单号

                        askForTimeView.setText(apply_time);
                        refundCauseView.setText(apply_reason);
                        processTypeView.setText(apply_type);
                        afterOrderView.setText(service_no);

                        List<ServiceStatusEntity.LogisticItem> logisticItems = serviceStatusItem.subitems1;
                        String content;
                        String logistic_code;
                        String logistic_name;//物流名称
                        String logistic_no;
                        String oper_type;
                        String process_time;
                        String refer_amount;
                        String title;
                        // Only the first logistics entry is read, and its fields stay in locals.
                        if (logisticItems != null && logisticItems.size() > 0) {
                            ServiceStatusEntity.LogisticItem logisticItem = logisticItems.get(0);
                            content = logisticItem.content;
                            logistic_code = logisticItem.logistic_code;
                            logistic_name = logisticItem.logistic_name;
                            logistic_no = logisticItem.logistic_no;
                            oper_type = logisticItem.oper_type;
                            process_time = logisticItem.process_time;
                            refer_amount = logisticItem.refer_amount;
                            title = logisticItem.title;
                        }
                        List<ServiceStatusEntity.GoodsItem> goodsItems = serviceStatusItem.subitems2;
                        String attr_item_name;//服务商品属性值
                        String goods_code;//商品编码
                        String goods_coderms;
                        String goods_name;//商品名称
                        List<String> goods_pic;//图片
                        // As with the service item, only the first goods entry is used; a null or
                        // empty list leaves the goods views untouched.
                        if (goodsItems != null && goodsItems.size() > 0) {
                            ServiceStatusEntity.GoodsItem goodsItem = goodsItems.get(0);
                            attr_item_name = goodsItem.attr_item_name;
                            goods_code = goodsItem.goods_code;
                            goods_coderms = goodsItem.goods_coderms;
                            goodsCount = goodsItem.goods_count;//数量
                            goods_name = goodsItem.goods_name;
                            goods_pic = goodsItem.goods_pic;
                            if (goods_pic != null && goods_pic.size() > 0
                                    && goods_pic.get(0) != null
                                    && (goods_pic.get(0).contains("http://") || goods_pic.get(0).contains("https://"))) {
                                ImageLoader.getInstance().displayImage(goods_pic.get(0), headImage, imageOptions);
                            }

                            goodsNameView.setText(goods_name);
                            specView.setText(attr_item_name);
                            amountView.setText(goodsCount);
                            refundNumView.setText(goodsCount);
                        }
                    }
                } else {
                    // A parsed reply with isSuccess false shows the message text carried in the
                    // reply.
                    ToastUtil.showLong(this, serviceStatus.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Any failed request gets the same fixed network-error toast, whatever code or message
        // arrived.
        ToastUtil.showLong(this, "网络错误");
    }
}
