/*
 * Claims a coupon whose number arrives in the "coupon_no" extra, with a header picture from the
 * "picUrl" extra. initData first asks the server whether the coupon can be taken (type "2"). A
 * success fills in the stored mobile number and member id. A refusal sets valid to false and keeps
 * the server's message. The submit button reads the valid, errorMsg and submitting fields that the
 * callbacks set, and requests the coupon for the stored user. The two EditTexts are not read; they
 * are only cleared after a successful claim.
 */
package com.quamevio.dejiaassistant.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GetCouponsActivity2 extends ToolBarActivity {

    ImageView headImage;

    EditText phoneInput;

    EditText noInput;

    Button submitButton;

    TextView phoneText;

    TextView noText;

    MemberApi redeemApi = ApiManager.getInstance().getMemberApi();

    float headHeight;

    String couponNo;

    /**
     * Starts true, so a tap before the check returns is allowed. Only a check that returns
     * isSuccess false sets it false. A network failure of the check leaves it true.
     */
    boolean valid = true;

    /**
     * True while a claim request is in flight. Both callbacks reset it, so every request ends by
     * allowing the next tap.
     */
    boolean submitting;

    /**
     * Holds the refusal message from the check, shown again on each submit tap while valid is
     * false.
     */
    String errorMsg;

    String picUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_get_goupons2);
        headImage = $(R.id.iv_head);
        phoneInput = $(R.id.et_phone);
        noInput = $(R.id.et_no);
        submitButton = $(R.id.tv_submit);
        phoneText = $(R.id.tv_phone);
        noText = $(R.id.tv_no);
    }

    @Override
    protected void initData() {
        couponNo = getIntent().getStringExtra("coupon_no");
        picUrl = getIntent().getStringExtra("picUrl");
        ApiManager.getInstance().getHomepageApi().checkNews(new RequestCallback() {
            @Override
            public void onSuccess(int what, String result, Object data) {
                Logger.logMessage("result: " + result);
                BaseEntity baseEntity = (BaseEntity) data;
                if(baseEntity.isSuccess()){
                    phoneText.setText("手机号码：" + AppSettings.getInstance().getUserInfo().getMobile());
                    noText.setText("会员号码：" + AppSettings.getInstance().getUserInfo().getUid());
                }else{
                    valid = false;
                    errorMsg = baseEntity.msg;
                    ToastUtil.showShort(GetCouponsActivity2.this, errorMsg);
                }
            }

            @Override
            public void onFailure(int what, String error) {
                // A network failure of the check shows a generic error but does not block
                // submitting.
                ToastUtil.showShort(GetCouponsActivity2.this, "网络错误");
            }
        }, "2", couponNo);
    }

    @Override
    protected void bindEvent() {
        if(StringUtil.isEmpty(picUrl)) {
            headImage.setImageResource(R.drawable.huodong_bg);
        } else {
            // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel. The
            // EXIF flag makes the loader apply the photo's stored rotation. No placeholder
            // drawables are set here.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(picUrl, headImage, options);
        }
        headHeight = NetworkUtil.getBannerHeight(this);
        // The cast requires headImage's parent to be a LinearLayout. The banner height replaces
        // whatever height the layout declared.
        LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) headImage.getLayoutParams();
        headLp.height = (int) headHeight;
        headImage.setLayoutParams(headLp);

        trackPageView();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no coupon number a tap does nothing at all, not even a message.
                if(!StringUtil.isEmpty(couponNo)) {
                    if(!valid) {
                        ToastUtil.showShort(GetCouponsActivity2.this, errorMsg);
                    } else if(!submitting){
                        submitting = true;
                        showProgressDialog(getString(R.string.waitting));
                        // Arguments after the callback are the type "2", the stored uid, the
                        // stored mobile, null, then the coupon number.
                        redeemApi.getBagCoupon(new RequestCallback() {
                                        @Override
                                        public void onSuccess(int what, String result, Object data) {
                                            submitting = false;
                                            dismissProgressDialog();
                                            BaseEntity baseEntity = (BaseEntity) data;
                                            if (baseEntity.isSuccess()) {
                                                // Only a successful claim clears the inputs; a
                                                // server refusal shows its msg and leaves them as
                                                // they are.
                                                phoneInput.setText("");
                                                noInput.setText("");
                                                ToastUtil.showShort(GetCouponsActivity2.this, "获取成功");
                                            } else {
                                                ToastUtil.showShort(GetCouponsActivity2.this, baseEntity.msg);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int what, String error) {
                                            submitting = false;
                                            dismissProgressDialog();
                                            ToastUtil.showShort(GetCouponsActivity2.this, "网络错误");
                                        }
                                    }, "2", AppSettings.getInstance().getUserInfo().getUid(),
                                AppSettings.getInstance().getUserInfo().getMobile(), null, couponNo);
                    }
                }
            }
        });
    }

    /**
     * Sets the toolbar's back label and the page title, then wires the back action.
     */
    private void trackPageView() {
        toolBarView.setTitles("返回", "活动详情", null);
        bindBackClick();
    }
}
