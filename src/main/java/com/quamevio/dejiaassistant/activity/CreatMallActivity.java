package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;

import com.quamevio.dejiaassistant.R;

public class CreatMallActivity extends BaseActivity implements View.OnClickListener {

    private CardView connectShopCard;
    private CardView creatShopCard;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_creat_mall);
        connectShopCard = $(R.id.card_connectShop);
        creatShopCard = $(R.id.card_creatShop);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        connectShopCard.setOnClickListener(this);
        creatShopCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.card_connectShop:
            Intent intent = new Intent(CreatMallActivity.this, MallInfoActivity.class);
            intent.putExtra("mallType", "connectMall");
            startActivity(intent);
            finish();
            break;
        case R.id.card_creatShop:
            Intent intent2 = new Intent(CreatMallActivity.this, MallInfoActivity.class);
            intent2.putExtra("mallType", "creatMall");
            startActivity(intent2);
            finish();
            break;
        default:
            break;
        }
    }

}
