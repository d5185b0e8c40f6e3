package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CouponsAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.ConfirmOrderEntity.ConfirmOrderItem;
import com.quamevio.dejiaassistant.entity.ConfirmOrderEntity.ProductItem;
import com.quamevio.dejiaassistant.entity.ConfirmOrderEntity.ProductsItem;
import com.quamevio.dejiaassistant.entity.CouponsEntity;
import com.quamevio.dejiaassistant.entity.CouponsEntity.CouponsItem;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends ToolBarActivity implements Handler.Callback, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private Handler handler = new Handler(this);
    /** 店内 */
    public static final String TYPE_OPEN = "typeOpen";
    /** 单买品 */
    public static final String TYPE_SINGLE = "typeSingle";
    /** 组合品 */
    public static final String TYPE_COMBINE = "typeCombine";

    private String type;

    ConfirmOrderItem confirmOrderItem;

    int position;

    boolean isFromCar;

    private PullToRefreshListView listView;
    private List<CouponsItem> coupons;
    private CouponsAdapter adapter;

    private ImageView progressImage;
    /** 已经被选中的优惠券 */
    private List<CouponsItem> checkedCoupons;
    /** 已经被选中的优惠券(不包括店内优惠券) */
    private List<CouponsItem> selectedCoupons;

    private ProductItem productItem;
    private ProductsItem productsItem;

    /** 价格 */
    private double totalPrice;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coupon);
        listView = findViewById(R.id.pullToRefreshListView);
        progressImage = findViewById(R.id.imageProgress);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        confirmOrderItem = (ConfirmOrderItem) intent.getSerializableExtra("confirmOrderItem");
        position = intent.getIntExtra("position", 9999);
        isFromCar = !StringUtil.isEmpty(intent.getStringExtra("isCarEnter"));
        setupToolBar();
        checkedCoupons = new ArrayList<>();
        selectedCoupons = new ArrayList<>();
        for(ProductItem item : confirmOrderItem.subitems1) {
            List<CouponsItem> coupons = item.subitems;
            for(CouponsItem coupon : coupons) {
                if(coupon.isCheck) {
                    checkedCoupons.add(coupon);
                    selectedCoupons.add(coupon);
                }
            }
        }
        for(ProductsItem item : confirmOrderItem.subitems2) {
            List<CouponsItem> coupons = item.subitems;
            for(CouponsItem coupon : coupons) {
                if(coupon.isCheck) {
                    checkedCoupons.add(coupon);
                    selectedCoupons.add(coupon);
                }
            }
        }
        for(CouponsItem coupon : confirmOrderItem.subitems3) {
            if(coupon.isCheck) {
                checkedCoupons.add(coupon);
            }
        }
        if(TYPE_OPEN.equals(type)) {
            double tmpPrice = 0;
            for(ProductItem item : confirmOrderItem.subitems1) {
                if("1".equals(item.goods_category) || "2".equals(item.goods_category)) {
                    double price = 0;
                    int num = 0;
                    try{
                        price = Double.valueOf(item.goods_price);
                        num = Integer.valueOf(item.goods_count);
                    }catch(Exception e){}
                    tmpPrice += (price * num);
                }
            }
            totalPrice = tmpPrice;
            coupons = confirmOrderItem.subitems3;
            adapter = new CouponsAdapter(CouponActivity.this, TYPE_OPEN, coupons);
            listView.setAdapter(adapter);
        }else if(TYPE_SINGLE.equals(type)) {
            productItem = confirmOrderItem.subitems1.get(position);
            double price = 0;
            int num = 0;
            try{
                price = Double.valueOf(productItem.goods_price);
                num = Integer.valueOf(productItem.goods_count);
            }catch(Exception e){}
            totalPrice = price * num;
            NetworkUtil.showProgress(progressImage);
            if(isFromCar){
                ApiManager.getInstance().getMallApi().requestCarCoupons(CouponActivity.this, productItem.shopping_car_id);
            }else{
                ApiManager.getInstance().getMallApi().requestImmediateCoupons(CouponActivity.this, productItem.shopping_car_id, null, "4");
            }

        }else if(TYPE_COMBINE.equals(type)) {
            productsItem = confirmOrderItem.subitems2.get(position);
            double price = 0;
            try{
                price = Double.valueOf(productsItem.combined_price);
            }catch(Exception e){}
            totalPrice = price;
            NetworkUtil.showProgress(progressImage);
            if(isFromCar){
                ApiManager.getInstance().getMallApi().requestCarCouponsForSettle(CouponActivity.this, productsItem.shopping_car_id);
            }else{
                ApiManager.getInstance().getMallApi().requestImmediateCoupons(CouponActivity.this, productsItem.shopping_car_id, null, "4");
            }
        }
    }

    @Override
    protected void bindEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if(TYPE_OPEN.equals(type)) {
            if(position > coupons.size()) { // 不选择优惠券
                for(CouponsItem coupon : coupons) {
                    coupon.isCheck = false;
                }
            }else {
                CouponsItem coupon = coupons.get(position -1);
                if(selectedCoupons.contains(coupon)) { // 已经选中过, 不能再选
                    ToastUtil.showShort(CouponActivity.this, "您已经选择了该优惠券");
                    return;
                }else {
                    double price = 0;
                    try{
                        price = Double.valueOf(coupon.use_tips);
                    }catch(Exception e){}
                    if(0 != price) {
                        if(price > totalPrice) { // 超出了消费门槛
                            ToastUtil.showShort(CouponActivity.this, "消费满￥" + coupon.use_tips + "才可以使用");
                            return;
                        }
                    }
                    for(CouponsItem coupon2 : coupons) {
                        coupon2.isCheck = false;
                    }
                    coupon.isCheck = true;
                    coupons.remove(coupon);
                    coupons.add(0, coupon);
                }
            }
            setResult(201, new Intent().putExtra("confirmOrderItem", confirmOrderItem));
            finish();
        }else if(TYPE_SINGLE.equals(type)) {
            List<CouponsItem> items = productItem.subitems;
            if(position > coupons.size()) { // 不选择优惠券
                items.clear();
            }else {
                CouponsItem coupon = coupons.get(position -1);
                double price = 0;
                try{
                    price = Double.valueOf(coupon.use_tips);
                }catch(Exception e){}
                if(0 != price) {
                    if(price > totalPrice) { // 超出了消费门槛
                        ToastUtil.showShort(CouponActivity.this, "消费满￥" + coupon.use_tips + "才可以使用");
                        return;
                    }
                }
                coupon.isCheck = true;
                items.clear();
                items.add(0, coupon);
                if(null != confirmOrderItem.subitems3 && confirmOrderItem.subitems3.size() > 0) { // 如果选择了单品优惠券, 则店内优惠券要取消
                    confirmOrderItem.subitems3.get(0).isCheck = false;
                }
            }
            setResult(201, new Intent().putExtra("confirmOrderItem", confirmOrderItem));
            finish();
        }else if(TYPE_COMBINE.equals(type)) {
            if(position > coupons.size()) { // 不选择优惠券
                for(CouponsItem coupon : coupons) {
                    coupon.isCheck = false;
                }
            }else {
                CouponsItem coupon = coupons.get(position -1);
                if(coupon.isCheck) { // 已经选中了, 则取消选中
                    coupon.isCheck = false;
                }else { // 未选中, 则判断是否符合条件
                    int selectMode = adapter.getSelectMode();
                    int checkedCount = adapter.getCheckedCount();
                    if(adapter.canCheckItem(coupon)) {
                        ToastUtil.showShort(CouponActivity.this, "优惠券和折扣券不能同时使用!");
                        return;
                    }else if(checkedCount >= selectMode) {
                        ToastUtil.showShort(CouponActivity.this, "使用数量已满");
                        return;
                    }else { // 判断消费门槛
                        double price = 0;
                        try{
                            price = Double.valueOf(coupon.use_tips);
                        }catch(Exception e){}
                        if(0 != price) {
                            if(price > totalPrice) { // 超出了消费门槛
                                ToastUtil.showShort(CouponActivity.this, "消费满￥" + coupon.use_tips + "才可以使用");
                                return;
                            }
                        }
                        // 可以选中
                        coupon.isCheck = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int tag, String message, Object data) {
        super.onSuccess(tag, message, data);
        handler.sendEmptyMessage(1);
        switch(tag) {
        case 94:
        case 160:
        case 161:
            CouponsEntity entity = (CouponsEntity) data;
            if(entity.isSuccess()) {
                coupons = entity.items;
                List<CouponsItem> items = null;
                if(TYPE_SINGLE.equals(type)) { // 单买品
                    items = confirmOrderItem.subitems1.get(position).subitems;
                }else { // 组合品
                    items = confirmOrderItem.subitems2.get(position).subitems;
                }
                for(int i = items.size() -1; i>=0; i--) { // 服务器仍返回的已选券保持选中, 其余移除
                    CouponsItem itemNew = items.get(i);
                    if(!coupons.contains(itemNew)) {
                        items.remove(itemNew);
                    }else {
                        itemNew.isCheck = true;
                    }
                }
                for(int i = coupons.size() -1; i>=0; i--) { // 服务器返回的券, 已选过的删除
                    CouponsItem itemNew = coupons.get(i);
                    if(checkedCoupons.contains(itemNew)) {
                        coupons.remove(itemNew);
                    }
                }
                if(items.size() > 0) {
                    coupons.addAll(0, items);
                }
                adapter = new CouponsAdapter(CouponActivity.this, type, coupons);
                if(tag == 160 || tag == 161) {
                    int selectMode = 1;
                    try{
                        selectMode = Integer.valueOf(productsItem.combined_count);
                    }catch(Exception e){}
                    adapter.setSelectMode(selectMode);
                }
                listView.setAdapter(adapter);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(int tag, String message) {
        super.onFailure(tag, message);
        switch(tag) {
        case 94:
        case 160:
        case 161:
            handler.sendEmptyMessage(1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        NetworkUtil.showProgress(progressImage);
        if(TYPE_OPEN.equals(type)) {
            handler.sendEmptyMessage(1);
        }else if(TYPE_SINGLE.equals(type)) {
            if(isFromCar) {
                ApiManager.getInstance().getMallApi().requestCarCoupons(CouponActivity.this, productItem.shopping_car_id);
            }else {
                ApiManager.getInstance().getMallApi().requestImmediateCoupons(CouponActivity.this, productItem.shopping_car_id, null, "4");
            }
        }else if(TYPE_COMBINE.equals(type)) {
            if(isFromCar) {
                ApiManager.getInstance().getMallApi().requestCarCouponsForSettle(CouponActivity.this, productsItem.shopping_car_id);
            }else {
                ApiManager.getInstance().getMallApi().requestImmediateCoupons(CouponActivity.this, productsItem.shopping_car_id, null, "4");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what) {
        case 1:
            NetworkUtil.hideProgress(progressImage);
            listView.onRefreshComplete();
        default:
            break;
        }
        return false;
    }

    private void setupToolBar() {
        if(TYPE_COMBINE.equals(type)) {
            toolBarView.setTitles("返回", "选择优惠券", "确定");
            toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
                @Override
                public void onHeaderItemClick(View v) {
                    List<CouponsItem> items = confirmOrderItem.subitems2.get(position).subitems;
                    items.clear();
                    for(CouponsItem coupon : coupons) {
                        if(coupon.isCheck) {
                            items.add(0, coupon);
                        }
                    }
                    if(items.size() > 0 && null != confirmOrderItem.subitems3 && confirmOrderItem.subitems3.size() > 0) { // 如果选择了组合品优惠券, 则店内优惠券要取消
                        confirmOrderItem.subitems3.get(0).isCheck = false;
                    }
                    setResult(201, new Intent().putExtra("confirmOrderItem", confirmOrderItem));
                    finish();
                }
            });
        }else {
            toolBarView.setTitles("返回", "选择优惠券", null);
            bindBackClick();
        }
    }

}
