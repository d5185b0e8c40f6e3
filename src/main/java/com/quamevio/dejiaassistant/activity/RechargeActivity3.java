/*
 * Shows the payment title and a QR bitmap that NetworkUtil.loadBitmap builds from a fixed string,
 * in the same layout as RechargeActivity2. It reads nothing from the intent and reacts to no
 * clicks.
 */
package com.quamevio.dejiaassistant.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.util.NetworkUtil;

public class RechargeActivity3 extends ToolBarActivity implements View.OnClickListener{
    ImageView imageView;
    @Override
    protected void initView() {
        setContentView(R.layout.ac_recharge2);
        imageView=$(R.id.iv);
        toolBarView.setBackAndTitle("返回","付款",null);
        bindBackClick();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        // When no bitmap comes back, the image view keeps the layout's content.
        Bitmap bitmap=  NetworkUtil.loadBitmap("hahah");
        if(bitmap!=null){
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
