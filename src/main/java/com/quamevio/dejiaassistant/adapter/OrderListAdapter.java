/*
 * Shows a list of orders in four row layouts and handles the pay and cancel buttons on unpaid
 * rows. getView takes the layout from getItemViewType, which checks whether the order has more
 * than one picture and whether it is unpaid. getView fills the common header, then the fields for
 * that type, and gives unpaid rows an OrderClickListener. That listener shows the dialogs and
 * sends requests through ApiManager, with this adapter as the callback. Before each request it
 * stores the order number, price, type and pay type in fields, and onSuccess reads them back.
 * updateOrderStatus edits or removes a held order.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.OrderSuccessActivity;
import com.quamevio.dejiaassistant.activity.RechargeActivity2;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.quamevio.dejiaassistant.view.GiftImageSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements RequestCallback {
    /**
     * Used to inflate layouts, read resources, show dialogs and start activities. The pay button
     * casts it to FragmentActivity, so a context of any other kind fails with ClassCastException
     * when the action sheet opens.
     */
    private Context context;
    /**
     * The list given to setOrders is kept by reference, not copied. updateOrderStatus changes it
     * in place, so the caller's list changes too.
     */
    List<OrderListEntity.OrderListItem> orderItems;
    private LayoutInflater inflater;
    /**
     * payPrice, orderNo, orderType and payType are set just before a password payment is sent.
     * onSuccess reads them later, so they always describe the payment confirmed most recently.
     */
    private String payPrice;
    private String orderNo;
    private String orderType;
    private Dialog loadingDialog = null;
    /**
     * Kept so that onSuccess can clear its input after a failed payment, or dismiss it after
     * success or a lock.
     */
    PayPwdDialog payDialog;
    /**
     * Set from the row's order just before cancelOrder is sent. onSuccess reads it to name the
     * cancelled order in the EventBus map.
     */
    private String cancelOrderNo;
    /**
     * The values actually assigned are 2, when action-sheet item 2 is chosen, and 3, when item 1
     * is chosen. The value is passed on to OrderSuccessActivity as "pay_type".
     */
    private int payType;// 1、快捷支付 2、合规余额 3、合规现金券

    public OrderListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list by reference and redraws at once. Passing null makes getCount return 0.
     */
    public void setOrders(List<OrderListEntity.OrderListItem> data) {
        orderItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type combines two tests: more than one picture, and order_status "0". For
        // example, three pictures with status "0" gives 3, and one picture with status "2" gives
        // 0. Types 2 and 3 therefore guarantee pic.size() > 1, which getView depends on when it
        // reads pic.get(1).
        OrderListEntity.OrderListItem entity = orderItems.get(position);
        List<String> pics = entity.pic;
        // type:1 单品待付款 ，0 单品普通，2多品普通，3多品待付款
        if (pics != null && pics.size() > 1) {
            if ("0".equals(entity.order_status)) {
                return 3;
            }
            return 2;
        } else {
            if ("0".equals(entity.order_status)) {
                return 1;
            }
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return (0 to 3). The list recycles a
        // convertView only into a row of the same type, so each reused view already has the right
        // layout.
        return 4;
    }

    @Override
    public int getCount() {
        // Returns 0 until setOrders has been given a non-null list.
        return orderItems != null ? orderItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list is set or the position is past the end.
        return orderItems != null && orderItems.size() > position ? orderItems
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Inflates only when there is no view to reuse. A recycled view has the same type, so its
        // layout already matches and only the contents below are rebound.
        if (convertView == null) {
            switch (type) {
                case 0:// 单品普通
                    convertView = inflater.inflate(
                            R.layout.adapter_myorder_single_normal, null);
                    break;
                case 1:// 单品待付款
                    convertView = inflater.inflate(
                            R.layout.adapter_myorder_single_waitpay, null);
                    break;
                case 2:// 多品普通
                    convertView = inflater.inflate(
                            R.layout.adapter_myorder_multi_normal, null);
                    break;
                case 3:// 多品待付款
                    convertView = inflater.inflate(
                            R.layout.adapter_myorder_multi_waitpay, null);
                    break;
            }
        }

        // These views exist in all four layouts, so the header, price and first picture are bound
        // the same way for every type.
        TextView tvOrderNo = ViewCache.get(convertView, R.id.tv_id);
        TextView tvStatus = ViewCache.get(convertView, R.id.tv_status);
        TextView tvOrderPrice = ViewCache.get(convertView,
                R.id.tv_order_amount);
        TextView tvOrderPV = ViewCache.get(convertView, R.id.tv_pv);
        ImageView imageView1 = ViewCache.get(convertView, R.id.iv_goods_1);

        OrderListEntity.OrderListItem entity = orderItems.get(position);

        String channelName = "";
        if (!StringUtil.isEmpty(entity.order_source)) {
            channelName = entity.order_source;
        }
        // When order_source is empty, the brackets stay and are empty, for example "订单号：123（）".
        tvOrderNo.setText("订单号：" + entity.order_no
                + "（" + channelName + "）");
        tvStatus.setText(entity.order_status_val);
        // A use_status of "1" turns the order number red. Every other value, including null, sets
        // gray, so a recycled row never keeps the red color.
        if ("1".equals(entity.use_status)) {
            tvOrderNo.setTextColor(context.getResources().getColor(
                    R.color.common_red2));

        } else {
            tvOrderNo.setTextColor(context.getResources().getColor(
                    R.color.textcolor_gray));
        }

        // Unlike the per-item prices below, this parse has no try block. pay_price must therefore
        // be a numeric string, or Double.valueOf throws and the row is not built.
        tvOrderPrice.setText("¥" + NetworkUtil.formatNumber(Double.valueOf(entity.pay_price), 2));
        String raw_pv = entity.raw_pv;
        // The label in front of raw_pv comes from ModelEnginePrefs, so the header reads as
        // "(label：value)".
        tvOrderPV.setText("(" + ModelEnginePrefs.getInstance().getPv() + "：" + raw_pv + ")");

        // Reset to the placeholder first so that a recycled row does not show the previous order's
        // picture while the new one loads, or when there is no URL.
        imageView1.setImageResource(R.drawable.ic_empty);
        String imageUrl = null;
        if (entity.pic != null && entity.pic.size() > 0) {
            imageUrl = entity.pic.get(0);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView1,
                    MyApplication.getInstance().getBgImageOptions());
        }

        // These stay null unless the row is unpaid (type 1 or 3). The listener is attached only
        // when they are set.
        TextView tv_right1 = null;
        TextView tv_right2 = null;
        switch (type) {
            case 0:// 单品普通
                // 设置物流
                TextView tv_logistic_status = ViewCache.get(convertView,
                        R.id.tv_logistic_status);
                View view_logistic_status = ViewCache.get(convertView,
                        R.id.view_logistic_status);
                // Visibility is decided by logistic_status, but the text shown comes from
                // logistic_note.
                if (TextUtils.isEmpty(entity.logistic_status)) {
                    tv_logistic_status.setVisibility(View.GONE);
                    view_logistic_status.setVisibility(View.GONE);
                } else {
                    tv_logistic_status.setVisibility(View.VISIBLE);
                    view_logistic_status.setVisibility(View.VISIBLE);
                    tv_logistic_status.setText(entity.logistic_note);
                }
            // Case 0 has no break, so a single normal row also runs this block after its logistic
            // section. Both single-item types show the first sub-item this way.
            case 1:
                // 只有待付款订单有取消和支付按钮
                if (type == 1) {
                    tv_right1 = ViewCache.get(convertView,
                            R.id.tv_cancel_order);
                    tv_right2 = ViewCache.get(convertView, R.id.tv_pay);
                }
                TextView tvProdName = ViewCache.get(convertView,
                        R.id.tv_goods_name);
                TextView tvPrice = ViewCache.get(convertView,
                        R.id.tv_goods_price);
                TextView tvProdSize = ViewCache.get(convertView,
                        R.id.tv_goods_attr);
                TextView tvCount = ViewCache.get(convertView,
                        R.id.tv_goods_count);

                // Single-item rows show only the first sub-item, so subitems must hold at least
                // one entry.
                OrderListEntity.GoodsItem prodEntity = entity.subitems.get(0);
                // For order_type "4" the combined_* fields are used, falling back to goods_name
                // and goods_count when they are empty. The attribute line is hidden.
                if ("4".equals(entity.order_type)) {
                    // 赠品
                    if ("Y".equals(prodEntity.is_gift)) {
                        // The leading "-" is a placeholder. The GiftImageSpan covers only that
                        // first character (0 to 1), so the gift icon sits in front of the name.
                        SpannableString spannableString = new SpannableString("-" + prodEntity.combined_name);
                        spannableString.setSpan(new GiftImageSpan(context, R.mipmap.image_zengpin), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvProdName.setText(spannableString);
                    } else {
                        if (!StringUtil.isEmpty(prodEntity.combined_name)) {
                            tvProdName.setText(prodEntity.combined_name);
                        } else {
                            tvProdName.setText(prodEntity.goods_name);
                        }
                    }
                    // -1 marks a price that is missing or unreadable. Double.parseDouble throws on
                    // null or text such as "abc", the exception is ignored, price stays -1, and
                    // the view is hidden with INVISIBLE, so it still takes up its space.
                    double price = -1;
                    try {
                        price = Double.parseDouble(prodEntity.combined_price);
                    } catch (Exception e) {
                    }
                    if (price < 0) {
                        tvPrice.setVisibility(View.INVISIBLE);
                    } else {
                        tvPrice.setVisibility(View.VISIBLE);
                        tvPrice.setText("￥ " + NetworkUtil.formatNumber(price, 2));
                    }
                    tvProdSize.setVisibility(View.GONE);
                    // combined_count wins when it is non-empty. For example, combined_count "" and
                    // goods_count "3" shows "×3". If neither parses, count stays -1 and the view
                    // is hidden.
                    int count = -1;
                    try {
                        if (!StringUtil.isEmpty(prodEntity.combined_count)) {
                            count = Integer.parseInt(prodEntity.combined_count);
                        } else {
                            count = Integer.parseInt(prodEntity.goods_count);
                        }

                    } catch (Exception e) {
                    }
                    if (count < 0) {
                        tvCount.setVisibility(View.INVISIBLE);
                    } else {
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText("×" + count);
                    }
                } else {
                    // 赠品
                    if ("Y".equals(prodEntity.is_gift)) {
                        // Non-combined orders use goods_name, goods_price and goods_count, and
                        // show the formatted attr_item_name line.
                        SpannableString spannableString = new SpannableString("-" + prodEntity.goods_name);
                        spannableString.setSpan(new GiftImageSpan(context, R.mipmap.image_zengpin), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvProdName.setText(spannableString);
                    } else {
                        tvProdName.setText(prodEntity.goods_name);
                    }
                    double price = -1;
                    try {
                        price = Double.parseDouble(prodEntity.goods_price);
                    } catch (Exception e) {
                    }
                    if (price < 0) {
                        tvPrice.setVisibility(View.INVISIBLE);
                    } else {
                        tvPrice.setVisibility(View.VISIBLE);
                        tvPrice.setText("￥ " + NetworkUtil.formatNumber(price, 2));
                    }
                    tvProdSize.setVisibility(View.VISIBLE);
                    tvProdSize.setText(NetworkUtil.formatAttr(prodEntity.attr_item_name));
                    int count = -1;
                    try {
                        count = Integer.parseInt(prodEntity.goods_count);
                    } catch (Exception e) {
                    }
                    if (count < 0) {
                        tvCount.setVisibility(View.INVISIBLE);
                    } else {
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText("×" + count);
                    }
                }
                break;
            // Like case 0, this has no break, so a multi-item normal row also runs case 3 for its
            // second and third pictures.
            case 2:// 多品普通
                TextView tv_logistic_status2 = ViewCache.get(convertView,
                        R.id.tv_logistic_status);
                View view_logistic_status2 = ViewCache.get(convertView,
                        R.id.view_logistic_status);
                if (TextUtils.isEmpty(entity.logistic_status)) {
                    tv_logistic_status2.setVisibility(View.GONE);
                    view_logistic_status2.setVisibility(View.GONE);
                } else {
                    tv_logistic_status2.setVisibility(View.VISIBLE);
                    view_logistic_status2.setVisibility(View.VISIBLE);
                    tv_logistic_status2.setText(entity.logistic_note);
                }
            case 3:
                // 只有待付款订单有取消和支付按钮
                if (type == 3) {
                    tv_right1 = ViewCache.get(convertView,
                            R.id.tv_cancel_order);
                    tv_right2 = ViewCache.get(convertView, R.id.tv_pay);
                }

                // pic.get(1) below is valid because types 2 and 3 are chosen only when there are
                // at least two pictures. A third picture is shown only when one exists.
                ImageView imageView2 = ViewCache.get(convertView,
                        R.id.iv_goods_2);
                ImageView imageView3 = ViewCache.get(convertView,
                        R.id.iv_goods_3);
                imageView2.setImageResource(R.drawable.ic_empty);
                imageView3.setImageResource(R.drawable.ic_empty);
                imageUrl = entity.pic.get(1);
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.getInstance().displayImage(imageUrl,
                            imageView2,
                            MyApplication.getInstance().getBgImageOptions());
                }

                if (entity.pic.size() > 2) {
                    imageView3.setVisibility(View.VISIBLE);
                    imageUrl = entity.pic.get(2);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageLoader.getInstance().displayImage(imageUrl,
                                imageView3,
                                MyApplication.getInstance().getBgImageOptions());
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the picture slot, so rows with two or three
                    // pictures line up the same.
                    imageView3.setVisibility(View.INVISIBLE);
                }

                break;

            default:
                break;
        }

        // tv_right1 and tv_right2 are set together, so checking one covers both. A new listener is
        // made on each bind so that a recycled row acts on its current order. The single listener
        // tells the two buttons apart by view id.
        if (null != tv_right1) {
            OrderClickListener listener = new OrderClickListener(entity);
            tv_right1.setOnClickListener(listener);
            tv_right2.setOnClickListener(listener);
        }

        return convertView;
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        // Only code 62 and codes 23 and 138 are handled; any other code is ignored. The loading
        // dialog is closed only for the payment codes, since the cancel path never opens it.
        if (62 == requestCode) {
            ToastUtil.showShort(context, "取消失败");
        } else if (23 == requestCode || 138 == requestCode) {
            dismissLoading();
            ToastUtil.showShort(context, "支付失败");
        }
    }

    @Override
    public void onSuccess(int requestCode, String response, Object data) {
        Logger.logMessage("reqId:" + requestCode + ",result:" + response);
        // Code 62 results are read as BaseEntity and codes 23 and 138 as MapEntity. The cast
        // assumes the API layer passes that type for the code.
        if (62 == requestCode) {
            BaseEntity baseEntity = (BaseEntity) data;
            if (baseEntity.isSuccess()) {
                // Posts a map, with order status "6" and its label, on the default EventBus
                // instead of changing the list directly.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("fun_id", "myorder");
                map.put("order_no", cancelOrderNo);
                map.put("order_status", "6");
                map.put("order_status_val", "已取消");
                EventBus.getDefault().post(map);
                ToastUtil.showShort(context, "取消成功");
            } else {
                ToastUtil.showShort(context, baseEntity.msg);
            }
        } else if (23 == requestCode || 138 == requestCode) {
            // The loading dialog is closed first, whatever the result, so the user can act on the
            // success screen or on the retry state.
            dismissLoading();
            MapEntity result = (MapEntity) data;
            if (result.isSuccess()) {
                // 更新订单状态
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("fun_id", "myorder");
                map.put("order_no", orderNo);
                map.put("order_status", "1");
                map.put("order_status_val", "已付款");
                EventBus.getDefault().post(map);

                //跳转支付成功页面
                Intent intent = new Intent(context, OrderSuccessActivity.class);
                intent.putExtra("pay_price", payPrice);
                intent.putExtra("pay_order_id", orderNo);
                intent.putExtra("pay_type", payType);
                intent.putExtra("order_type", orderType);
                context.startActivity(intent);

                if (payDialog != null) {
                    payDialog.dismiss();
                }
            } else {
                if (payDialog != null) {
                    // Clears the typed password so it can be entered again. The dialog stays open
                    // unless the ret is the lock code handled below.
                    payDialog.clearInput();
                }
                final String ret = result.ret;
                if ("200127".equals(ret)) {//超过密码输入次数被锁定
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    // Positive is the second button. It opens VerifyMobileActivity with key_type
                    // "7"; the other button only closes the dialog.
                    DialogFactory.getInstance().showConfirm(context, "",
                            "支付密码已被锁定，请3小时后再试，您可以改用快钱支付或者找回支付密码。", "取消", "找回支付密码", new DialogCallback() {
                                @Override
                                public void onResult(int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        Intent intent = new Intent(context, VerifyMobileActivity.class);
                                        intent.putExtra("key_type", "7");
                                        context.startActivity(intent);
                                    }
                                }
                            });
                } else {
                    ToastUtil.showShort(context, result.msg);
                }
            }
        }
    }

    /**
     * Holds the order of the row whose buttons it is attached to. Its dialogs and requests read
     * that entry, while the shared fields of the adapter are written only once the user confirms.
     */
    class OrderClickListener implements View.OnClickListener {

        private OrderListEntity.OrderListItem orderItem;

        public OrderClickListener(OrderListEntity.OrderListItem entity) {
            orderItem = entity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_pay:// 去支付
                    // When CommonUtils.isUserTypeTwo() is true, only the fast-pay web page is
                    // offered, after a notice dialog whose positive button opens FastPayActivity
                    // with the order's pay_url.
                    if (CommonUtils.isUserTypeTwo()) {
                        DialogFactory.getInstance().showMessage(context, "", context.getString(R.string.visitor_pay_tip), new DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    Intent it = new Intent(
                                            context,
                                            FastPayActivity.class);
                                    it.putExtra("title", context.getString(R.string.pay_kj));
                                    it.putExtra("url", orderItem.pay_url);
                                    context.startActivity(it);
                                }

                            }
                        });

                    } else {
                        // The choices come from R.array.pay_type, and the code expects its order:
                        // 0 opens the fast-pay web page, 1 and 2 ask for a password, and 3 opens
                        // RechargeActivity2 with the amount and order number.
                        ActionSheetDialog
                                .createBuilder(context,
                                        ((FragmentActivity) context)
                                                .getSupportFragmentManager())
                                .setCancelText(R.string.cancel)
                                .setItems(R.array.pay_type)
                                .setCancelable(true)
                                .setListener(new ActionSheetDialog.ActionSheetListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog dialog, final int which) {
                                        switch (which) {
                                            case 0:
                                                Intent it = new Intent(
                                                        context,
                                                        FastPayActivity.class);
                                                it.putExtra("title", context.getString(R.string.pay_kj));
                                                it.putExtra("url", orderItem.pay_url);
                                                context.startActivity(it);
                                                break;
                                            case 1:
                                            case 2:
                                                // which is final so that onComplete can still tell
                                                // items 1 and 2 apart after the user enters the
                                                // password.
                                                payDialog = new PayPwdDialog(context, new PayPwdDialog.PayPwdListener() {
                                                    @Override
                                                    public void onComplete(String payPwd, boolean confirmed) {
                                                        // Nothing is sent unless the user confirmed. The
                                                        // non-cancelable loading dialog is shown, and the
                                                        // shared fields are filled before the request, so
                                                        // that onSuccess and onFailure find them set.
                                                        if (confirmed) {
                                                            showLoading(context.getResources().getString(R.string.waitting), false);
                                                            payPrice = orderItem.pay_price;
                                                            orderNo = orderItem.order_no;
                                                            orderType = orderItem.order_type;
                                                            // Item 2 goes to getMallApi().payCarByAlipay with
                                                            // the user id, and item 1 to
                                                            // getContractApiAlt().recharge. Both report back to
                                                            // this adapter through onSuccess or onFailure.
                                                            if (which == 2) {
                                                                payType = 2;
                                                                // 合规余额支付订单
                                                                ApiManager.getInstance().getMallApi().payCarByAlipay(OrderListAdapter.this, AppSettings.getInstance().getUserInfo().getUserId(), orderItem.order_no, orderItem.pay_price, payPwd);
                                                            } else if (which == 1) {
                                                                payType = 3;
                                                                //合规现金券支付订单
                                                                ApiManager.getInstance().getContractApiAlt().recharge(OrderListAdapter.this, orderItem.pay_price, orderItem.order_no, payPwd);
                                                            }

                                                        }

                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                }, true);
                                                payDialog.show();
                                                break;
                                            case 3://合规充值支付
                                                context.startActivity(new Intent(context, RechargeActivity2.class).putExtra("money", orderItem.pay_price).putExtra("code", orderItem.order_no));
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onDismiss(ActionSheetDialog dialog, boolean isCancel) {

                                    }
                                }).show();
                    }
                    break;
                case R.id.tv_cancel_order:// 取消订单
                    // The request is sent only on the positive button. cancelOrderNo is stored
                    // first, so onSuccess can name the cancelled order.
                    DialogFactory.getInstance().showMessage(context, null, "确认取消该订单?", new DialogCallback() {
                        @Override
                        public void onResult(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                /*根据ordeerId取消订单*/
                                cancelOrderNo = orderItem.order_no;
                                ApiManager.getInstance().getMemberRecordApi().cancelOrder(OrderListAdapter.this, orderItem.order_no);
                            }

                        }
                    });
                // The tv_cancel_order case has no break, but it only falls into this default,
                // which does nothing.
                default:
                    break;
            }
        }
    }

    /**
     * When funId is "1", the first entry whose order_no matches is removed. Any other funId
     * updates that entry's status and label. orderNo must not be null, because equals is called on
     * it. The loop stops at the first match, so removing inside it does not shift later indexes
     * still being read. The list is refreshed only when a match was found.
     */
    public void updateOrderStatus(String funId, String orderNo, String orderStatus, String orderStatusVal) {
        boolean needUpdate = false;
        if ("1".equals(funId)) {
            //删除订单
            if (orderItems != null && orderItems.size() > 0) {
                int size = orderItems.size();
                for (int i = 0; i < size; i++) {
                    if (orderNo.equals(orderItems.get(i).order_no)) {
                        orderItems.remove(i);
                        needUpdate = true;
                        break;
                    }
                }
            }
        } else {
            //更新订单状态
            if (orderItems != null && orderItems.size() > 0) {
                int size = orderItems.size();
                for (int i = 0; i < size; i++) {
                    if (orderNo.equals(orderItems.get(i).order_no)) {
                        orderItems.get(i).order_status = orderStatus;
                        orderItems.get(i).order_status_val = orderStatusVal;
                        needUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Makes a new dialog only when none is held or the held one is hidden. A second call while a
     * dialog is showing keeps the first one and ignores the new message. bool sets whether the
     * dialog can be cancelled.
     */
    public void showLoading(String message, boolean bool) {
        if (loadingDialog == null || loadingDialog.isShowing() == false) {
            loadingDialog = DialogFactory.getInstance().showProgress(context, message);
            loadingDialog.setCancelable(bool);
        }
    }

    /**
     * The field is cleared even when the dialog was already hidden, so the next showLoading always
     * builds a fresh dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

}
