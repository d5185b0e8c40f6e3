/*
 * Loads a list of preset recharge amounts into a grid. Tapping one submits it, and a successful
 * reply opens FastPayActivity with the payment URL it carries. Both requests share the progress
 * dialog and the single onSuccess/onFailure pair. After every callback, updateEmptyView decides
 * from items whether the empty or retry panel covers the grid.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.RechargeMoneyAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.RechargeEntity;
import com.quamevio.dejiaassistant.entity.RechargeMoneyEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

public class RechargeMoneyActivity extends BaseActivity{
    GridView moneyGrid;
    RechargeMoneyAdapter adapter;
    /**
     * Null until a successful type 213 response. Grid clicks index into it, and updateEmptyView
     * treats null the same as an empty list.
     */
    List<RechargeMoneyEntity.RechargeMoneyItem> items;
    View emptyView;
    TextView emptyDescView;
    ImageView emptyImage;
    TextView retryView;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_recharge_money);
        moneyGrid=$(R.id.gridView);
        emptyView=$(R.id.empty_view);
        emptyDescView=$(R.id.tv_empty_desc);
        retryView=$(R.id.tv_retry);
        emptyImage=$(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        // The adapter starts with no items; setItems fills it when the amounts arrive.
        adapter=new RechargeMoneyAdapter(this,null);
        moneyGrid.setAdapter(adapter);
        showProgressDialog(getString(R.string.waitting));
        ApiManager.getInstance().getContractApiAlt().loadRechargeAmounts(this);
    }

    @Override
    protected void bindEvent() {
        moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgressDialog(getString(R.string.waitting));
                // The position maps straight into items, because the adapter was given that same
                // list.
                ApiManager.getInstance().getContractApiAlt().submitRecharge(RechargeMoneyActivity.this,items.get(position).recharge_amount);
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only asks for the amount list again.
                showProgressDialog(getString(R.string.waitting));
                ApiManager.getInstance().getContractApiAlt().loadRechargeAmounts(RechargeMoneyActivity.this);
            }
        });
    }

    @Override
    public void onSuccess(int type, String error, Object object) {
        super.onSuccess(type, error, object);
        dismissProgressDialog();
        switch (type){
            case 213:
                try{
                    RechargeMoneyEntity rechargeEntity=(RechargeMoneyEntity)object;
                    if(rechargeEntity.isSuccess()){
                        // Only a successful list response replaces items. A non-success reply
                        // keeps the previous list.
                        items=rechargeEntity.items;
                        adapter.setItems(items);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 210:
                try{
                    RechargeEntity entity=(RechargeEntity)object;
                    if(entity!=null){
                        if(entity.isSuccess()){
                            // data_string holds the URL for FastPayActivity. An empty one produces
                            // a toast instead.
                            if(StringUtil.isEmpty(entity.data_string)){
                                ToastUtil.showShort(this,"服务器异常");
                            }else{
                                String url=entity.data_string;
                                Intent i=new Intent(this,FastPayActivity.class);
                                i.putExtra("title",getString(R.string.pay_kj));
                                i.putExtra("url",url);
                                startActivity(i);
                            }
                        }else{
                            ToastUtil.showShort(this,entity.msg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        // This runs for both response types. After a type 210 reply the panel is recomputed from
        // the unchanged amount list.
        updateEmptyView();
    }

    @Override
    public void onFailure(int type, String error) {
        super.onFailure(type, error);
        dismissProgressDialog();
        updateEmptyView();
    }

    private void updateEmptyView(){
        // With no amounts and a working network, the panel shows the load-error image and makes
        // retry visible. When offline it shows the network-error text and leaves retry visibility
        // as it was.
        if(items==null||items.size()<=0){
            emptyView.setVisibility(View.VISIBLE);
            if(NetworkUtil.isNetworkAvailable()){
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            }else{
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
}
