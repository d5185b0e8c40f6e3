/*
 * Shows the signed-in user's shopping cart as groups of items in an expandable list, lets the user
 * tick items, shows the ticked totals and starts checkout. initData asks the server for the cart,
 * and the reply arrives in onSuccess. That method switches between the empty layout and the list,
 * builds a new adapter, then syncs the select-all box and the totals. The categories list is read
 * by every check, total and validation loop. The adapter is built on that same list, so changing
 * the flags in one is seen by the other. Checkout passes the whole cart as JSON to
 * SubmitOrderActivity, and a result code of 2000 reloads the cart.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CarExpandableAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.CarEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 购物车
 */
public class CarActivity extends ToolBarActivity implements View.OnClickListener {

    private ExpandableListView goodsListView;
    private CarExpandableAdapter adapter;
    /**
     * Last cart reply; checkout serializes this whole object, not only the ticked items.
     */
    private CarEntity cartData;
    private CheckBox selectAllCheckBox;
    private LinearLayout payLayout;
    private TextView totalPriceView, totalPvView;
    private ImageView progressImage;
    private LinearLayout checkLayout;
    private LinearLayout emptyLayout;
    private Button goHomeButton;
    /**
     * Same list object as cartData.items once a non-empty cart loads, and an empty list otherwise,
     * so the loops below never see null here.
     */
    private List<CarEntity.CarCategoryItem> categories = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_car);
        initTitleBar();
        goodsListView = $(R.id.exListView);
        payLayout = $(R.id.ll_pay);
        selectAllCheckBox = $(R.id.checkBox);
        totalPvView = $(R.id.tv_all_pv);
        totalPriceView = $(R.id.tv_all_price);
        totalPriceView.setText("￥0.0");
        progressImage = $(R.id.imageProgress);
        checkLayout = $(R.id.ll_check);
        emptyLayout = $(R.id.ll_empty);
        goHomeButton = $(R.id.btn_gohome);
        // Adds a blank footer row 45dp tall, so the list ends with empty space after the last
        // group.
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (getResources().getDimension(R.dimen.d_45dp))));
        goodsListView.addFooterView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        toolBarView.setTitleBar("返回", "购物车", null);
        ImageView ivTitleRight = toolBarView.getIvTitleRight();
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.drawable.home_icon_dingdan);
        ivTitleRight.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        loadCart();
    }

    /**
     * Shows the progress image and requests the cart; the reply comes back through onSuccess or
     * onFailure, and both hide the image.
     */
    private void loadCart() {
        NetworkUtil.showProgress(progressImage);
        ApiManager.getInstance().getMallApi().requestCar(this, AppSettings.getInstance().getUserInfo().getUserId(), null, null);
    }

    @Override
    protected void bindEvent() {
        payLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        goHomeButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestCode, String api, Object o) {
        super.onSuccess(requestCode, api, o);

        // Any exception while applying the reply, such as a failed cast, is only printed, and the
        // screen keeps its previous state.
        try {
            NetworkUtil.hideProgress(progressImage);
            switch (requestCode) {
                case 17: // 获取购物车数据
                    cartData = (CarEntity) o;
                    if (cartData.isSuccess()) {
                        // 显示空购物车
                        if (null == cartData.items || cartData.items.size() <= 0) {
                            showEmptyState(true);
                            // Replaced with a fresh empty list so totals, select-all and checkout
                            // loops operate on nothing; the old adapter is left in place, but the
                            // list view is hidden.
                            categories = new ArrayList<>();
                            selectAllCheckBox.setChecked(false);
                            refreshTotals();
                        } else {
                            // 显示有数据购物车
                            showEmptyState(false);

                            categories = cartData.items;
                            // Built on cartData.items, the same list now held by categories, so
                            // flags flipped by the adapter are seen by the totals and checkout
                            // loops.
                            adapter = new CarExpandableAdapter(CarActivity.this, cartData.items);

                            goodsListView.setAdapter(adapter);
                            expandAllGroups();
                            // Order matters: the select-all box and totals read the new categories
                            // list, so they run only after it is assigned.
                            updateSelectAllCheck();
                            refreshTotals();
                        }
                    } else {
                        ToastUtil.showShort(CarActivity.this, cartData.msg);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every group index of the current categories list, collapsing and then expanding each
     * one, so every group ends up open after the adapter is replaced.
     */
    public void expandAllGroups() {
        for (int i = 0; i < categories.size(); i++) {
            goodsListView.collapseGroup(i);
            goodsListView.expandGroup(i);
        }
    }

    /**
     * 显示空购物车
     */
    public void showEmptyState(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            checkLayout.setVisibility(View.GONE);
            goodsListView.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        checkLayout.setVisibility(View.VISIBLE);
        goodsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        NetworkUtil.hideProgress(progressImage);
    }

    /**
     * 刷新总价
     */
    public void refreshTotals() {
        // The price comes from calcCheckedPrice as a double, so a total of 20 shows as "￥20.0".
        totalPriceView.setText("￥" + String.valueOf(calcCheckedPrice()));
        CommonUtils.setLabelText(totalPvView, String.valueOf(calcCheckedPv()));
    }

    /**
     * 重新加载购物车
     */
    public void reloadCart() {
        // Same request as loadCart, but it does not show the progress image; the reply is handled
        // by the same onSuccess branch.
        ApiManager.getInstance().getMallApi().requestCar(this, AppSettings.getInstance().getUserInfo().getUserId(), null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gohome:
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ivTitleRight: // 跳转到我的订单界面
                Intent intentOrder = new Intent(this, MyOrderActivity.class);
                startActivity(intentOrder);
                break;
            case R.id.ll_pay: // 跳转结算界面
                // Built only to learn whether anything is ticked; the next screen receives the
                // full serialized cart instead.
                StringBuffer selectedIds = new StringBuffer();
                boolean canPay = true;
                for (int i = 0; i < categories.size(); i++) {
                    List<CarEntity.CarItem> items = categories.get(i).subitems;
                    for (int j = 0; j < items.size(); j++) {
                        CarEntity.CarItem item = items.get(j);
                        if (item.isCheck) {
                            if (item.order_qty <= 0) {        // 数量不能为空
                                ToastUtil.showShort(this, "亲，你选择的商品数量不对");
                                canPay = false;
                                // Leaves only the inner loop; the canPay check below then leaves
                                // the outer loop, so one toast is shown for the first ticked item
                                // whose quantity is zero or less.
                                break;
                            }
                            selectedIds.append(item.shopping_car_id).append(",");
                        }
                    }
                    if (!canPay) {
                        break;
                    }
                }
                if (canPay) {
                    if (selectedIds.length() > 0) {
                        // 判断商品数量
                        if (isWithinPurchaseLimit()) {
                            Intent intent1 = new Intent(this, SubmitOrderActivity.class);
                            Gson gson = new Gson();
                            String cartData = gson.toJson(this.cartData);
                            intent1.putExtra("carEntity", cartData);
                            // Request code 100; onActivityResult ignores the request code and
                            // reloads only on result code 2000.
                            startActivityForResult(intent1, 100);
                        } else {
                            ToastUtil.showShort(this, "单次购买的商品数量不能超过200!");
                        }
                    } else {
                        ToastUtil.showShort(this, "亲，你还没选择商品哦！");
                    }
                }
                break;
            case R.id.ll_check: // 全选
                boolean isCheck = selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(!isCheck);
                // Equivalent to passing !isCheck; the box is toggled by hand because the click
                // lands on the surrounding layout.
                setAllChecked(!isCheck ? true : false);
                break;
        }
    }

    /**
     * Sets the same flag on every category and on every item inside it, then recomputes the totals
     * and redraws the adapter if one has been built.
     */
    public void setAllChecked(boolean isCheck) {
        for (int i = 0; i < categories.size(); i++) {
            CarEntity.CarCategoryItem categoryItems = categories.get(i);
            categoryItems.isCheck = isCheck;
            List<CarEntity.CarItem> items = categoryItems.subitems;
            for (int j = 0; j < items.size(); j++) {
                CarEntity.CarItem item = items.get(j);
                item.isCheck = isCheck;
            }
        }
        refreshTotals();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断是否选择了所有的商品
     */
    public void updateSelectAllCheck() {
        // An AND over the category flags only, not the item flags. With flags true, false, true,
        // the box ends unchecked. With an empty list it stays true, but this is only called for a
        // non-empty cart.
        boolean checkAllCheck = true;
        for (int i = 0; i < categories.size(); i++) {
            // 如果所有的选项都选择了
            checkAllCheck = checkAllCheck & categories.get(i).isCheck;
            Logger.logDebug("checkAllCheck", "flag:" + checkAllCheck);
        }
        selectAllCheckBox.setChecked(checkAllCheck);
    }

    /**
     * 计算选择的商品总价
     */
    private double calcCheckedPrice() {
        // Running sum of aft_price × order_qty over ticked items, rounded after each item to at
        // most two decimals with HALF_EVEN rounding. For example, 12.5 × 3 gives 37.5, and a
        // following item at 0.333 × 1 gives 37.833, stored as 37.83.
        double result = 0;
        try {
            for (int i = 0; i < categories.size(); i++) {
                List<CarEntity.CarItem> items = categories.get(i).subitems;
                for (int j = 0; j < items.size(); j++) {
                    CarEntity.CarItem item = items.get(j);
                    if (item.isCheck) {
                        double price = item.aft_price;
                        double total = price * item.order_qty;
                        // US symbols force a '.' decimal separator, so the formatted text can be
                        // parsed back by Double.valueOf in any device locale.
                        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        result += total;
                        result = Double.valueOf(df.format(result));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算选择的商品的pv总值
     */
    private double calcCheckedPv() {
        // Same rounding scheme as calcCheckedPrice, but goods_pv is text. If a ticked item's value
        // does not parse, the loop stops and the sum gathered so far is returned.
        double result = 0;
        try {
            for (int i = 0; i < categories.size(); i++) {
                List<CarEntity.CarItem> items = categories.get(i).subitems;
                for (int j = 0; j < items.size(); j++) {
                    CarEntity.CarItem item = items.get(j);
                    if (item.isCheck) {
                        double price = Double.parseDouble(item.goods_pv);
                        Double total = price * item.order_qty;
                        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        result += total;
                        result = Double.parseDouble(df.format(result));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断是否有商品超过200个
     */
    private boolean isWithinPurchaseLimit() {
        // Fails if any ticked item has a quantity above 200; exactly 200 passes. Unticked items
        // are never checked, and any exception counts as failure.
        boolean result = true;
        try {
            for (int i = 0; i < categories.size(); i++) {
                List<CarEntity.CarItem> items = categories.get(i).subitems;
                for (int j = 0; j < items.size(); j++) {
                    CarEntity.CarItem item = items.get(j);
                    if (item.isCheck) {
                        if (item.order_qty > 200) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2000 triggers a reload with the progress image; request code and data
        // are not read.
        if (resultCode == 2000) {
            loadCart();
        }
    }

}
