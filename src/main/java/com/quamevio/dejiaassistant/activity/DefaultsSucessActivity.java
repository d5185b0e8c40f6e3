/*
 * Shows the outcome of a successful application: the user's avatar, the amount, the penalty and
 * the card label. The three text values come from the amount1, amount2 and card string extras put
 * by DefaultsActivity on a 146 success. The button simply goes back.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 违约成功
 */
public class DefaultsSucessActivity  extends ToolBarActivity{

    ImageView headImage;
    TextView cardText;
    TextView amount1Text;
    TextView amount2Text;

    View submitView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_defaults_sucess);

        toolBarView.setTitles("返回","违约",null);
        bindBackClick();
        submitView = $(R.id.btn_submit);
        headImage = $(R.id.iv_head);
        cardText = $(R.id.tv_card);
        amount1Text = $(R.id.tv_amount_1);
        amount2Text = $(R.id.tv_amount_2);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        Intent intent = getIntent();
        // The avatar loads asynchronously through Universal Image Loader, using the application's
        // shared head-image display options.
        ImageLoader.getInstance().displayImage(AppSettings.getInstance().getUserInfo().getAvatarUrl(), headImage,MyApplication.getInstance().getHeadImageOptions());

        amount1Text.setText("￥"+intent.getStringExtra("amount1"));
        // amount2 is the deduction DefaultsActivity computed as the entered amount minus the
        // estimated income.
        amount2Text.setText("扣除￥"+intent.getStringExtra("amount2")+"违约金");
        cardText.setText(intent.getStringExtra("card"));
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button behaves like Back; since DefaultsActivity finished itself, this
                // returns to whatever screen opened the form.
                onBackPressed();
            }
        });
    }
}
